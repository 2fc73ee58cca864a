/*
 * Shows a list of comments in which each row has an avatar, a nickname, text with emoticons, a
 * time, and optionally an attached image (nt "1") or voice clip (nt "2"). getView fills or
 * recycles a row and gives each row a MyClickListener. Clicking the avatar opens a profile.
 * Clicking the image fetches the large image before opening the zoom screen. Clicking the voice
 * bar downloads the clip if it is missing and then plays it through MyMediaPlayer. Playback state
 * lives in adapter fields (playingN, playingId, pt, playPosition, isPlaying), which the player
 * callbacks update and getView reapplies to recycled rows.
 */
package miriren.groups.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.R;
import miriren.groups.act.UserRegistInfoACT;
import miriren.groups.comment.BaseCommentACT;
import miriren.groups.listener.ViewHolderInterface;
import miriren.groups.login.BaseACT;
import miriren.groups.parser.CardData;
import miriren.groups.parser.DataCreator;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.Comment;
import miriren.groups.task.AsyncGroupBigDiscussTask;
import miriren.groups.task.AsyncVoiceTask;
import miriren.groups.util.DialogUtils;
import miriren.groups.util.EmoticonsUtil;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.HLog;
import miriren.groups.util.Hutils;
import miriren.groups.util.MyMediaPlayer;
import miriren.groups.util.Tools;
import miriren.groups.widget.AsyncImageView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommentAdapter extends BaseAdapter {
	private DataCreator dataCreator;
	private List<Comment> comments;
	/**
	 * Holds the comment most recently bound in getView; click handling uses the copy stored in
	 * each MyClickListener instead.
	 */
	Comment c = null;
	File f = null;
	private MyMediaPlayer mediaPlayer;
	private LayoutInflater inflater;
	private Activity activity;
	private Context context;
	/**
	 * ns1 values of voice clips whose download has started; getSerAudio adds each value only once,
	 * and ViewHolder.play or DownIconDialogSet.hit removes it.
	 */
	private ArrayList<String> listFlag;
	private String id;
	private ListView listView;

	private File discussFile;
	private EmoticonsUtil emotion;
    /**
     * Opens the zoom screen for the image name in msg.obj; DownBigIconDialog.hit posts to it with
     * a one second delay.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            new Tools().jumpImageZoomACT(activity, (String) msg.obj);
        }
    };
	private Animation rotateAnim;
	/**
	 * Index into comments of the last clicked row, after the list headers are taken off; it is
	 * also passed to AsyncVoiceTask.
	 */
	private int clickPostion;
	
	/**
	 * Screen-derived pixel widths used to size the voice bar; setBaseProp sets them.
	 */
	private int width,baseW,slid,wbs;
	/**
	 * playingN and playingId together (ns1 and w2) identify the clip that is playing; onStart sets
	 * them and onCompletion or onError clears them.
	 */
	private String playingN;
	private String playingId;
	private DecimalFormat fd;
	/**
	 * Playback progress rounded to one decimal, compared against the clip length tt held in each
	 * holder.
	 */
	public float pt;
	public int playPosition;
	public boolean isPlaying;
	/**
	 * Set on the first progress tick after the playing row becomes visible, and that tick skips
	 * the time update; playingIsVisable resets it once the row scrolls off.
	 */
	public boolean isNotified;
	private HLog log=new HLog(this);
	private ViewHolder playHolder;
	ProgressDialog pd;
	private XmlProtocol cardcol;
	/**
	 * Gates playback after a download finishes; it starts false, open() sets it and stopVoice
	 * clears it.
	 */
	public boolean open_stop;
	
	public CommentAdapter(LayoutInflater inflater,List<Comment> comments,Activity activity,MyMediaPlayer mediaPlayer,ListView listView,String id,String w){
		this.id = id;
		this.inflater = inflater;
		this.comments = comments;
		this.listFlag=new ArrayList<String>();
		this.activity=activity;
		this.context=activity.getBaseContext();
		dataCreator=Hutils.getDataCreator(activity);
		// A null player is replaced by a new one, so mediaPlayer is never null after construction.
		if (mediaPlayer==null)
			this.mediaPlayer = new MyMediaPlayer();
		else
			this.mediaPlayer = mediaPlayer;
		this.listView=listView;
		dialogUtils=new DialogUtils(activity);
		// Locale.US forces '.' as the decimal mark, which Float.valueOf in proccess needs; a comma
		// separator would make that parse throw.
		fd=new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        rotateAnim = AnimationUtils.loadAnimation(activity, R.anim.rotate_downloading);
        // Must run before any getView call, since the voice bar width is computed from baseW and
        // wbs.
        setBaseProp(activity);
    	emotion=new EmoticonsUtil(activity);
    	this.w=w;
	}
	/**
	 * For a 1080 pixel wide screen: baseW 360, slid 270, wbs 450.
	 */
	private void setBaseProp(Activity activity2) {
		DisplayMetrics metric = new DisplayMetrics();
		activity2.getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		baseW = width/3;
		slid = width/4;
		wbs = width-baseW-slid;
		
	}
	@Override
	public int getCount() {

		return comments.size();
	}

	public Object getItem(int position) {

		return comments.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
        c = comments.get(position);
        ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_item, null);   
			holder = new ViewHolder();
			holder.icon=(AsyncImageView) convertView.findViewById(R.id.pic);
			holder.discussIV=(AsyncImageView) convertView.findViewById(R.id.discussIV);
			holder.t1=(TextView) convertView.findViewById(R.id.t1);
			holder.t2=(TextView) convertView.findViewById(R.id.t2);
			holder.t3=(TextView) convertView.findViewById(R.id.t3);
			holder.voiceTime=(TextView) convertView.findViewById(R.id.voiceTime);
			holder.startIV=(ImageView) convertView.findViewById(R.id.start);
			holder.pauseIV=(ImageView) convertView.findViewById(R.id.pause);
			holder.playLL=(View) convertView.findViewById(R.id.playLL);
			holder.playRL=(RelativeLayout) convertView.findViewById(R.id.playRL);
			holder.downloading=(ImageView) convertView.findViewById(R.id.downloading);
			convertView.setTag(holder);
		}
		else
			holder=(ViewHolder) convertView.getTag();
		// Stores the row index so click handlers, callbacks and closeAnim can find the matching
		// comment.
		holder.position = position;
			log.d("c:"+c);
		holder.icon.IsDrawCircular(true);
		// The avatar key uses the comment's ns and falls back to the ns from the speech data; if
		// both are empty the url is cleared.
		if (!Tools.isEmpty(c.ns))
			holder.icon.setUrl("1_0_" + c.ns + "_0");
		else{
			try {
				String ns = dataCreator.getSpeechData().ns;
				if (!Tools.isEmpty(ns)){
					holder.icon.setUrl("1_0_" + ns + "_0");
					log.d("ns:"+ns);
				}else
					holder.icon.setUrl(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		holder.t1.setText(c.ni);
		holder.t2.setText(Tools.isEmpty(c.z) ? "" : emotion.replace(c.z));
		holder.t3.setText(c.ti);
        // Every optional view is hidden first because convertView may come from a row of a
        // different kind; the branches below show only what this comment needs.
        holder.voiceTime.setVisibility(View.GONE);
		holder.discussIV.setVisibility(View.GONE);
		holder.t2.setVisibility(Tools.isEmpty(c.z) ? View.GONE : View.VISIBLE);
		holder.t3.setVisibility(Tools.isEmpty(c.z) ? View.GONE : View.VISIBLE);
		holder.playRL.setVisibility(View.GONE);
		holder.playLL.setVisibility(View.GONE);
		holder.id = c.w2;
		MyClickListener clickListener=new MyClickListener(holder,c);
		// An attachment is shown only when both ns1 and nt are present.
		if ((Tools.isEmpty(c.ns1) || Tools.isEmpty(c.nt)))
			holder.discussIV.setVisibility(View.GONE);
		else {
			String p=null;
			String sufix=null;
			if ("1".equals(c.nt)){
				p="/sdcard/DCIM/.Camera";
				sufix=".jpg";
			}else if ("2".equals(c.nt)){
				p="/sdcard/DCIM/Camera/"
						+ ".audio";
				sufix=".amr";
			}
			File dir=new File(p);
			if (!dir.exists())
				dir.mkdirs();
			// Local cache file named by ns1 and the type suffix, placed in the image or audio
			// folder.
			f = new File(dir, c.ns1 + sufix);
        	if (c.nt.equals("1")) {
        		holder.discussIV.setVisibility(View.VISIBLE);
        		// Keeps the image from taking focus so the list row itself can still be clicked.
        		holder.discussIV.setFocusable(false);	//取消抢焦点
        		holder.discussIV.setFocusableInTouchMode(false);
        		holder.t2.setVisibility(View.VISIBLE);
        		holder.discussIV.setUrl("2_" + c.w2 + "_" + c.ns1 + "_0");
        		log.d("下载：----> 2_" + c.w2 + "_" + c.ns1);
        		holder.discussIV.setOnClickListener(clickListener);
            } else if (c.nt.equals("2")) {
            	holder.comment=c;
				holder.playLL.setVisibility(View.VISIBLE);
				holder.playRL.setVisibility(View.VISIBLE);
				holder.voiceTime.setVisibility(View.VISIBLE);
				holder.startIV.setVisibility(View.VISIBLE);
				holder.pauseIV.setVisibility(View.GONE);

				// The bar grows with clip length: with tt 30 and the widths above, 450*30/60+360 =
				// 585 pixels, and a 60 unit clip gives 810, which is width minus slid. With no
				// length given, the bar is 720.
				if (!Tools.isEmpty(c.v1)){
					holder.tt=Integer.valueOf(c.v1);
					lc = (wbs) * holder.tt / 60 + baseW;
				}else
					lc=baseW * 2;
				holder.playRL.setLayoutParams(new LinearLayout.LayoutParams(
						lc, LinearLayout.LayoutParams.WRAP_CONTENT));
                holder.downloading.setVisibility(View.GONE);
                holder.downloading.clearAnimation();
				// Shows the download spinner again when a recycled row is bound to a comment whose
				// download is still running.
				if (comments.get(holder.position).isDowning&&Tools.stringEquals(holder.id, comments.get(holder.position).w2)) {
					holder.downloading.setVisibility(View.VISIBLE);
					holder.downloading.startAnimation(rotateAnim);
				}

				// A row that shows the active clip becomes playHolder, so progress updates go to
				// the view now on screen; any other row is reset to the start icon and full
				// length.
				if (Tools.stringEquals(playingN, holder.getNs1())&&Tools.stringEquals(playingId, holder.id)){
					playHolder=holder;
					change(holder, 0);
					synchTime(holder, pt);
				}else{
					change(holder, 1);
					synchTime(holder,0);
				}
				holder.playRL.setOnClickListener(clickListener);
			}
		}
		holder.icon.setOnClickListener(clickListener);
		return convertView;
	}
	private int lc;
	final class MyClickListener implements View.OnClickListener{
		ViewHolderInterface holder;
		Comment c;
		public MyClickListener(ViewHolderInterface holder,Comment c){
			this.holder=holder;
			this.c=c;
		}
		
		public void onClick(View v) {
			// getPositionForView counts header views, so subtracting them gives the index into
			// comments.
			clickPostion = listView.getPositionForView(v)-listView.getHeaderViewsCount();
			switch(v.getId()){
			case R.id.pic://点击头像
				((BaseACT) activity).initMyInfo("he",comments.get(clickPostion).uid);
				break;
			case R.id.playRL://点击声音条
				// Clicking the row that is already playing stops playback instead of restarting
				// it.
				if (playPosition==clickPostion&&isPlaying) {
					playComplete();
					break;
				}
				try{
					GroupUtil gu=new GroupUtil();
	    			// When the clip file is missing it is downloaded first, and playback comes
	    			// later through ViewHolder.play.
	    			if (!gu.isExist(holder.getNs1())){
	                	File dir = new File("/sdcard/DCIM/Camera/" + ".audio");
	                	if (!dir.exists())
	                		dir.mkdirs();
				  		getSerAudio(holder);
	    			}else{
	    				player(holder);
	    			}
				}catch(Exception e){
					log.e("onClick Error:"+e.getMessage());
				}
	  		  	break;
			case R.id.discussIV://点击图片
				// Uses the comment captured by this listener, not the adapter's shared c field.
				showSaveDLG(c.ns1,c);
				break;
		}
		}
	}
	
	private void showSaveDLG(String discussImg, Comment comment2) {
		// Large images are cached under .big; a cached file opens the zoom screen at once,
		// otherwise it is downloaded behind a progress dialog.
		discussFile = new File("/sdcard/DCIM/Camera/.big", discussImg + ".jpg");
        if (!discussFile.exists()){
        	getSerDiscIcon(discussFile.toString(),comment2);
        }else {
            new Tools().jumpImageZoomACT(activity, discussImg);
        }
	}
	private String w;
	
	private void getSerDiscIcon(String discussFile, Comment comment2) {
		creatProgress();
		// imgUri is only logged; the task is given ns1 and the type 6.
		String imgUri = "6_1_" + comment2.ns1 + "_0";
		log.d("imgUri:"+imgUri);
		new AsyncGroupBigDiscussTask(context,new DownBigIconDialog(discussFile,comment2),comment2.ns1,6).doExecute();
	}
	class DownBigIconDialog extends HDDialog {
		/**
		 * Holds the full local file path, not an ns value.
		 */
		private String ns;
		private Comment c;
		public DownBigIconDialog(String discussFile, Comment comment2) {
			ns=discussFile;
			c=comment2;
		}

		@Override
		public void error() {
			myDismissDialog();
			Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void hit() {
			File f = new File(ns);
			// A missing or empty file after a hit starts another download with a new progress
			// dialog, and this code sets no limit on how many times.
			if (!f.exists()||f.length()==0){
				getSerDiscIcon(ns,c);
			}else{
				myDismissDialog();
				// If back was pressed while loading, the image is downloaded but the zoom screen
				// is not opened.
				if (!isOnPressBackKey){
                    Message msg = handler.obtainMessage();
                    msg.arg1 = 0;
                    msg.obj=c.ns1;
                    handler.sendMessageDelayed(msg, 1000);
				}
			}
		}
		
	}
	/**
	 * Row view cache and the ViewHolderInterface handed to AsyncVoiceTask: ref hides the spinner
	 * and reports a failed download, and play hides it and starts playback only when open_stop is
	 * set.
	 */
	public class ViewHolder implements ViewHolderInterface{
		Comment comment;
		AsyncImageView icon,discussIV;
		TextView t1, t2, t3,voiceTime;
		ImageView startIV,pauseIV, downloading;
		public View playLL;
		RelativeLayout playRL;
		File f;
		int pt,tt,position;
		boolean isPlaying;
		Bitmap bitmap;
		String id;
		File fileIcon;
		
		@Override
		public void ref() {
			closeAnim();
			Toast.makeText(context, R.string.down_audio_failure, Toast.LENGTH_LONG).show();
		}
		
		public void play(int callPositin) {
			closeAnim();
			listFlag.remove(getNs1());
			if (open_stop)
			player(this);
		}

		@Override
		public Object getSTag() {
			return comment;
		}

		@Override
		public String getNs1() {
			// Returns an empty string when no comment was bound, which happens for rows without a
			// voice clip.
			return comment!=null?comment.ns1:"";
		}

		@Override
		public String getSId() {
			return id;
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
			return 0;
		}

		@Override
		public int getPosition() {
			return position;
		}
		
		/**
		 * Clearing isDowning keeps a later rebind of this row from showing the spinner again.
		 */
		private void closeAnim() {
			downloading.clearAnimation();
			downloading.setVisibility(View.GONE);
			comments.get(position).isDowning = false;
		}
	}
	class DownIconDialogSet extends HDDialog {
		private String pojo;
		private ViewHolder holder;
		
		public DownIconDialogSet(String pojo,ViewHolder viewHolder){
			this.pojo = pojo;
			this.holder = viewHolder;	
		}

		@Override
		public void error() {
		}

		@Override
		public void hit() {
			// A cached avatar file of zero length is deleted and the list is refreshed; otherwise
			// the file is decoded straight into the icon.
			if (holder.fileIcon != null && holder.fileIcon.exists()	&& holder.fileIcon.length() == 0) {
				Hutils.deleIcon(holder.fileIcon);
				notifyDataSetChanged();
			} else {
				listFlag.remove(pojo);
				Bitmap bitmap = BitmapFactory.decodeFile(holder.fileIcon.toString());
				holder.icon.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * 开始播放
	 * @param holder
	 */
	private void player(ViewHolderInterface holder){
		try{
			// Same folder and .amr name that getView and onClick use for downloaded clips.
			mediaPlayer.play("/sdcard/DCIM/Camera/"
					+ ".audio" + File.separator
					+ holder.getNs1() + ".amr"
					, holder.getSId(), new MyPlayerCompletionListener(holder));
		}catch (Exception e) {
			e.printStackTrace();
			// Posts what=1 so myHandler puts the start icon back on the row.
			sendMsg(holder,1);
			log.e("play Error:"+e.getMessage());
    	}
	}
	/**
	 * Stops the clip and its progress process, then rebinds all rows so the icons match.
	 */
	public void playComplete(){
		mediaPlayer.stop();
		mediaPlayer.stopProcess();
		notifyDataSetChanged();
	}
    private class MyPlayerCompletionListener implements MyMediaPlayer.PlayerCompletionListener {

		ViewHolderInterface holder;
		public MyPlayerCompletionListener(ViewHolderInterface holder){
			this.holder = holder;
		}
		
		/**
		 * Clears the shared playing state and rebinds all rows, so no row keeps the pause icon.
		 */
		public void onCompletion() {
			isPlaying=false;
			playingN="";
			playingId="";
			pt=0;
			notifyDataSetChanged();
		}

		/**
		 * Records which clip, row and holder are playing, then switches that holder to the pause
		 * icon.
		 */
		public void onStart() {
			isPlaying=true;
			playingN=holder.getNs1();
			playingId=holder.getSId();
			playPosition=holder.getPosition();
			pt=0;
			playHolder = (ViewHolder) holder;
			playHolder.isPlaying=true;
			change(holder, 0);
		}
		public void proccess(float pos) {
			playHolder.isPlaying=true;
			// Rounds to one decimal through fd: 3.46 becomes "3.5" and then 3.5.
			pt=Float.valueOf(fd.format(pos));
			if (playingIsVisable()&&!isNotified){
				isNotified=true;
			}else{
				// Updates the time directly when playHolder still shows the playing clip; if the
				// visible row shows another comment, the whole list is rebound instead.
				if (Tools.stringEquals(playingN,playHolder.getNs1())&&Tools.stringEquals(playingId,holder.getSId()))
					synchTime(playHolder,pt);
				else if (playingIsVisable()){
					notifyDataSetChanged();
				}
			}
		}

		public void onError() {
			isPlaying=false;
			playingN="";
			playingId="";
			pt=0;
			notifyDataSetChanged();
		}
	};
	
	private void getSerAudio(ViewHolderInterface holder){
	  	try {
	  		if (!listFlag.contains(holder.getNs1())){
                listFlag.add(holder.getNs1());
	  		}
				((ViewHolder) holder).downloading.setVisibility(View.VISIBLE);
				((ViewHolder) holder).downloading.startAnimation(rotateAnim);
				// The comment is looked up by the holder's position, while the task is also given
				// clickPostion from the latest click.
				new AsyncVoiceTask(context,comments.get(holder.getPosition()),clickPostion)
						.execute(new ViewHolderInterface[]{holder});
				Toast.makeText(context, R.string.downing_audio, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			log.e("downAudio Error:"+e.getMessage());
		}
	}
	private void synchTime(ViewHolder holder, float pt){
		// Shows the remaining time: tt 30 and pt 12.4 give round(17.6) = 18.
		holder.voiceTime.setText(String.format(context.getString(R.string.voice_time), Math.round(holder.tt - pt)));
	}
	
	private void sendMsg(ViewHolderInterface holder,int i) {
		Message msg=myHandler.obtainMessage();
		msg.what=i;
		msg.obj=holder;
		myHandler.sendMessage(msg);
	}
	Handler myHandler=new Handler(){
		public void handleMessage(Message msg) {
			ViewHolder holder = (ViewHolder) msg.obj;
			// Changes the icon only when the row's text view is empty.
			if (Tools.isEmpty(holder.t2.getText().toString()))
				switch (msg.what) {
				case 0:
					change(holder, 0);
					break;
				case 1:
					change(holder, 1);
					break;
				}
			super.handleMessage(msg);
		}
	};
	private void change(ViewHolderInterface holderInterface,int i) {
		ViewHolder holder = (ViewHolder) holderInterface;
		// 0 means playing, which shows pause and hides start; any other value does the reverse.
		holder.isPlaying = i==0;
		holder.startIV.setVisibility(holder.isPlaying?View.GONE:View.VISIBLE);
		holder.pauseIV.setVisibility(holder.isPlaying?View.VISIBLE:View.GONE);
	}
	//根据唯id删除声音
	public void deleteVoice(String deleteId){
		// The player is given the id first, then told to stop for it.
		mediaPlayer.deleteId=deleteId;
		mediaPlayer.deleteStop();
	}
	public void stopVoice(){
		// Clearing open_stop also keeps a clip that finishes downloading later from starting.
		open_stop=false;
		mediaPlayer.stop();
	}
	public void open(){
		open_stop=true;
	}

	private boolean playingIsVisable(){
		// Both visible bounds are shifted by 2 before comparing to playPosition; for visible
		// positions 5 to 9 the check accepts playPosition 3 to 7.
		int f=listView.getFirstVisiblePosition()-2;
		int l=listView.getLastVisiblePosition()-2;
		boolean flag=f<=playPosition&&playPosition<=l;
		if (!flag)
			isNotified=false;
		return flag;
	}
	
	/**
	 * id is not used; only uid is passed on to the profile screen.
	 */
	public void getCard(String uid, String id) {	
		((BaseCommentACT) activity).initMyInfo("he",uid);		
	}
	private DialogUtils dialogUtils;
	public void creatProgress(){
		// Resets the back-key flag so an earlier cancel does not block opening this image.
		isOnPressBackKey = false;
		pd = dialogUtils.showProcessDialog(context.getString(R.string.loading), processBack,200, true, true);
	}
    private boolean isOnPressBackKey;
	private DialogUtils.ProcessDialogCallBack processBack = new DialogUtils.ProcessDialogCallBack() {
		
		@Override
		public boolean doKeyClick(DialogInterface dialog, int keyValue, KeyEvent event, int keyType) {
            // Every key event is reported as handled; only back dismisses the dialog and marks the
            // load as cancelled.
            if (keyValue ==  KeyEvent.KEYCODE_BACK){
	            isOnPressBackKey = true;
				myDismissDialog();
            }
			return true;
		}
		
		@Override
		public void doCancelClick(DialogInterface dialog, int keyType) {
			dialog.dismiss();
		}
	};
	private void myDismissDialog(){
		try{
			// Exceptions, including a dialog that was never created, are ignored here.
			pd.dismiss();
		}catch(Exception e){};
	}
	/**
	 * Handles the result of a card request: if it was not cancelled, the loading view is removed,
	 * and a good card opens UserRegistInfoACT while a bad one shows its message; an error shows a
	 * network toast.
	 */
	class CardDLG extends HDefaultDialog {

		@Override
		public void error() {
			if (!cardcol.isCancle()){
				((BaseACT) activity).removeLoading();
				Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void hit() {
			if (!cardcol.isCancle()) {
				((BaseACT) activity).removeLoading();
				try {
					CardData card = dataCreator.getcardData();
					if (card.isOk()) { 
						Intent intent = new Intent(activity,UserRegistInfoACT.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						activity.startActivity(intent);
					} else {
						Toast.makeText(context, card.srsh_s4, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
