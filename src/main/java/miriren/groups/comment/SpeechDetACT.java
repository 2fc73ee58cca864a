/*
 * Shows one voice post with its comment list. The list header holds the poster's details and a
 * play bar whose width grows with the recording length, and the rows below are comments paged in
 * from a server. Each network callback reads the shared speech data from dataCreator, copies its
 * comments into list_data and notifies the CommentAdapter. Header playback goes through
 * mediaPlayer, whose completion listener posts 0 or 1 to myHandler to swap the play and pause
 * icons and updates the remaining-seconds label. open() on resume and stopVoice() on stop toggle
 * open_stop, and an incoming call deletes the recording in progress.
 */
package miriren.groups.comment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.adapter.CommentAdapter;
import miriren.groups.interfaces.HDialog;
import miriren.groups.listener.ViewHolderInterface;
import miriren.groups.parser.DelCommentData;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.SpeechData;
import miriren.groups.parser.SpeechHandler;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.Comment;
import miriren.groups.po.Speech;
import miriren.groups.task.AsyncGroupBigDiscussTask;
import miriren.groups.task.AsyncVoiceTask;
import miriren.groups.ui.LoadingView;
import miriren.groups.ui.SimplePullDownView;
import miriren.groups.util.Download;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.MyMediaPlayer;
import miriren.groups.util.MyMediaRecorder;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.Tools;
import miriren.groups.widget.AsyncImageView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class SpeechDetACT extends BaseCommentACT implements SimplePullDownView.OnRefreshListioner {
	
	private View shareLL;
	private ImageView sex;
	private TextView name;
	private TextView fromText;
	SimplePullDownView mPullDownView;
	ListView mList;
	SpeechData data;
	View footerView;
	private RelativeLayout micIV;
	private LinearLayout hmLL;
	private TextView  share;
	private  GroupUtil groupUtil;
	private  Hutils  hutils;
	TextView more,num;
	boolean isTel;
	AsyncImageView photo;
	private String discussImg;
	boolean img_down_complete=false;
	File discussFile;
	boolean img_downing = false;
	Animation rotateAnim;
	int width;
	int baseW;
	int slid;
	/**
	 * Pixel width given to playRL. setUpViews derives it from the screen width and voiceLength,
	 * and falls back to twice baseW when the post carries no length.
	 */
	int playWidth;
	/**
	 * Recording length taken from data.vl. It is both the count shown before playback starts and
	 * the divisor base for the remaining-time label.
	 */
	int voiceLength;
	TelephonyManager telManager;
	ViewHolder holder;
	private TextView voiceTime;
	LoadingView footerLoading;
	RelativeLayout playRL;
	ImageView startIV,pauseIV, downloading;//是否显示正在下载的动画
	String Url;
	ACTDialog dlg;
	CommentAdapter a;

	/**
	 * Only tempcol is read by the callbacks, to check isCancle(). It is reassigned by each refresh
	 * and load-more request.
	 */
	XmlProtocol col,detcol,refreshcol,piccol,cmtcol,deletecol; 
	File iconFile;
	String deleteUrl=null;
	/**
	 * True between doResume and onStop. ViewHolder.play only starts playback when it is set, so
	 * audio that arrives while the screen is hidden stays silent.
	 */
	public boolean open_stop;
	long pressInterval;
	String speech_id="";
	/**
	 * Offset of the first comment to request. refresh resets it to 0, and getData moves it past
	 * the last loaded index k1.
	 */
	int startIndex=0;
	int pageSize=10,page_num=10;
	int commentTotal=0;
	int totalCount=0;
	/**
	 * Current playback position in seconds, rounded to one decimal by the completion listener and
	 * fed to synchTime.
	 */
	float playPosition;
	long mOverInterval=10*1000;
	private Dialog buildGLD;
	DecimalFormat decimalFormat;
	
	/**
	 * Shared handler for the header views, the footer and the title bar's left button. Each case
	 * keys on the view id.
	 */
	private View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pic:
				showSaveDLG();
				break;
			case R.id.playRL:
				// Each tap on the play bar starts over from the beginning, so the position is
				// cleared before either branch runs.
				playPosition=0;
				// A second tap while playing acts as stop. Message 1 restores the start icon
				// through myHandler.
				if (holder.isPlaying()) {
					mediaPlayer.stop();
					sendMsg(1);
					break;
				}
				try {
					// The audio is cached under the post's ns1 name. When it is missing, the
					// directory is created and the file is fetched. Playback then starts from
					// ViewHolder.play once the download reports back, not here.
					if (!groupUtil.isExist(holder.getNs1())) {//本地没有语音文件，先下载
						File dir=new File("/sdcard/DCIM/Camera/.audio");
						if (!dir.exists()) {
							dir.mkdirs();
						}
						getSerAudio();
					}else {
						player();
						sendMsg(0);
					}
				} catch (Exception e) {
					log.e("onClick Error:"+e.getMessage());
				}
				break;
			case R.id.head_item:
			case R.id.name:
				initMyInfo("he", data.uid);
				break;
			case R.id.photo:
				createMTDLG(getIntent().getStringExtra("photo"));
				break;
			case R.id.shareLL:
				// Sharing opens only when the launching intent's "est" extra matches 1 under
				// Tools.stringEquals. Any other value leaves the tap without effect.
				if (Tools.stringEquals(getIntent().getStringExtra("est"), 1)) {
					getShareGroupList(_id);
				}
				break;
			case R.id.btn_comment:
				showDialog(0);
				break;
			case R.id.btn_left:
				exitEditTip();
				break;
			case R.id.hmLL:
				try {
					a.getCard(data.uid, data.id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Url keeps the voice endpoint. cmtUrl is overwritten with getUrl_real at the end of
			// onCreate, so that later value is the one comment sends see.
			cmtUrl=Url=loginData.getUrl_voice();
			this.phone_number=loginData.telephonyNumber;
		} catch (Exception e) {
			e.printStackTrace();
		}
		telManager=(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Registers for call-state changes so a ringing phone can cancel recording. onDestroy
		// unregisters the same listener with LISTEN_NONE.
		telManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		mRecorder = new MyMediaRecorder();
		mediaPlayer=new MyMediaPlayer();
		groupUtil=new GroupUtil();
		hutils=new Hutils(instance);
		rotateAnim = AnimationUtils.loadAnimation(this,R.anim.rotate_downloading);
		list_data=new ArrayList<Comment>();
		try {
			// If the cached speech data cannot be read, onCreate returns before any view setup.
			// The header and list are then never built.
			data=dataCreator.getSpeechData();
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		list_data.addAll(data.cmts);
		_id=speech_id= data.w;
		groupId=data.id;
		decimalFormat=new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		setPreBack(true);
		// Must run before setUpViews, which reads width, baseW and slid to size the play bar.
		setBaseProp();
		setUpViews();
		gcs=data.gcs;
		gmt=data.gmt;
		group_item=4;
		cmtUrl=loginData.getUrl_real();
	}
	@Override
	protected void doResume() throws Exception {
		open();
		refreshUI();
	}
	@Override
	protected void onStop() {
		super.onStop();
		stopVoice();
		
	}
	private void refreshUI() throws Exception{
		try {
			data=dataCreator.getSpeechData();
			// An empty l1 is treated as zero comments. Any other text must parse as an integer, or
			// the exception skips the list update, though setCenterText still runs.
			commentTotal = Integer.valueOf(Tools.isEmpty(data.l1)?"0":data.l1 );
			if (data.isOk()) {
				list_data.clear();
				list_data.addAll(data.cmts);
				setVisibOrGone();
				if (a!=null) {
					a.notifyDataSetChanged();
					// More pages are offered only while fewer comments are loaded than the server
					// total.
					mPullDownView.setHasMore(list_data.size()<commentTotal);
					mPullDownView.onLoadMoreComplete(Hutils.getTime());
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		setCenterText();
	}
	@Override
	protected int getLayoutID() {
		return R.layout.reply;
	}
	@Override
	protected void SetUpHeaderViews() {
		right_layout.setVisibility(View.GONE);
		center_txt.setText(R.string.speech);
		findViewById(R.id.btn_left).setOnClickListener(clickListener);
	}

	@Override
	protected void setUpViews() {
		super.setUpViews();
		mPullDownView=(SimplePullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setRefreshListioner(this);
		mList=(ListView) findViewById(R.id.list);
		mList.setCacheColorHint(0xFFFFFFFF);

		View  speechListHeaderView=inflater.inflate(R.layout.speech_det_item, null); 
		footerView=inflater.inflate(R.layout.load_getmore, null);
		footerLoading=(LoadingView) footerView.findViewById(R.id.more);
		
		hmLL=(LinearLayout) speechListHeaderView.findViewById(R.id.hmLL);
		num=(TextView) speechListHeaderView.findViewById(R.id.num);
		
		voiceTime=(TextView)speechListHeaderView.findViewById(R.id.voiceTime); 
		playRL=(RelativeLayout)speechListHeaderView.findViewById(R.id.playRL);
		startIV=(ImageView)speechListHeaderView.findViewById(R.id.start);//播放
		pauseIV=(ImageView)speechListHeaderView.findViewById(R.id.pause);//暂停
		downloading=(ImageView)speechListHeaderView.findViewById(R.id.downloading);
		
		fromText=(TextView)speechListHeaderView.findViewById(R.id.gfrom);
		photo=(AsyncImageView)speechListHeaderView.findViewById(R.id.photo);
		sex=(ImageView) speechListHeaderView.findViewById(R.id.sex);
		name=(TextView) speechListHeaderView.findViewById(R.id.name);
		share=(TextView)speechListHeaderView.findViewById(R.id.share);
		shareLL=speechListHeaderView.findViewById(R.id.shareLL);
		speechListHeaderView.findViewById(R.id.head_item).setOnClickListener(clickListener);
		photo.setOnClickListener(clickListener);
		shareLL.setOnClickListener(clickListener);
		name.setOnClickListener(clickListener);
		hutils.setCommonHeadValue(getIntent(), photo, share, name,speechListHeaderView.findViewById(R.id.share_bg),speechListHeaderView.findViewById(R.id.more));
		
		isSameTel();
		footerLoading.setOnClickListener(clickListener);
		playRL.setOnClickListener(clickListener);
		name.setText(data.ni);
		fromText.setText(data.ti+"   "+data.fo);
        // Bar width is baseW plus a share of the remaining width (screen minus baseW minus slid),
        // proportional to length over 65. With a 745px screen, baseW is 240 and slid is 180. That
        // leaves 325px, so a 13s clip gets 240 + 325*13/65 = 305px and a 65s clip gets 565px.
        if (!Tools.isEmpty(data.vl)) {
        	voiceLength=Integer.valueOf(data.vl);
        	synchTime(0);
            playWidth=baseW+(((width-baseW-slid)*(voiceLength))/65);//根据语音长度计算播放条宽度
		}else {
			playWidth=baseW*2;
		}
        playRL.setLayoutParams(new LinearLayout.LayoutParams(playWidth,LinearLayout.LayoutParams.WRAP_CONTENT));
        
		mList.addHeaderView(speechListHeaderView);
		a=commentAdapter=new CommentAdapter(inflater,list_data,this,mediaPlayer,mList,data.id,phone_number);
		mList.setAdapter(a);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view,
					final int position, final long id) {
				// Taps are ignored while a delete or refresh is in flight, because action_doing is
				// set.
				if (isLoading()) return;
				int header=((ListView)parent).getHeaderViewsCount();
				// Skips the header rows and the footer row, whose position equals list size plus
				// header count. With one header, position 1 maps to list_data[0].
				if(position > header-1 && position != list_data.size() + header){
					boolean myself=false;
					log.d("cd = " + String.valueOf(list_data.get(position-header)));

					// Marks the comment as the viewer's own when its uid matches the logged-in
					// uid, which the start dialog receives as myself.
					if(Tools.stringEquals( loginData.uid, list_data.get(position-header).uid)){
						myself = true;
					}
					initStartDialog(position-header,myself);
				}	
			}
		});
		
		commentTotal = Integer.valueOf(Tools.isEmpty(data.l1)?"0":data.l1 );
		mPullDownView.setHasMore(list_data.size()<commentTotal);
		mPullDownView.onLoadMoreComplete(Hutils.getTime());
		// The header's ViewHolder carries the post id and audio name. The play-bar handler and
		// AsyncVoiceTask use it to locate and fetch the audio file.
		holder=new ViewHolder(data.w,data.ns);
		
		setCenterText();
	}
	
	private void getSerIcon2(String local,HDialog dialog){
		// Asks the picture endpoint for the image keyed by data.cm and writes it to local. The
		// download is queued on the application's task list with priority 2.
		XMLRequestBodyers.DownMyIconXML downMyIconXML=new XMLRequestBodyers.DownMyIconXML(getApplication(),data.cm);
		Download dwonGroupIconDown = new Download(loginData.getUrl_pic(), local, dialog, downMyIconXML.toXml().getBytes(),this);
		((GroupsAppliction) getApplication()).addTask(dwonGroupIconDown.asTask(),2);
	}
	
	private void setHeadPic(String ns){
		iconFile=new File("/sdcard/DCIM/.Camera", ns);
		if (iconFile.exists()) {
			// A zero-length file is treated as a broken earlier download and removed, so it can be
			// fetched again.
			if (iconFile.length()==0) {//可能是异常大量没下载完
				iconFile.delete();
			}else {
				Bitmap bit=BitmapFactory.decodeFile(iconFile.toString());
				if (bit!=null && bit.isRecycled()) {
					bit.recycle();
				}
			}
		}
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dg=null;
		switch (id) {
		// Dialog 1 is the retry prompt shown when an audio comment upload fails. Confirm resends
		// the same recordFPath, while cancel or back deletes that recording.
		case 1:
			buildGLD =new AlertDialog.Builder(this).setTitle(R.string.send_failure).setMessage(R.string.try_again)
			.setNeutralButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							buildGLD.dismiss();
							sendAudioComment(recordFPath);
						}
					}).setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							buildGLD.dismiss();
							groupUtil.delete(recordFPath);
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							buildGLD.dismiss();
							groupUtil.delete(recordFPath);
						}
					}).create();
			dg=buildGLD;
			break;
		default:
			dg=super.onCreateDialog(id);
			break;
		}
		return dg;
	}
	
	
	
	private void refresh(){
		// A pull-to-refresh always reloads from the first comment, pageSize entries at a time,
		// replacing the list instead of appending to it.
		startIndex=0;
		setPreBack(true);
		HDefaultDialog hdg=new HDefaultDialog() {
			@Override
			public void hit() {
				try {
					data=dataCreator.getSpeechData();
					log.d("data.cmts1:" + data.cmts.size());
					if (data.isOk()) {
						list_data.clear();
						list_data.addAll(data.cmts);
						log.d("list_data"+ list_data.size()+"data.cmts:" + data.cmts.size());
						commentTotal=Integer.valueOf(Tools.isEmpty(data.l1)?"0":data.l1 );
						setCenterText();
						fromText.setText(data.ti+"   "+data.fo);
						setVisibOrGone();
						mPullDownView.setHasMore(list_data.size()<commentTotal);
						mPullDownView.onRefreshComplete(Hutils.getTime());
						a.notifyDataSetChanged();
					}else {
						mPullDownView.onRefreshComplete();
						Toast.makeText(SpeechDetACT.this, getText(R.string.operation_failed), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// Cleared after the try block, so a parse exception still ends the busy state.
				action_doing=false;
			}
			
			@Override
			public void error() {
				mPullDownView.onRefreshComplete();
				Toast.makeText(SpeechDetACT.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				action_doing=false;
			}
		};
		
		XMLRequestBodyers.YUXINDeta groupXML=new XMLRequestBodyers.YUXINDeta(getApplication(),speech_id, groupId);
		groupXML.num=String.valueOf(pageSize);
		groupXML.start="0";
		ReadySkip rsSkip=new ReadySkip(hdg, groupXML, col, (GroupsAppliction) getApplication());
		// tempcol holds the request so the send and delete callbacks can check whether it was
		// cancelled.
		tempcol=rsSkip.yuXinMore(false);
		// Retries the large post image only when no download has finished, none is running, and a
		// target file has been set.
		if (!img_down_complete&& !img_downing && discussFile != null) {
			new AsyncGroupBigDiscussTask(this,new DownIconDialog(discussFile.toString()),discussImg,5).doExecute();
		}
	}
	private void getData(){
		setPreBack(true);
		try {
			data=dataCreator.getSpeechData();
			// Starts after the last loaded index: an empty k1 gives 0, and a k1 of "9" gives 10. A
			// parse failure leaves the previous startIndex.
			startIndex= Integer.valueOf(Tools.isEmpty(data.k1)?"0":String.valueOf(Integer.valueOf(data.k1) + 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		SpeechHandler h=(SpeechHandler) HandlerFactory.creator(70, this);
		h.append();
		dlg=new ACTDialog();
		XMLRequestBodyers.YUXINDeta groupXML=new XMLRequestBodyers.YUXINDeta(getApplication(), speech_id, groupId);
		groupXML.start=String.valueOf(startIndex);
		// Load-more asks for 9 entries. ACTDialog then replaces list_data with the whole cached
		// comment list instead of appending the page.
		groupXML.num=String.valueOf(9);
		ReadySkip rsSkip=new ReadySkip(dlg, groupXML, col, (GroupsAppliction) getApplication());
		tempcol=rsSkip.yuXinMore(true);
	}
	private byte[] getPostAac(String sPath){
		XMLRequestBodyers.PostAACXML aacxml=new XMLRequestBodyers.PostAACXML(getApplication(),sPath,groupId);
		aacxml._id=speech_id;
		aacxml.k1=startIndex;
		aacxml.g1=pageSize;
		// The length sent with the upload is read from recordFPath, not from the sPath argument.
		aacxml.v1=String.valueOf(new MyMediaPlayer().getDuration(recordFPath));
		return aacxml.toXMLByte();
	}
	private void getSerDiscIcon(String local,String fileName){
		img_downing=true;
		try {
			// Requests the post image scaled to 300 by 300. DownIconDialog checks the written file
			// when the request completes.
			XMLRequestBodyers.DownDiscussIcon discussIcon=new XMLRequestBodyers.DownDiscussIcon(getApplication(),dataCreator.getSpeechData().w);
			discussIcon.h=300;
			discussIcon.w=300;
			Download dwonGroupIconDown = new Download(loginData.getUrl_pic(), local, new DownIconDialog(local), discussIcon.toXml().getBytes(),this);
			((GroupsAppliction) getApplication()).addTask(dwonGroupIconDown.asTask(),2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void setCenterText(){
		// Shows the server total, falling back to the loaded count when the total is 0. The &nbsp;
		// keeps a leading space that Html.fromHtml would otherwise drop.
		num.setText(Html.fromHtml("&nbsp;"+(commentTotal==0?list_data.size():commentTotal)));
	}
	
	/**
	 * Completion callback for the large post image. img_downing is cleared on every outcome, and
	 * img_down_complete is set only after a non-empty file is written.
	 */
	class DownIconDialog extends HDDialog{

		private String ns;
		public DownIconDialog(String ns) {
			this.ns = ns;
		} 
		
		@Override
		public void error() {
			img_downing = false;
		}
		@Override
		public void hit() {
			File f= new File(ns);
			// A missing or empty file triggers another download of the same image instead of being
			// decoded.
			if (!f.exists() || f.length()==0) {
				img_downing = false;
				getSerDiscIcon(discussFile.toString(),discussImg);
			}else {
				img_downing = false;
				img_down_complete = true;
				// The bitmap is decoded from discussFile, not from ns. Both callers pass
				// discussFile's path, so they name the same file.
				mBitmap=BitmapFactory.decodeFile(discussFile.toString());
			}
		}
	}
	
	/**
	 * Callback whose only action is to check the downloaded avatar via setHeadPic. Progress, show
	 * and error are ignored.
	 */
	class DownIconDialog2 implements HDialog{

		String ns;
		public DownIconDialog2(String ns) {
			this.ns = ns;
		} 
		@Override
		public void hit() {
			setHeadPic(ns);
		}
		@Override
		public void setPercent(int i) {
			
		}
		@Override
		public void show() {
		}
		@Override
		public void error() {
		}
	}
	
	private void showSaveDLG(){
		// Zooming is allowed only once the image is fully downloaded and no retry is running.
		// Otherwise a toast says the picture is not ready.
		if (img_down_complete && !img_downing) {
			new Tools().jumpImageZoomACT(SpeechDetACT.this,discussImg);
		}else {
			Toast.makeText(SpeechDetACT.this, getText(R.string.pic_down_no_complete), Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
	private boolean isSameTel(){
		boolean z=false;
		try {
			// Any exception, such as missing data, yields false.
			z= Tools.stringEquals(loginData.uid, data.uid);
		} catch (Exception e) {}
		return z;
	}

	/**
	 * Bridges the header voice to the shared audio task and adapter interface. The post id and
	 * audio name are held in a Speech object that AsyncVoiceTask receives.
	 */
	class ViewHolder implements ViewHolderInterface {
		Speech speech=new Speech();
        public ViewHolder(String w2,String ns1) {
        	speech.w2=w2;
        	speech.ns1=ns1;
		}
        @Override
		public void ref() {
			closeAnim();
			Toast.makeText(SpeechDetACT.this, R.string.down_audio_failure, Toast.LENGTH_LONG).show();
		}
		@Override
		public void play(int position) {
			// Download finished. Playback starts only while the screen is open, per open_stop.
			closeAnim();
			if (open_stop) {
				player();
			}
		}
		@Override
		public Object getSTag() {
			return speech;
		}
		@Override
		public String getNs1() {
			// Falls back to an empty name when no Speech is held.
			return (speech != null)?speech.ns1:"";
		}
		@Override
		public String getSId() {
			return data.w;
		}
		@Override
		public ImageView getStartView() {
			return startIV;
		}
		@Override
		public ImageView getPauseView() {
			return pauseIV;
		}
		@Override
		public boolean isPlaying() {
			return isPlaying;
		}
		@Override
		public int getTT() {
			// The header is not a list row, so both the time value and the position are fixed at
			// 0.
			return 0;
		}
		@Override
		public int getPosition() {
			return 0;
		}
		private void closeAnim(){
			downloading.clearAnimation();
			downloading.setVisibility(View.GONE);
			// Clears the flag on the shared Speech so another download can start.
			speech.isDowning=false;
		}
	}
    private void player(){
		try {
			// Plays the .amr file named by the audio id in the audio cache directory. A failure
			// posts message 1 so the start icon returns.
			mediaPlayer.play("/sdcard/DCIM/Camera/.audio"+File.separator+holder.getNs1()+".amr", data.w, new MyPlayerCompletionListener());
		} catch (Exception e) {
			e.printStackTrace();
			sendMsg(1);
			log.e("play Error:"+e.getMessage());
		}
	}
	private void getSerAudio(){
		try {
			downloading.setVisibility(View.VISIBLE);
			downloading.startAnimation(rotateAnim);
			new AsyncVoiceTask(this, holder.speech,0).execute(holder);
			Toast.makeText(this, R.string.downing_audio, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			log.e("downAudio Error:"+e.getMessage());
		}
	}
    private void synchTime(float playPosition) {
    	// Shows the seconds left, rounded to the nearest whole second. With voiceLength 13 at
    	// position 3.5, it shows 10.
    	voiceTime.setText(String.format(getString(R.string.voice_time), Math.round(voiceLength - playPosition)));
	}
	private void sendMsg(int what) {
		// UI updates are routed through myHandler with the holder attached, so callbacks on other
		// threads change the icons on the main thread.
		Message msg=myHandler.obtainMessage();
		msg.what=what;
		msg.obj=holder;
		myHandler.sendMessage(msg);
	}
	private void change(int what) {
		// Message 0 means playing: the start icon is hidden and the pause icon shown. Message 1
		// means stopped and reverses both.
		isPlaying=(what==0);
		startIV.setVisibility(what==0?View.GONE:View.VISIBLE);
		pauseIV.setVisibility(what==0?View.VISIBLE:View.GONE);
	}
	Handler myHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				change(0);
				break;
			case 1:
				change(1);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Load-more completion. On success it rebuilds list_data from the cached comments, refreshes
	 * the total and has-more state, and clears action_doing on every path.
	 */
	class ACTDialog extends HDefaultDialog{

        @Override
        public void hit() {
            try {
                data=dataCreator.getSpeechData();
                if (data.isOk()) {
                	// Puts the footer spinner back into its waiting state for the next load.
                	footerLoading.onWaiting();
                	commentTotal = Integer.valueOf(Tools.isEmpty(data.l1)?"0":data.l1 );
                	fromText.setText(data.ti+"   "+data.fo);
                	list_data.clear();
                	list_data.addAll(data.cmts);
                	setCenterText();
                	mPullDownView.setHasMore(list_data.size()<commentTotal);
                	mPullDownView.onLoadMoreComplete(Hutils.getTime());
                	a.notifyDataSetChanged();
                	setVisibOrGone();
                }else {
                	mPullDownView.onLoadMoreComplete();
                	Toast.makeText(SpeechDetACT.this, getText(R.string.operation_failed), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            action_doing=false;
        }
        @Override
        public void error() {
            mPullDownView.onLoadMoreComplete();
            Toast.makeText(SpeechDetACT.this, getText(R.string.net_error), Toast.LENGTH_SHORT).show();
            action_doing=false;
        }
    };
    private void setVisibOrGone(){
    	num.setVisibility(View.VISIBLE);
    	// The count label is hidden when the server total is 0, even if comments are loaded.
    	if (commentTotal==0) {
        	num.setVisibility(View.GONE);
		}
    	
    }
	 private void setBaseProp(){
	    	DisplayMetrics metrics = new DisplayMetrics();
	    	this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    	width = metrics.widthPixels;
	    	// Reserves 25px of the screen width, then takes a third of the rest as the minimum bar
	    	// width and a quarter as the margin the bar never fills. With a 745px screen these are
	    	// 240 and 180.
	    	int sw=width-25;
	    	baseW = sw/3 ;
	    	slid = sw/4;
	 }
	 
	//播放监听
	private class MyPlayerCompletionListener implements MyMediaPlayer.PlayerCompletionListener{
		@Override
		public void onCompletion() {
			sendMsg(1);
			// Completion and error both reset the label to the full length.
			playPosition=0;
			synchTime(playPosition);
		}
		@Override
		public void onStart() {
			sendMsg(0);
            // At start the position is set to the full length, so the first synchTime call shows 0
            // until progress reports arrive.
            playPosition=voiceLength;
		}
		@Override
		public void onError() {
			sendMsg(1);
            playPosition=0;
			synchTime(playPosition);
		}
		@Override
		public void proccess(float pos) {
			// Rounds to one decimal, with US symbols so the text uses a period that Float.valueOf
			// can parse. For example, 3.46 becomes "3.5" and then 3.5.
			playPosition=Float.valueOf(decimalFormat.format(pos));//四舍五入保留一位小数
			synchTime(playPosition);
		}
	}
	PhoneStateListener listener=new PhoneStateListener(){
		@Override
		public void onCallStateChanged(int state,
				String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE://无任何状态
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK://接起电话
				break;
			case TelephonyManager.CALL_STATE_RINGING:// 来电状态
				// A ringing call flags the screen, starts the count timer and deletes the current
				// recording, so it is never sent.
				isTel = true;
				initCountTimer();
				mRecorder.delRecorder(recordFPath);//取消发送
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};
	public void deleteVoice(final String deleteId){
        // Records the id on the player before the adapter removes it, so the player can tell which
        // audio was deleted.
        mediaPlayer.deleteId = deleteId;
        a.deleteVoice(deleteId);
    }
    public void stopVoice(){
        open_stop=false;
        a.stopVoice();
    }
    public void open(){
        open_stop=true;
        a.open();
    }
    private void onLoading() {
        action_doing = true;
    }
    private void onLoadingOver() {
        action_doing = false;
    }
    private boolean isLoading() {
        return action_doing;
    }
    
	@Override
	public void onRefresh() {
		// Stops both the header audio and any comment row audio before the list is replaced by the
		// reload.
		if (isPlaying && mediaPlayer != null) {
			mediaPlayer.stop();
		}
		if (a != null && a.isPlaying) {
			a.stopVoice();
		}
		refresh();
	}
	@Override
	public void onLoadMore() {
		getData();
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
        telManager.listen(listener, PhoneStateListener.LISTEN_NONE);
    }
	
	@Override
	protected HDefaultDialog getSendCMTCallBack() {
		HDefaultDialog		d = new HDefaultDialog() {
	            @Override
	            public void hit() {
	                // The result is skipped entirely if the request was cancelled, including
	                // removing the loading view.
	                if(!tempcol.isCancle()){
	                	removeLoading();
	                	try {
	            			data=dataCreator.getSpeechData();
	            			if (data.isOk()) {
								Toast.makeText(SpeechDetACT.this, getText(R.string.operation_success), Toast.LENGTH_SHORT).show();
								// A successful text or image comment clears the reply target, the
								// input field and the attached bitmap. It then reloads the list
								// from offset 0.
								mo=null;
								pid=null;
								comment.setText("");
								if (mBitmap!=null) {
									mBitmap.recycle();
									mBitmap=null;
								}
								cut_img.setVisibility(View.GONE);
								refresh();
								refreshUI();
							}else {
								deal_err(data.srsh_s3);
							}
	            		} catch (Exception e) {
	            			e.printStackTrace();
	            		}
	                }
	            }
	            @Override
	            public void error() {
	            	removeLoading();
	                Toast.makeText(SpeechDetACT.this, getText(R.string.net_error), Toast.LENGTH_SHORT).show();
	                if(tempcol.isCancle())return;
	            }
	        };
		return d ;
	}
	private void deal_err(String s3){
		// The error code is compared as text. When it contains "29", the input and reply target
		// are cleared and the server's message is shown. Any other code gets the generic failure
		// toast.
		if (s3.contains("29")) {
			comment.setText("");
			pid=null;
			Toast.makeText(instance, data.srsh_s4, Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(instance, getText(R.string.operation_failed), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected HDefaultDialog getSendCMTCallBack2() {
		return getSendCMTCallBack();
		}
	@Override
	protected HDefaultDialog getSendCMTCallBack3() {
		HDefaultDialog 	dlg= new HDefaultDialog() {
				@Override
				public void hit() {
					removeUploading();
					removeDialog(10);
					if(!tempcol.isCancle()){
						 try {
							 data = dataCreator.getSpeechData();
							 if (data.isOk() ) {
								 // The server returns the new comment first. The local recording
								 // is renamed to that comment's audio name, so playing it later
								 // finds the file in the cache without downloading.
								 Comment c = data.cmts.get(0);
								 groupUtil.rename(recordFPath, "/sdcard/DCIM/Camera/.audio"+File.separator+c.ns1+".amr");
								 list_data.clear();
								 commentTotal = Integer.valueOf(Tools.isEmpty(data.l1)?"0":data.l1 );
								 list_data.addAll(data.cmts);
								 setVisibOrGone();
								 setCenterText();
								 a.notifyDataSetChanged();
								 refresh();
							 }else {
								 // The recording is deleted both on a server refusal and on a
								 // parse failure, so no orphaned file stays at recordFPath.
								 groupUtil.delete(recordFPath);
								 Toast.makeText(SpeechDetACT.this, data.srsh_s4, Toast.LENGTH_SHORT).show();
							 }
						 } catch (Exception e) {
							 e.printStackTrace();
							 groupUtil.delete(recordFPath);
							 Toast.makeText(SpeechDetACT.this, getText(R.string.operation_failed), Toast.LENGTH_SHORT).show();
						 }
					}
				}
	
				@Override
				public void error() {
					removeUploading();
					// A network error always shows retry dialog 1. The toast appears only when the
					// request was not cancelled.
					showDialog(1);
					if(!tempcol.isCancle())
						Toast.makeText(SpeechDetACT.this, getText(R.string.net_error), Toast.LENGTH_SHORT).show();
				}
				
			};
		return dlg;
	}
	
	@Override
	protected HDefaultDialog getDelCMTCallBack() {
		HDefaultDialog svd = new HDefaultDialog() {
			@Override
			public void error() {
				removeLoading();
				Toast.makeText(SpeechDetACT.this, getText(R.string.net_error),Toast.LENGTH_LONG).show();
				onLoadingOver();
				if(tempcol.isCancle())return;
			}
			@Override
			public void hit() {
				if(!tempcol.isCancle()){
					 removeLoading();
					 // Stops or clears the deleted comment's audio in the adapter before checking
					 // whether the server accepted the delete.
					 a.deleteVoice(deleteId);
					 try {
						 DelCommentData data = dataCreator.getDelCommentDataInstance();
						 if(data.isOk()){
							 // The row is removed from both list_data and the cached speech data,
							 // so a later refreshUI stays consistent.
							 list_data.remove(deletePosition);
							 commentTotal--;
							 setCenterText();
							 dataCreator.getSpeechData().cmts.remove(deletePosition);
							 a.notifyDataSetChanged();
							 int total =Integer.valueOf(dataCreator.getSpeechData().l1);
							 int start =Integer.valueOf(dataCreator.getSpeechData().k1);
							 // Both the cached total and the last index drop by one, so the next
							 // load-more starts one earlier. A k1 of "9" becomes "8", and getData
							 // then requests from 9.
							 dataCreator.getSpeechData().l1 =String.valueOf(total-1); 
							 dataCreator.getSpeechData().k1 =String.valueOf(start-1);
							 setVisibOrGone();
							 Toast.makeText(SpeechDetACT.this,R.string.delete_success ,Toast.LENGTH_LONG).show();
						 }else {
							 Toast.makeText(SpeechDetACT.this,data.srsh_s4,Toast.LENGTH_LONG).show();
						 }
					 } catch (Exception e) {
						 e.printStackTrace();
					 }
					 onLoadingOver();
				 }
			}
		};
		return svd;
	}
	@Override
	protected int getCMTType() {
		// Comment type 70, the same code getData passes to HandlerFactory for the speech parser.
		return 70;
	}
	
	@Override
	protected void preSendAudioCMT() {
		try {
			// Clears the cached audio id before an audio comment is sent.
			dataCreator.getDiscussDataInstance().aacId="";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
