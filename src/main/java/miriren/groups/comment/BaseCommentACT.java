/*
 * Abstract comment screen that lets the user compose a reply with text, emoticons, a picture or a
 * recorded voice clip and post it, and that offers a long-press menu on existing comments for
 * replying, copying, viewing the author or deleting. Each network action builds an XML body from
 * XMLRequestBodyers, wraps it in an XmlProtocol that is created once and reset afterwards, stores
 * it in tempcol and queues it on the application with addTask. Subclasses choose the response
 * handler through getCMTType and receive results through the abstract callbacks. They must fill
 * list_data and commentAdapter before the menu is used. Picture state lives in mBitmap and
 * sIconPath; voice state lives in the recording flags and the countdown handler.
 */
package miriren.groups.comment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.act.DelDiscussImgACT;
import miriren.groups.adapter.CommentAdapter;
import miriren.groups.login.BaseACT;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.Comment;
import miriren.groups.po.HFormFile;
import miriren.groups.ui.EmotionEditText;
import miriren.groups.ui.LongPressButton;
import miriren.groups.ui.LongPressListener;
import miriren.groups.ui.ScrollLayout;
import miriren.groups.ui.SoundView;
import miriren.groups.util.DialogUtils;
import miriren.groups.util.EmoticonsUtil;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.MyMediaPlayer;
import miriren.groups.util.MyMediaRecorder;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class BaseCommentACT extends BaseACT {
	protected String groupId = "";
	protected String _id = "";
	protected EmotionEditText comment;
	protected List<Comment> list_data;
	private  XmlProtocol sendcol;
	private String dynamicUrl;
	
	protected View more2;
	protected String cmtUrl;  //评论的Url
	protected int group_item;
	protected boolean isCp;
	protected Vibrator mVibrator;
	private InputMethodManager imm;
	protected View bottom;
	CharSequence[] items;  // 菜单列表
int selection;
String content;
ImageView emotion_btn;
private RelativeLayout face_layout, face_quanquan;
private ScrollLayout scrollLayout;
private boolean isEmotionsDispaly = false;
protected ImageView cut_img;
protected String sIconPath;
protected Bitmap mBitmap;
private GroupUtil groupUtil;
Hutils util;
RandomAccessFile arf;

ListView mList;

EmoticonsUtil emotion;

	protected int deletePosition = 0; // 在listView中被点击删除的position
	private Dialog buildGLD;
	protected final static int DLG_SPEECH = 10;
	protected MyMediaRecorder mRecorder;
	protected MyMediaPlayer mediaPlayer;
	/**
	 * startIndex is zeroed before each voice upload and sent as k1 by getPostAac. pageSize becomes
	 * g1 for voice uploads, while page_num doubled (20) becomes g1 for text and picture comments.
	 */
	int startIndex = 0, pageSize = 10,page_num = 10, listOffset = 0, totalCount = 0;
	protected CommentAdapter commentAdapter;
	
	private XmlProtocol sendAudiocol,deletecol,deleteCpCol;

	private boolean no_audio = false;
	private boolean isMyCmt = false;
	protected String str = null;
	
	private int groupType;
	
	protected String recordFPath;
	//初始化：最大（录音）倒计时
	protected TextView count_time;
	/**
	 * isCountTimer gates the countdown handler and isOverTime is set when it reaches zero.
	 * isSended keeps recordDeal from sending one recording twice, once from the timer and once
	 * from releasing the button.
	 */
	boolean isCountTimer,isOverTime,isPlaying,isSended,isLocked,isTel; // 正在录音时
	private boolean isUploading;
	int second;
	String maxSecond;
	protected String deleteId;
	
	
	protected boolean isShow = false;  //Bottom面板是否显示
	protected String pid = "";
	private Dialog speechDLG;
	protected String picName = "default.jpg";
	protected TextView sendingBtn,reUploadBtn;
	protected LongPressButton recordBtn;
	protected ImageView speechClose;
	String deleteUrl;
	String phone_number;
	private File mCurrentPhotoFile; 
	boolean lastHasChinese = false;
	int lastNum = 0;
	/**
	 * lastContent holds the last accepted text, with emoticons restored by EmoticonsUtil.replace,
	 * so the watcher can roll back input that exceeds the 280 limit.
	 */
	CharSequence lastContent;
	long pressInterval;
	long mOverInterval = 10000L;
	protected String ni;
	protected String mo;
	protected SoundView soundV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		// The login lookups are wrapped so that a failure only leaves phone_number and dynamicUrl
		// null and the screen still opens; later requests read both fields.
		try {
			phone_number = loginData.telephonyNumber;
			dynamicUrl = dataCreator.getLoginDataInstance().getUrl_dynamic();
		} catch (Exception e) {
			e.printStackTrace();
		}
		groupUtil = new GroupUtil(this);
		_id = getIntent().getStringExtra("_id");
		groupId = getIntent().getStringExtra("groupId");
		// gItem defaults to -1, which the key switches treat as the plain npo case; group_tp
		// defaults to 1 and is sent as the request type.
		group_item = getIntent().getIntExtra("gItem", -1);
		cmtUrl = getIntent().getStringExtra("url");
		groupType = getIntent().getIntExtra("group_tp", 1);
		emotion = new EmoticonsUtil(instance);

	}
	
	

	@Override
	protected int getLayoutID() {
		return R.layout.reply;
	}

	@Override
	protected void SetUpHeaderViews() {
		btn_right_2.setBackgroundResource(0);
		btn_right_2.setVisibility(View.GONE);
		center_txt.setOnClickListener(clickListener);
	}
	
	//对话框的Cancel按钮
	private DialogUtils.DialogCallBack callBack = new DialogUtils.DialogCallBack() {
		
		@Override
		public void doPositiveClick(DialogInterface dialog, int which, int resultCode) {
			
		}
		
		// The negative button of the unsent-comment prompt from exitEditTip finishes the activity
		// and drops the draft; the positive button does nothing, so the user stays in the editor.
		@Override
		public void doNegativeClick(DialogInterface dialog, int which, int resultCode) {
			BaseCommentACT.this.finish();
		}
	};

	@Override
	protected void setUpViews() {
		face_layout = (RelativeLayout) findViewById(R.id.face_layout);
		face_quanquan = (RelativeLayout) findViewById(R.id.face_quanquan);
		scrollLayout = (ScrollLayout) findViewById(R.id.emoticon_vertical);
		emotion_btn = (ImageView) findViewById(R.id.btn_biaoqing);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		cut_img = (ImageView) findViewById(R.id.cut_img);
		cut_img.setOnClickListener(clickListener);
		bottom = findViewById(R.id.bottom);
		more2 = findViewById(R.id.more_function);
		more2.setOnClickListener(clickListener);
		comment = (EmotionEditText) findViewById(R.id.content);
		findViewById(R.id.sent).setOnClickListener(clickListener);
		findViewById(R.id.btn_voic).setOnClickListener(clickListener);
		findViewById(R.id.btn_camera).setOnClickListener(clickListener);
		findViewById(R.id.btn_folder).setOnClickListener(clickListener);
		findViewById(R.id.btn_map).setOnClickListener(clickListener);
		comment.setOnClickListener(clickListener);
		emotion_btn.setOnClickListener(clickListener);
		//超过280字时恢复为上次的内容
		comment.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				selection = comment.getSelectionStart();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				content = comment.getText().toString().trim();
				int num = Util.computeNum2(s.toString());
				// Util.computeNum2 gives the counted length. Above 280, the text is replaced by
				// the last accepted content and the cursor moves to its end; that setText fires
				// this watcher again with the old text, which passes and is stored again. Example:
				// 280 accepted, then pasting 5 more gives 285 and restores the 280-long text.
				if(num>280){
					CharSequence last = lastContent == null ? "" : lastContent;
					comment.setText(last);
					comment.setSelection(last.length(), last.length());
				}else if(num==0){
					lastHasChinese = false;
					lastNum =  num;
					lastContent = emotion.replace(s);
				}else{
					boolean hasChinese = Util.hasChinese(s.toString());
					lastHasChinese = hasChinese;
					lastNum = num;
					lastContent = emotion.replace(s);
				}
			}
			});
		
		// A second EmoticonsUtil bound to the input box builds the emoticon pages into
		// scrollLayout and the page dots into face_quanquan, which drawScroll later recolours.
		EmoticonsUtil emotionsUtil = new EmoticonsUtil(this, comment);
		emotionsUtil.initEmotionsViews(scrollLayout, face_quanquan);
	}

	
	/**
	 * Builds the long-press menu for row p, so list_data must already hold it. isCp becomes true
	 * when gcs is 2 and gmt is 1, and this method never sets it back to false.
	 */
	protected void initStartDialog(final int p, boolean myself) {
		if(Tools.stringEquals(gcs, 2) && Tools.stringEquals(gmt, 1)){
			isCp = true;
		}
		Comment c = list_data.get(p);
		List<String> menus = new ArrayList<String>();
		String reply = getString(R.string.reply);
		String copy = getString(R.string.copy);
		String delete =  getString(R.string.delete);
		String look = getString(R.string.look_material);
		String cancle = getString(R.string.cancle);
		menus.add(reply);

		no_audio = false;
		// Copy appears only when nt is not "2", so every later entry shifts by one index.
		// Examples: a non-voice comment by the user gives reply, copy, delete, cancel; a non-voice
		// comment by another user with isCp gives reply, copy, look, delete, cancel; a voice
		// comment by another user without isCp gives reply, look, cancel.
		if (!"2".equals(c.nt)) {  //非语音评论 
			no_audio = true;
			menus.add(copy);
		} 
		if(isCp){
			if(myself){
				isMyCmt = true;
				menus.add(delete);
			}else{
				isMyCmt = false;
				menus.add(look);
				menus.add(delete);
			}
		}else{
			if(myself){
				isMyCmt = true;
				menus.add(delete);
				}else{
					isMyCmt = false;
					menus.add(look);
				}
		}
		menus.add(cancle);

		items = new String[menus.size()];
		items = menus.toArray(items);
		final int position = p;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.quan_set);
		builder.setItems(items,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Indices are mapped back through the no_audio, isMyCmt and isCp fields set above,
				// so they match the last menu built. Example: a voice comment by another user with
				// isCp gives item 1 look and item 2 cpDelete. In all eight menu shapes the cancel
				// index matches no branch, so it just closes the dialog.
				if(item == 0){  //回复
					setReply(position);   
				}else if(item == 1){
					if(no_audio){  //非语音，复制
						Hutils.setText(instance,list_data.get(position).z);
					}else{
						if(isMyCmt){
							secondDelete(position);
						}else{
							if(!isMyCmt) lookMetire(position);
						}
						
					}
				}else if(item == 2){
					if(no_audio){
						if(isMyCmt){
							secondDelete(position);
						}else{
							if(!isMyCmt) lookMetire(position);
						}
					}else if(isCp && !isMyCmt){
						cpDelete(position);
					}
				}else if(item == 3){
					if(no_audio && isCp && !isMyCmt){
						cpDelete(position);
					}
				}
			}

			
			// The user's own comment is deleted only after the confirmation in initDialog;
			// deletePosition records the row.
			private void secondDelete(int position) {
				String id = list_data.get(position).w2;
				deletePosition = position; //点击删除的Position
				initDialog(id);
			}

			// Deleting another user's comment, offered only when isCp, sends the request straight
			// away without a confirmation.
			private void cpDelete(int position) {
				String id = list_data.get(position).w2;
				deletePosition = position; //点击删除的Position
				deleteCPCMT(id);
			}

			// Looks up the author through the adapter's item at the same position, so the adapter
			// order must match list_data.
			private void lookMetire(int position) {
				initMyInfo("he", ((Comment) commentAdapter.getItem(position)).uid);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	/**
	 * Only the confirm button sends deleteCMT; cancel just closes the dialog.
	 */
	private void initDialog(final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.delete);
		builder.setMessage(R.string.delete_cofirm);
		builder.setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteCMT(id);
					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	
	/**
	 * Prefills the box with the reply label, a space, the comment's ni and a colon, and keeps its
	 * mo and its w2 (as pid) so the next text, picture or voice upload carries them. Example: for
	 * ni "abc" the box shows the label followed by " abc:", with the cursor at the end.
	 */
	protected void setReply(int position) {
		ni = getText(R.string.reply).toString() + ' ' + list_data.get(position).ni + ":";
		mo = list_data.get(position).mo;
		pid = list_data.get(position).w2;
		comment.setText(ni);
		int len =ni.length();
		comment.setSelection( len,len);
	}

	
	
	/**
	 * Deletes through dynamicUrl with a CommentXml body. The id and the row stay in deleteId and
	 * deletePosition after the request is queued.
	 */
	protected void deleteCMT(String id) {
		onLoading();
		showLoading();
		XMLRequestBodyers.CommentXml aXml = new XMLRequestBodyers.CommentXml(getApplication(), groupId);
		aXml._id = id;
		aXml.tel = phone_number;
		deleteId = id;  //记录对了id
		deleteUrl = dynamicUrl;
		// The protocol object is created on the first delete and reset on later ones; tempcol
		// always points at the request that was queued last.
		if(deletecol == null){
			deletecol = new XmlProtocol(HandlerFactory.creator(7, this), deleteUrl, aXml.toDeleteCommentXml().getBytes(), getDelCMTCallBack(), this);
		}else {
			deletecol.reset(HandlerFactory.creator(7, this), deleteUrl, aXml.toDeleteCommentXml().getBytes());
		}
		tempcol = deletecol;
		try {
			((GroupsAppliction) getApplication()).addTask(deletecol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Follows the same flow as deleteCMT but posts a GroupMainDelItem body to the group URL, with
	 * the id in its w field.
	 */
	protected void deleteCPCMT(String id) {
		onLoading();
		showLoading();
		XMLRequestBodyers.GroupMainDelItem groupDelItemXML = new XMLRequestBodyers.GroupMainDelItem(getApplication(), "", groupId);
		groupDelItemXML.w = id;
		deleteId = id;  //记录对了id
		deleteUrl = loginData.getUrl_group();
		if(deleteCpCol == null){
			deleteCpCol = new XmlProtocol(HandlerFactory.creator(7, this), deleteUrl, groupDelItemXML.toDelDiscXml().getBytes(), getDelCMTCallBack(), this);
		}else {
			deleteCpCol.reset(HandlerFactory.creator(7, this), deleteUrl, groupDelItemXML.toDelDiscXml().getBytes());
		}
		tempcol = deleteCpCol;
		try {
			((GroupsAppliction) getApplication()).addTask(deleteCpCol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the picture viewer with request code 14 only when a picture path exists.
	 * onActivityResult handles result code 14 by removing the picture.
	 */
	private void delImgACT() {
		Intent intent = new Intent(this, DelDiscussImgACT.class);
		intent.putExtra("img", sIconPath);
		log.d("sIconPath:"+sIconPath);
		if(!Tools.isEmpty(sIconPath))
			startActivityForResult(intent, 14);
	}
	
	/**
	 * Text is required unless a picture is attached. With a picture, the empty check is repeated
	 * after the length check, and that path also clears action_doing. sharePic fills the box with
	 * the share_pic2 text, so a picture alone normally passes.
	 */
	protected void doClickComment() {
		String content = comment.getText().toString().trim();
		if(mBitmap == null){
			if(content == null || content.equals("")){
				Toast.makeText(instance, R.string.comment_null, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Hides the keyboard and the emoticon panel before any send.
		imm.hideSoftInputFromWindow(findViewById(R.id.sent).getWindowToken(), 0);
		if(isEmotionsDispaly){
			face_layout.setVisibility(View.GONE);
			isEmotionsDispaly = false;
		}
		
		// Applies the same 280 limit the text watcher enforces, counted by Util.computeNum2.
		if(Util.computeNum2(content)>280){
			Toast.makeText(instance, R.string.content_over_length,Toast.LENGTH_SHORT).show();
		}else{
			// Text alone goes through sendComment as a plain XML body; with a picture,
			// sendComment2 builds a body with an attached file.
			if(mBitmap == null){
				showLoading();
				sendComment(content);
			}else {
				if(content==null || "".equals(content)){
					Toast.makeText(instance, R.string.comment_null, Toast.LENGTH_SHORT).show();
					action_doing = false;
				}else{
					showLoading();
					sendComment2(content);
				}
			}
		}
	}

	/**发送评论
	 * @param comment 评论的内容
	 */
	protected void sendComment(String comment) {
		String key = "npo";
		// group_item picks the request key: 1 dnpo, 2 vnpo, 3 tnpo, 4 ynpo. Anything else,
		// including the -1 default from onCreate, keeps npo.
		switch (group_item) {
		case 1:
			key = "dnpo";
			break;
		case 2:
			key = "vnpo";
			break;
		case 3:
			key = "tnpo";
			break;
		case 4:
			key = "ynpo";
			break;
		default:
			break;
		}
		// This local startIndex shadows the field, so k1 is always 0 here. g1 is page_num*2, which
		// is 20 by default, and pid falls back to an empty string when no reply target is set.
		int  startIndex = 0;
		log.d("sendComment ----------> url = "+cmtUrl+" , _id = "+_id+", groupId= "+groupId);
		XMLRequestBodyers.CommentXml cXml = new XMLRequestBodyers.CommentXml(getApplication(), groupId);
		cXml.tel = phone_number;
		cXml.key = key;
		cXml._id = _id;
		cXml.k1 = startIndex;
		cXml.mo = mo;
		cXml.uid = loginData.uid;
		cXml.pid = Tools.isEmpty(pid) ? "" : pid;
		cXml.g1 = page_num*2;
		cXml.comment = comment;
		cXml.tp = groupType;

		//发送评论
		int type = getCMTType();
		// This path passes false to upload, while the picture and voice paths pass true.
		if(sendcol == null){
			sendcol = new XmlProtocol(HandlerFactory.creator(type, this), cmtUrl, cXml.toSendCommentXml().getBytes(), getSendCMTCallBack(),this);
		}else{
			sendcol.reset(HandlerFactory.creator(type, this), cmtUrl, cXml.toSendCommentXml().getBytes());
		}
		sendcol.upload(false);
		tempcol = sendcol;
		try {
			((GroupsAppliction)getApplication()).addTask(sendcol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**发送评论2
	 * @param comment 评论的内容
	 */
	protected void sendComment2(String comment) {
		String key = "npo";
		switch (group_item) {
		case 1:
			key = "dnpo";
			break;
		case 2:
			key = "vnpo";
			break;
		case 3:
			key = "tnpo";
			break;
		case 4:
			key = "ynpo";
			break;
		default:
			break;
		}
		// Key selection mirrors sendComment. The bitmap is compressed to JPEG at quality 100 and
		// attached as one form file named by picName under the field "pic"; a null bitmap sends an
		// empty file array.
		int  startIndex = 0;
		HFormFile[] files = new HFormFile[1];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if(mBitmap == null){
			files = new HFormFile[0];
		}else{
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			files[0] = new HFormFile(picName, baos.toByteArray(), "pic",  "image/jpg");
		}
		XMLRequestBodyers.CommentPicXml cXml = new XMLRequestBodyers.CommentPicXml(getApplication(), files);
		cXml.tel = phone_number;
		cXml.key = key;
		cXml._id = _id;
		cXml.k1 = startIndex;
		cXml.g1 = page_num*2;
		cXml.mo = mo;
		cXml.pid = Tools.isEmpty(pid) ? "" : pid;
		cXml.comment = comment;
		cXml.groupId = groupId;
		cXml.type = String.valueOf(groupType);
		
		// sendcol is shared with sendComment, so whichever send runs first creates it and later
		// sends reset it.
		int type = getCMTType();
		if(sendcol == null){
			sendcol = new XmlProtocol(HandlerFactory.creator(type, this), cmtUrl, cXml.toXMLByte(), getSendCMTCallBack2(),this);
		}else{
			sendcol.reset(HandlerFactory.creator(type, this), cmtUrl, cXml.toXMLByte());
		}
		sendcol.upload(true);
		tempcol = sendcol;
		try {
			((GroupsAppliction)getApplication()).addTask(sendcol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	protected abstract int getCMTType();
	
	private void onLoading() {
	}

	private void onLoadingOver() {
	}
	
	/**
	 * showDialog must come first, because the DLG_SPEECH case of onCreateDialog is where
	 * recordBtn, count_time and soundV are found, and setVisible and initCountTimer use them.
	 */
	private void startSpeed() {
		showDialog(DLG_SPEECH);
		setVisible(R.id.recordBtn);
		initCountTimer();
		recordBtn.setText(R.string.record_start);
	}
	
	//初始化倒计时界面
	protected void initCountTimer() {
		// Resets the countdown to 60 seconds, so maxSecond is "/60S" and the label reads "60/60S";
		// the level meter returns to 0.
		isCountTimer = false; 
		isOverTime = false;
		second = 60;
		maxSecond = "/" +second + "S";
		count_time.setText(second+maxSecond);
		soundV.setIndex(0);
	}

	
		
	//录制完毕，开始发录音留言
	private void recordDeal() {
		// isSended is set first so that a later onUp or timer tick does not send the same
		// recording again. If no storage is mounted, only a toast is shown; sending is also
		// skipped while isTel is set.
		isSended =true; 
		isCountTimer = false;   //录制结束
		mVibrator.cancel(); //录制结束
		if (!Hutils.isHasMounted()) {
			Toast.makeText(instance, getString(R.string.sdcard_exception), 0).show();
		}else{
			setVisible(R.id.recordBtn);
			recordBtn.setText(R.string.record_start);
			if(!isTel){ //没有接电话取录音
				mRecorder.recorderOver();
				sendAudioComment(recordFPath);
			}
		}
	}
	
	
	/**
	 * Shows only the button whose id is passed and hides the other two.
	 */
	public void setVisible(int id){
		recordBtn.setVisibility(id == R.id.recordBtn?View.VISIBLE:View.GONE);
		sendingBtn.setVisibility(id == R.id.sendingBtn?View.VISIBLE:View.GONE);
		reUploadBtn.setVisibility(id == R.id.reUploadBtn?View.VISIBLE:View.GONE);
	}
	
	
	@Override
		protected Dialog onCreateDialog(int id) {
			Dialog buildGLD = null;
			switch (id) {
			// Id 0 is the loading spinner, which the btn_comment click opens.
			case 0:
				buildGLD = dialogUtils.showProgress(R.string.loading2);
				this.buildGLD = buildGLD;
				break;
			// Id 1 offers to resend the last recording. Confirm uploads recordFPath again, while
			// cancel or back deletes that file.
			case 1:
				buildGLD = new AlertDialog.Builder(this)
						.setTitle(R.string.send_failure)
						.setMessage(R.string.try_again)
						.setNeutralButton(R.string.confirm,
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										BaseCommentACT.this.buildGLD.dismiss();
										sendAudioComment(recordFPath);
									}
								})
						.setNegativeButton(R.string.cancel,
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										BaseCommentACT.this.buildGLD.dismiss();
										groupUtil.delete(recordFPath);
									}
								}).setOnCancelListener(new DialogInterface.OnCancelListener(){

						@Override
						public void onCancel(DialogInterface dialog) {
							BaseCommentACT.this.buildGLD.dismiss();
							groupUtil.delete(recordFPath);
						}
					}).create();
				this.buildGLD = buildGLD;
				break;
			// Sizes the voice dialog to 85% of the screen width and 60% of its height. Example: a
			// 720 by 1280 screen gives 612 by 768.
			case DLG_SPEECH:
				DisplayMetrics dm = new DisplayMetrics();       
				getWindowManager().getDefaultDisplay().getMetrics(dm);
		        //初始化界面
			    speechDLG = null;
		        speechDLG = new Dialog(this,R.style.speechDialog);
		        
		        common = inflater.inflate(R.layout.speech_dlg, null); 
		        count_time = (TextView) common.findViewById(R.id.count_time);
		        soundV =  (SoundView) common.findViewById(R.id.soundV);
			    recordBtn = (LongPressButton) common.findViewById(R.id.recordBtn);
			    sendingBtn = (TextView) common.findViewById(R.id.sendingBtn);
			    reUploadBtn = (TextView) common.findViewById(R.id.reUploadBtn);
				recordBtn.setOnClickListener(clickListener);
				recordBtn.setRepeatListener(new MyRepeatListener(), 300L);
				reUploadBtn.setOnClickListener(clickListener);
				speechDLG.setContentView(common);
				speechDLG.setCancelable(true);
				speechDLG.setOnCancelListener(cancelDialog);
				Window mWindow = speechDLG.getWindow(); 
				WindowManager.LayoutParams lp = mWindow.getAttributes();
				lp.width = (int) (dm.widthPixels*0.85); //宽度为屏幕的85%
			    lp.height = (int) (dm.heightPixels*0.6); //高度为屏幕的60%
			    speechDLG.onWindowAttributesChanged(lp);
			    // While isUploading is set, every key is consumed with a toast, so back cannot
			    // close the dialog during an upload.
			    speechDLG.setOnKeyListener(new DialogInterface.OnKeyListener(){

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
						if(isUploading){
							Toast.makeText(instance,R.string.uploading, Toast.LENGTH_SHORT).show();
							return true;
						}else{
							return false;
						}
					}});
				return speechDLG;
			default:
				buildGLD = super.onCreateDialog(id);
				break;
			}
			return buildGLD;
		}
	
	
	/**
	 * Drives recording from the long-press button, which is registered with a 300 ms repeat
	 * interval.
	 */
	private class MyRepeatListener implements LongPressListener {

		@Override
		public void onPress() {
			if(!Hutils.isHasMounted()){
				Toast.makeText(instance, getString(R.string.sdcard_exception), 0).show();
			}else{
				recordBtn.setText(R.string.record_end);
				// The vibration pattern repeats from index 1, so it runs until mVibrator.cancel in
				// recordDeal or onCancel.
				mVibrator.vibrate(new long[] { 100, 80 }, 1);
						try {
							// Pending ticks are removed before the countdown restarts, so an old
							// timer never runs alongside the new one. If the recorder fails to
							// start, it is stopped and started once more.
							mCountTimerHandler.removeMessages(0);
							initCountTimer();
							isTel = false;
							isCountTimer = true;
							isSended = false;
							mCountTimerHandler.sendEmptyMessage(0);
							recordFPath = mRecorder.recorderStart(null, lisMaxAmp);
						} catch (Exception e) {
							try {
								mRecorder.recorderOver();
								recordFPath = mRecorder.recorderStart(null,  lisMaxAmp);
							} catch (Exception e2) {
								log.e("recorderStart Failure:" + e2.getMessage());
							}
						}
			}
		}
		
		@Override
		public void onUp() {
			// Releasing the button sends the recording unless the countdown already sent it at
			// zero.
			if(!isSended){
				recordDeal();
			}
		}
		
		@Override
		public void onCancel(){
			// Discards the clip through delRecorder and returns the dialog to its start state.
			mVibrator.cancel();
			setVisible(R.id.recordBtn);
			recordBtn.setText(R.string.record_start);
			initCountTimer();
			mRecorder.delRecorder(recordFPath);
		}
		
		@Override
		public boolean isLocked(){
			return isLocked;
		}
		
		@Override
		public boolean isOverTime(){
			return isOverTime;
		}
	}
	
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.cut_img:
				Util.updateFuncStatistics(instance, "_image", loginData.uid);
				delImgACT();
				break;
			// Camera capture returns with request code 10. The target file is read from groupUtil
			// right after the capture starts so onActivityResult can find the photo.
			case R.id.btn_camera:
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					groupUtil.startImageCapture(10, false);
					mCurrentPhotoFile = groupUtil.mCurrentPhotoFile;
				}else{
					Toast.makeText(instance, getString(R.string.sdcard_exception), Toast.LENGTH_LONG).show();
				}
				break;
			// A gallery pick returns with request code 12.
			case R.id.btn_folder:
				Util.updateFuncStatistics(instance, "_image", loginData.uid);
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, 12);
				break;
			// Switches between the keyboard and the emoticon panel: opening the panel hides the
			// keyboard, and closing it forces the keyboard back.
			case R.id.btn_biaoqing:
				if(isEmotionsDispaly){
					if(!imm.isActive())
						imm.showSoftInput(comment, InputMethodManager.SHOW_FORCED);
					face_layout.setVisibility(View.GONE);
					isEmotionsDispaly = false;
				}else{
					if(imm.isActive())
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.SHOW_FORCED);
					face_layout.setVisibility(View.VISIBLE);
					isEmotionsDispaly = true;
				}
				break;
			case R.id.btn_comment:
				showDialog(0);
				break;
			case R.id.btn_left:
				finish();
				break;
			// Tapping the input box closes the emoticon panel when the input method is active.
			case R.id.content:
				if(imm.isActive()){
					face_layout.setVisibility(View.GONE);
					isEmotionsDispaly = false;
				}
				break;
			case R.id.more_function: //更多
				isShow = !isShow;
				bottom.setVisibility(isShow?View.VISIBLE:View.GONE);
				more2.setBackgroundResource(isShow?R.drawable.btn_down:R.drawable.btn_up);
				break;
			case R.id.sent: //发送
				doClickComment();
				break;
			// Playback from this screen or from the adapter is stopped before recording starts.
			case R.id.btn_voic: //开始录音
				if (mediaPlayer!=null && isPlaying) {
					mediaPlayer.stop();
				}
				if(commentAdapter!=null && commentAdapter.isPlaying){
					commentAdapter.stopVoice();
				}
				Util.updateFuncStatistics(BaseCommentACT.this, "voice", loginData.uid);
					startSpeed();
				break;
			default:
				break;
			}
		}
	};
	
	private MyMediaRecorder.LisMaxAmp lisMaxAmp = new MyMediaRecorder.LisMaxAmp() {
		
		@Override
		public void setMaxAmp(int maxAmp) {
			// Turns the recorder amplitude into a meter level by integer division by 4500.
			// Example: 9000 gives 2 and 4499 gives 0.
			soundV.setIndex(maxAmp/4500);
		}
	};

	/**
	 * Dialog 103 has no case in this class and falls through to the superclass. preSendAudioCMT
	 * runs before the body is built, and startIndex is zeroed because getPostAac reads it as k1.
	 */
	protected void sendAudioComment(String path) {
		showDialog(103);
		preSendAudioCMT();
		startIndex = 0;
		if(sendAudiocol == null){
			sendAudiocol = new XmlProtocol(HandlerFactory.creator(getCMTType(), this), cmtUrl, getPostAac(path), getSendCMTCallBack3(),this);
		}else{
			sendAudiocol.reset(HandlerFactory.creator(getCMTType(), this), cmtUrl, getPostAac(path));
		}
		sendAudiocol.upload(true);
		tempcol = sendAudiocol;
		try {
			((GroupsAppliction)getApplication()).addTask(sendAudiocol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected abstract void preSendAudioCMT();
	 
	/**发送评论的CallBack*/
	protected abstract HDefaultDialog getSendCMTCallBack();
	protected abstract HDefaultDialog getSendCMTCallBack2();
	protected abstract HDefaultDialog getSendCMTCallBack3();
	
	/**点击评论的对话框：删除评论*/
	protected abstract HDefaultDialog getDelCMTCallBack();
	
	/**
	 * Builds the voice upload body, with the key chosen as in sendComment and g1 taken from
	 * pageSize. v1 is the duration measured from recordFPath, which every caller shown also passes
	 * as sPath.
	 */
	private byte[] getPostAac(String sPath) {
		String key = "npo";
		switch (group_item) {
		case 1:
			key = "dnpo";
			break;
		case 2:
			key = "vnpo";
			break;
		case 3:
			key = "tnpo";
			break;
		case 4:
			key = "ynpo";
			break;
		default:
			break;
		}
		XMLRequestBodyers.PostAACXML aacxml = new XMLRequestBodyers.PostAACXML(getApplication(), sPath, groupId);
		aacxml.key = key;
		aacxml.uid = loginData.uid;
		aacxml.pid = Tools.isEmpty(pid) ? "" : pid;
		aacxml._id = _id;
		aacxml.k1 = startIndex;
		aacxml.g1 = pageSize;
		aacxml.type = String.valueOf(groupType);
		MyMediaPlayer client=new MyMediaPlayer();
		aacxml.v1 = new StringBuilder().append(client.getDuration(recordFPath)).toString();
		return  aacxml.toXMLByte();
	}
	
	private DialogInterface.OnCancelListener cancelDialog = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling the voice dialog only dismisses it.
			speechDLG.dismiss();
		}
	};
	
	/**
	 * Ticks once a second while isCountTimer is set, showing the remaining seconds and then
	 * counting down. At 0 it marks overtime and sends through recordDeal, which clears
	 * isCountTimer, so the next tick finds second at -1 and stops. Starting from 60, the label
	 * shows 61 values, 60 down to 0.
	 */
	Handler mCountTimerHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isCountTimer && second >= 0) {
				count_time.setText(second+maxSecond);
				if(second==0){
					isOverTime = true;
					recordDeal();
				}
				second--;
				this.sendEmptyMessageDelayed(0, 1000);
			}
			super.handleMessage(msg);
		};
	};

	
	@Override
	protected boolean preBackPressed() {
			return preBack;
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		log.d("onActivityResult requestCode:"+requestCode+", resultCode:"+resultCode);
		final Hutils utils = new Hutils(instance);
		action_doing = false;
		/**起始方向*/
		int degree  = 0;
		switch (requestCode) {
		// For a camera photo, the bitmap is decoded from the captured file, rotated by the degree
		// read from it, previewed and written to sIconPath.
		case 10:
			sIconPath = "/sdcard/DCIM/.Camera/test.jpg";
			try {
				Uri u = Uri.parse(mCurrentPhotoFile.getAbsolutePath());
				degree = utils.getDegree(u.toString());
				if(utils.isTakeCaptureSuccess(instance, u)) {
					mBitmap = utils.getBitmapFromUriByOption(instance, u);
					mBitmap = utils.getBitmapFromDegree(mBitmap, degree);
					if(mBitmap !=null){
						cut_img.setVisibility(View.VISIBLE);
						cut_img.setImageBitmap(getScaleBitmap(mBitmap));
						sharePic();
						GroupUtil.writeBitmap(mBitmap, new File(sIconPath));
					}
				}else {
					return;
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			break;
		// Request 11 takes the bitmap from the "data" extra, writes it to the file and decodes it
		// back; the preview uses the original extra.
		case 11:
			final File tempIcon = new File("/sdcard/DCIM/.Camera/test.jpg");
			if (data != null) {
				final Bundle extras = data.getExtras();
				if (extras != null) {
					final Bitmap photo = extras.getParcelable("data");
					if (photo != null) {
						GroupUtil.writeBitmap(photo, tempIcon);
						mBitmap = BitmapFactory.decodeFile("/sdcard/DCIM/.Camera/test.jpg");
						if(mBitmap !=null){
							cut_img.setVisibility(View.VISIBLE);
							cut_img.setImageBitmap(getScaleBitmap(photo));
							sharePic();
						}
						sIconPath = "/sdcard/DCIM/.Camera/test.jpg";
					}else {
						return;
					}
				}else {
					return;
				}
			}else {
				return;
			}
			break;
		// For a gallery pick, the chosen URI is decoded, previewed and saved to sIconPath.
		case 12:
			if (data != null) {
			try {
				sIconPath = "/sdcard/DCIM/.Camera/test.jpg";
				mBitmap = utils.getBitmapFromUriByOption(instance, data.getData());
				if(mBitmap !=null){
					cut_img.setVisibility(View.VISIBLE);
					cut_img.setImageBitmap(getScaleBitmap(mBitmap));
					sharePic();
					GroupUtil.writeBitmap(mBitmap, new File(sIconPath));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			}else {
				return;
			}
			break;
		// Request 15 takes the "data" extra and hands it to dealBitmap to save and preview.
		case 15:
			if (data != null) {
				final Bundle extras = data.getExtras();
				sIconPath = "/sdcard/DCIM/.Camera/test.jpg";
				if (extras != null) {
					mBitmap = ((Bitmap) extras.getParcelable("data"));
					dealBitmap();
				}
			}else {
				return;
			}
			break;
		default:
			break;
		}
		// Result 0, the platform's RESULT_CANCELED value, and result 13 refresh the preview of any
		// bitmap already held. Result 14 deletes the saved file, hides the preview, drops mBitmap
		// and removes the share_pic2 text.
		switch (resultCode) {
		case 0:
			if(mBitmap !=null){
				cut_img.setVisibility(View.VISIBLE);
				cut_img.setImageBitmap(getScaleBitmap(mBitmap));
				sharePic();
			}
			break;
		case 13:
			if(mBitmap !=null){
				cut_img.setVisibility(View.VISIBLE);
				cut_img.setImageBitmap(getScaleBitmap(mBitmap));
				sharePic();
			}
			break;
		case 14:  //删除图片
			File tempIcon = new File("/sdcard/DCIM/.Camera/test.jpg");
			tempIcon.delete();
			cut_img.setVisibility(View.GONE);
			mBitmap  = null;
			removeContent();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Clears the box only when it still holds exactly the share_pic2 text, so text the user typed
	 * is kept.
	 */
	private void removeContent() {
		if(getString(R.string.share_pic2).equals(comment.getText().toString())){
			comment.setText("");
		}
	}

	/**
	 * Writes mBitmap as a JPEG at quality 100 to sIconPath, closing the stream in finally even
	 * when writing fails, and then previews it.
	 */
	private void dealBitmap() {
		log.d("mBitmap:"+mBitmap);
		if(mBitmap == null){
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(sIconPath));
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				Tools.closeStream(out);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(mBitmap !=null){
			cut_img.setVisibility(View.VISIBLE);
			cut_img.setImageBitmap(getScaleBitmap(mBitmap));
			sharePic();
		}
	}



	/**
	 * Putting the share_pic2 text into an empty box lets a picture-only post pass the empty check
	 * in doClickComment.
	 */
	private void sharePic() {
		if(Tools.isEmpty(comment.getText().toString())){  
			comment.setText(R.string.share_pic2);
		}
	}

	
	/**
	 * Renames test0.jpg to test.jpg in the hidden folder, or to test2.jpg in the Camera folder
	 * when type is 2. If test0.jpg still exists after the rename, type 2 moves it to a random UUID
	 * name and any other type deletes it.
	 */
	private void copyTempFile(int type) {
		String dest = "test.jpg";
		if(type == 2){
			dest = "test2.jpg";
			File temp0 = new File("/sdcard/DCIM/Camera/test0.jpg");
			temp0.renameTo(new File("/sdcard/DCIM/Camera/"+dest));
			if(temp0.exists()){
				String newName = UUID.randomUUID().toString();
				temp0.renameTo(new File("/sdcard/DCIM/Camera" + File.separator + newName + ".jpg"));
			}
		}else{
			File temp0 = new File("/sdcard/DCIM/.Camera/test0.jpg");
			temp0.renameTo(new File("/sdcard/DCIM/.Camera/"+dest));
			File temp01 = new File("/sdcard/DCIM/.Camera/test0.jpg");
			if(temp01.exists()){
				temp01.delete();
			}
		}
	}

	/**
	 * Scales the picture to the size of the camera_w drawable, which sets the preview size.
	 */
	private Bitmap getScaleBitmap(Bitmap map) {
		if(util == null){
			util = new Hutils(this);
		}
		cut_img.setVisibility(View.VISIBLE);
		Bitmap bm = BitmapFactory.decodeResource(getResources(),  R.drawable.camera_w);
		return util.resizeImage(map,bm.getWidth(), bm.getHeight());
	}
	
	
	/**
	 * Marks the current emoticon page in the row of dots. Every child of face_quanquan is cast to
	 * ImageView, and the dot whose index equals mCurScreen turns yellow.
	 */
	@Override
	public void drawScroll(int width, int currX, int mCurScreen) {
		int childCount = face_quanquan.getChildCount();
		for(int i=0; i< childCount; i++){
			ImageView childView = (ImageView) face_quanquan.getChildAt(i);
			if(mCurScreen == i){
				childView.setImageResource(R.drawable.bg_yellow_point);
			}else{
				childView.setImageResource(R.drawable.bg_white_point);
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // With the emoticon panel open, back only closes the panel and returns before
	    // super.onKeyDown; otherwise exitEditTip runs first.
	    if (keyCode == KeyEvent.KEYCODE_BACK){
	    	//表情面板在，隐藏读面板
	    	if(isEmotionsDispaly){
				face_layout.setVisibility(View.GONE);
				isEmotionsDispaly = false;
				return false;
			}
	    	exitEditTip();
	    }
	    return super.onKeyDown(keyCode, event);
    }

	/**输入框内容提示框*/
	protected void exitEditTip() {
		// Closes at once when there is neither text nor a picture. Otherwise it asks through
		// dialogUtils with request code 100 and callBack, whose negative button finishes the
		// activity.
		if(Tools.isEmpty(comment.getText().toString()) && mBitmap == null){
			finish();
		}else{
			dialogUtils.showAlertDialog(R.string.tip, R.string.comment_nosend, R.string.edit_go, R.string.edit_exit, null, callBack, 100, true);
		}
		
	}
	
}
