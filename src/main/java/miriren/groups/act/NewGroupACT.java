/*
 * Runs the screen for creating a group: the user types or picks a name, may attach a photo from
 * the camera or a local image grid, and may choose members in ContactsACT. Confirming validates
 * the name and sends a create request through xmlProtocol, with the photo bytes attached when
 * present. GroupListDialog reads the reply; on success getGroupList fetches the group list,
 * GroupDialog then runs loging, and that ends in goNext opening GroupMainACT and finishing this
 * screen. The fields uri, degrees and files carry the chosen photo from onActivityResult into
 * newGroup4One, while selectContacts carries the members between the picker, the label and the
 * request.
 */
package miriren.groups.act;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.CacheHelper;
import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.adapter.GalleryAdapter;
import miriren.groups.parser.GroupEXAData;
import miriren.groups.parser.GroupListData;
import miriren.groups.parser.GroupMainData;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.GroupContactsPOJO;
import miriren.groups.po.HFormFile;
import miriren.groups.ui.CircularImage;
import miriren.groups.util.Constants;
import miriren.groups.util.DialogUtils;
import miriren.groups.util.HDDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.ImgProccess;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.SettingHelper;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewGroupACT extends BaseACT{
	private MOnClickListener buttonListener;	
	private View select_friend;
	protected InputMethodManager imm;
	private Dialog dialog;
	/**
	 * Set from the launching intent; when true, opening the member picker also closes this screen.
	 */
	private boolean speedstart = false;
	private final int RESULT_PICTURE = 1;
	/**
	 * Rotation in degrees applied to the chosen photo, both for the preview in setPhoto and when
	 * newGroup4One reads its bytes for upload.
	 */
	private float degrees = 0;
	private Hutils hutils;
	/**
	 * Holds the single photo part once newGroup4One has read bytes for uri; while it is null the
	 * request body is the plain XML string.
	 */
	private HFormFile[] files;
	private Uri uri;
	private EditText textView;
	/**
	 * Suggested names; after initView it holds the questions string array, which updateS uses to
	 * tell a suggested name from a typed one.
	 */
	private List<String> list;
	private TextView niTV;
	private String gname;
	private TextView text_1_1;
	private TextView text_1_2;
	private TextView text_1_3;
	private TextView text_2_1;
	private TextView text_2_2;
	private TextView text_3_1;
	private TextView text_3_2;
	private TextView text_3_3;
	private TextView text_4_1;
	private TextView text_4_2;
	private ImageView bq_right_btn;
	private ImageView bq_left_btn;
	private Gallery gallery;
	private ImageView photo_camaro;
	private String did;
	private int flagNewGroup;
	private Handler handler = new Handler();
	/**
	 * Create request, built on the first confirm and reset on later ones; its cancel flag lets the
	 * reply callbacks ignore answers after the user backs out.
	 */
	XmlProtocol xmlProtocol;
	/**
	 * Passed to ReadySkip and replaced by what refGroupsInfo returns, so the next group-list fetch
	 * receives the previous protocol object.
	 */
	XmlProtocol groupCol;
	private String groupId;
	/**
	 * Members for the new group; it starts with any contacts handed in by the caller and is
	 * replaced by the picker's result.
	 */
	private ArrayList<GroupContactsPOJO> selectContacts;

	/**
	 * Contacts handed in by the launching intent; onActivityResult adds them back to any picker
	 * result that leaves them out.
	 */
	private ArrayList<GroupContactsPOJO> findfriendData;

	private GalleryAdapter ga;

	private String text;

	private CircularImage bq_photo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectContacts = new ArrayList<GroupContactsPOJO>();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		hutils = new Hutils(this);

		// Must run before initView, because initView builds the member label from selectContacts,
		// which this call fills.
		initGetIntentInfo();
		
		initView();
	}

	/**
	 * 获取上一个Act传来的参数
	 */
	private void initGetIntentInfo() {
		speedstart = this.getIntent().getBooleanExtra("speedstart", false);
		flagNewGroup =this.getIntent().getIntExtra("flagNewGroup", -1);
		did =this.getIntent().getStringExtra("did");
		findfriendData = this.getIntent().getParcelableArrayListExtra("findfriendData");
		// Without this extra the list stays empty and the label shows the select-members prompt.
		if (findfriendData != null) {	
			selectContacts.addAll(findfriendData);
		}
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		buttonListener = new MOnClickListener();

		// 表情设置
		gallery = (Gallery) findViewById(R.id.gg);
		ga = new GalleryAdapter(NewGroupACT.this, gallery);
		gallery.setAdapter(ga);
		// Starts at position 1, the lowest position the selection listener below allows.
		gallery.setSelection(1);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Keeps the selection within positions 1 to 4: selecting 5 snaps back to 4, and
				// selecting 0 snaps to 1.
				if(arg2>4){
					gallery.setSelection(4);
				}
				if(arg2<1){
					gallery.setSelection(1);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter item is an Integer, so setText(int) treats it as a string resource
				// id and fills the name field with that string.
				int star = (Integer) ga.getItem(position);
				textView.setText( star);
			}
		});
		bq_right_btn = (ImageView) findViewById(R.id.bq_right_btn);
		bq_left_btn = (ImageView) findViewById(R.id.bq_left_btn);
		photo_camaro = (ImageView) findViewById(R.id.photo_camaro);
		bq_photo= (CircularImage) findViewById(R.id.bq_photo);
		bq_photo.IsDrawCircular(true);
		photo_camaro.setOnClickListener(buttonListener);
		select_friend = (View) this.findViewById(R.id.select_friend);
		select_friend.setOnClickListener(buttonListener);
		bq_right_btn.setOnClickListener(buttonListener);
		bq_left_btn.setOnClickListener(buttonListener);
		
		textView = (EditText) findViewById(R.id.new_group_name);
		niTV = (TextView) findViewById(R.id.ni);
		niTV.setText(getNewG(selectContacts));
		Button new_quan_ok = (Button) this.findViewById(R.id.btn_right_2);
		new_quan_ok.setBackgroundResource(R.drawable.confirm_bg);
		// Shows the keyboard for the name field 400 ms after setup instead of immediately.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				imm.showSoftInput(textView, 0);
			}
		}, 400);
		((TextView) this.findViewById(R.id.title))
				.setText(R.string.group_new_logo_text);
		new_quan_ok.setOnClickListener(buttonListener);
		this.findViewById(R.id.btn_left).setOnClickListener(buttonListener);
		text_1_1 = (TextView) findViewById(R.id.text_1_1);
		text_1_2 = (TextView) findViewById(R.id.text_1_2);
		text_1_3 = (TextView) findViewById(R.id.text_1_3);
		text_2_1 = (TextView) findViewById(R.id.text_2_1);
		text_2_2 = (TextView) findViewById(R.id.text_2_2);
		text_3_1 = (TextView) findViewById(R.id.text_3_1);
		text_3_2 = (TextView) findViewById(R.id.text_3_2);
		text_3_3 = (TextView) findViewById(R.id.text_3_3);
		text_4_1 = (TextView) findViewById(R.id.text_4_1);
		text_4_2 = (TextView) findViewById(R.id.text_4_2);
		// initTextInfo first sets list from the server suggestions to fill the labels; the next
		// line then replaces list with the questions array.
		initTextInfo();
		list = Arrays.asList(getResources().getStringArray(R.array.questions));
	}

	private void initTextInfo() {
		try {
			GroupEXAData groupEXAData = dataCreator.getGroupEXAData();
			list = groupEXAData.list;
			// Each entry of list goes to the label at the same index; any exception, such as
			// missing data, is caught and printed, and labels not yet reached keep their layout
			// text.
			TextView[] views = new TextView[] {text_1_1,text_1_2,text_1_3,text_2_1,text_2_2,text_3_1,text_3_2,text_3_3,text_4_1,text_4_2};
			for (int i = 0; i < list.size(); i++) {
				views[i].setText(list.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An exact match for an entry of list is recorded as recommend_groupname; any other name is
	 * recorded as self_groupname.
	 */
	private void updateS(String text) {
		if (list.indexOf(text) >= 0) {
			Util.updateStatistics(this,"recommend_groupname");
		} else {
			Util.updateStatistics(this,"self_groupname");
		}
	}

	/** 显示选择头像来源的对话框 */
	private void initStartDialog() {
		// Builds a new chooser only when none is showing, so repeated taps on the camera icon do
		// not stack dialogs.
		if (dialog == null || !dialog.isShowing()) {
			final String[] items = new String[] {
					getString(R.string.camare),
					getString(R.string.local),
					getString(R.string.cancel)
			};
			Context dialogContext = new ContextThemeWrapper(this,
					android.R.style.Theme_Light);
			// Flag 1 passed here is the case callBack checks; item 0 is the camera, 1 the local
			// grid and 2 cancel.
			dialog = dialogUtils.showChoiceAlertDialog(R.string.setup_photo,
					dialogContext, items, callBack,1);
		}
	}

	// 选择图片的回调函数
	DialogUtils.DialogCallBack callBack = new DialogUtils.DialogCallBack() {
		@Override
		public void doPositiveClick(DialogInterface dialog, int which,
				int flag) {
			switch (flag) {
			case 1:
				// Nothing happens without an SD card, and choosing cancel (index 2) matches no
				// case either.
				Boolean isExistCard = hutils.isHasSDCard(NewGroupACT.this);// 判断有无SD卡
				if (isExistCard) {
					switch (which) {
					case 0:
						Util.updateFuncStatistics(NewGroupACT.this,"take_photo",loginData.uid);
						// Request codes 10 and 11 route the result to the camera and grid branches
						// in onActivityResult.
						hutils.startImageCapture(NewGroupACT.this, 10);
						break;
					case 1:
						Util.updateFuncStatistics(NewGroupACT.this,"head_icon",loginData.uid);
						startActivityForResult(hutils.openFileImageGridACT(), 11);
						break;
					}
				}
			}
		}

		@Override
		public void doNegativeClick(DialogInterface dialog, int which,
				int flag) {
		}
	};

	private void getGroupList() {
		XMLRequestBodyers.GroupXML getGroupInfoXML = new XMLRequestBodyers.GroupXML(getApplication(), loginData.em);
		getGroupInfoXML.key = "glst";
		getGroupInfoXML.g1 = 1000;
		// us is 1 only when the user's address-book upload setting is on, otherwise 0.
		getGroupInfoXML.us = SettingHelper.TipUploadAddressBookIsOn(instance,
				loginData.uid) ? 1 : 0;
		// 得到 接口信息（组名，头像uid）
		ReadySkip readySkip = new ReadySkip(
				new GroupDialog(), getGroupInfoXML, groupCol, (GroupsAppliction)getApplication());
		// The reply is handled by GroupDialog, which continues the flow after the group has been
		// created.
		groupCol = readySkip.refGroupsInfo();
	}

	/**
	 * 单人或多人新建组，访问此方法
	 * 
	 * @param groupName
	 *            组名
	 * @param members
	 *            组成员信息
	 */
	private void newGroup4One(String groupName, ArrayList<GroupContactsPOJO> members) {
		// Shows the progress dialog first; later outcomes either dismiss it here or leave that to
		// the reply callbacks.
		showDialog(1);
		if(uri!=null){
			try {
				// Bytes are read with the same rotation used for the preview; an IOException is
				// printed and the request still goes ahead.
				byte[] mContent = hutils.getBytesFromUriForPhoto(instance, uri,degrees);
				if(mContent!=null){
					files = new HFormFile[1];
					files[0] = new HFormFile("photo_temp.jpg", mContent, "pic","image/jpg");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Any space in the name rejects it before sending, even after Util.checkName has passed in
		// the click handler.
		if(!groupName.contains(" ")){
			int nogroup = 0;
			// Counts members whose adf is "1" and shows the count ahead of the
			// group_new_checking_member1 text; those members are still sent.
			for (int i = 0; i < members.size(); i++) {
				if (Tools.stringEquals(members.get(i).adf, "1")) {
					nogroup++;
				} 
			}
			if (nogroup > 0) {
				showToast(nogroup + getString(R.string.group_new_checking_member1));
			}
			GroupsAppliction appliction = (GroupsAppliction) getApplication();
			XMLRequestBodyers.GetNewGroup4OneXML newGroup4OneXML = new XMLRequestBodyers.GetNewGroup4OneXML(
					getApplication(), groupName, members,files);
			
			// The did from the launching intent is added only when one was given.
			if(did!=null){
				newGroup4OneXML.did=did;
			}
			// With a photo, the body comes from toXMLByte and upload mode is switched on below;
			// otherwise it is the bytes of the plain XML string.
			if (xmlProtocol == null) {
				xmlProtocol = new XmlProtocol(
						HandlerFactory.creator(
								54, appliction),
						loginData.getUrl_user(),files==null?newGroup4OneXML.toXml().getBytes():newGroup4OneXML.toXMLByte()
						, new GroupListDialog(), appliction);
			} else {
				xmlProtocol.reset(HandlerFactory.creator(
								54, appliction),
						loginData.getUrl_user(),files==null?newGroup4OneXML.toXml().getBytes():newGroup4OneXML.toXMLByte()
								);
			}
			if(files!=null){
				xmlProtocol.upload(true);
			}
			// Caching is turned off for this request before it is queued on the application.
			xmlProtocol.setCache(null);
			appliction.addTask(xmlProtocol.asTask(), 1);
		}else{
			myDismissDialog(1);
			showToast(R.string.groupname_noright);
		}
		
	}
	/** 登录，并获取缓存 */
	private void loging() {
		// The after-login task decides whether to open the new group, show a network error, or
		// send the user back to login.
		showDialog(0);
		GroupsAppliction.IafterLogin afterLogin = new GroupsAppliction.IafterLogin() {
			@Override
			public void onSucceed() {
				myDismissDialog(0);
				// Uses the groupId saved by GroupListDialog.hit from the create reply.
				go(NewGroupACT.this.groupId);
			}

			@Override
			public void onError() {
				myDismissDialog(0);
				Toast.makeText(NewGroupACT.this.instance, R.string.net_exception,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFall() {
				myDismissDialog(0);
				goLogin();
				Toast.makeText(NewGroupACT.this.instance, R.string.net_exception,
						Toast.LENGTH_SHORT).show();
			}

		};
		((GroupsAppliction) getApplication()).addAfterLoginTask(afterLogin);
	}
	
	private void go(String group_id) {
		GroupMainData gmdata;
		// Falls back to an empty GroupMainData when loading fails, tags it with the new id, and
		// asks whether a cached copy exists under that group's cache path; the answer becomes
		// read_cache.
		try {
			gmdata = dataCreator.getGroupMainData();
		} catch (Exception e) {
			e.printStackTrace();
			gmdata = new GroupMainData();
		}
		gmdata.group_id = group_id; 
		boolean useCache = CacheHelper.useObjCache(HandlerFactory.creator(
				52, getApplication()), "/data/data/miriren.groups/cache/groupmain/" + group_id);
		goNext(useCache);
	}
	private void goNext(boolean useCache) {
		Intent intent = new Intent(instance,GroupMainACT.class);
		// groupId and gname come from the create reply, not from the typed text.
		intent.putExtra("groupId", groupId);
		intent.putExtra("gName", gname);
		intent.putExtra("mj", false);
		intent.putExtra("showdialog", false);
		intent.putExtra("read_cache", useCache);
		startActivity(intent);
		this.finish();
	}
	class GroupDialog extends HDDialog{

		@Override
		public void hit() {
			// Dismisses the create progress dialog before loging shows its own; if reading the
			// group list throws, loging is skipped and the user stays on this screen.
			NewGroupACT.this.myDismissDialog(1);
			try {
				GroupListData groupListData = dataCreator.getGroupListData();
				log.d("list.size:"+groupListData.list.size());
				loging();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void error() {
			NewGroupACT.this.myDismissDialog(1);
			// A failed group-list fetch closes this screen, although the group was already created
			// by then.
			finish();
		}
		
	}
	
	/**
	 * 网络访问回调 
	 * 获得新建分组的组id 和分组名字
	 */
	class GroupListDialog extends HDDialog {
		@Override
		public void error() {
			// Replies are ignored once the back key has cancelled the request, since that path
			// already dismissed the dialog.
			if (!xmlProtocol.isCancle()) {
				Toast.makeText(NewGroupACT.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				myDismissDialog(1);
			}
		}
		
		@Override
		public void hit() {
			if (!xmlProtocol.isCancle()) {
				try {
					GroupMainData groupListData = dataCreator.getNewGroupData();
					// On success both refresh flags are set, the photo is copied under the
					// returned ns name with the same rotation, and the id and name are saved
					// before the list fetch; the progress dialog stays up until GroupDialog
					// answers.
					if (groupListData.isOk()) {
						dataCreator.getFlagPOJO().newGroupFinish = true;
						dataCreator.getFlagPOJO().needRefresh = true;
						ImgProccess imgProccess = new ImgProccess();
						imgProccess.copyRename(instance, uri, groupListData.ns, degrees);
						groupId = groupListData.group_id;
						gname = groupListData.group_name;
						getGroupList();
					}else{//名字不亢当
						// A rejected name leaves the screen open and shows the server's srsh_s4
						// text as a toast.
						myDismissDialog(1);
						log.e(groupListData.srsh_s4+"----------srsh_s4");
						Toast.makeText(NewGroupACT.this, groupListData.srsh_s4, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 点击事件类 */
	class MOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.photo_camaro:
				initStartDialog();
				break;
			case R.id.bq_left_btn:
				int position1 = gallery.getSelectedItemPosition();
				System.out.println("position1------"+position1+"hlv"+gallery.getChildCount());
				// Moves the selection one step up while the position is at most the gallery's
				// child count; the selection listener still caps it at 4.
				if(position1<=gallery.getChildCount()){
					gallery.setSelection(position1+1);
				}
				break;
			case R.id.bq_right_btn:
				int position = gallery.getSelectedItemPosition();
				System.out.println("position------"+position+"hlv"+gallery.getChildCount());
				// Moves one step down but never below 1, the same floor the selection listener
				// enforces.
				if(position>=2){
					gallery.setSelection(position-1);
				}
				break;
			case R.id.select_friend:
				Intent addfriendintent = new Intent(NewGroupACT.this,ContactsACT.class);
				addfriendintent.putExtra("flag", "newGroup");
				addfriendintent.putExtra("uid", loginData.uid);
				// Current members are passed to the picker only when the list is non-empty.
				if(selectContacts!=null&&selectContacts.size()>0){
					addfriendintent.putParcelableArrayListExtra("newgroupselectcontacts", selectContacts);
				}
				startActivityForResult(addfriendintent,100);
				// With speedstart set, this screen closes right after launching the picker.
				if(speedstart){
					NewGroupACT.this.finish();
				}
				break;
			case R.id.btn_right_2:
				Util.updateFuncStatistics(NewGroupACT.this,"new_group",loginData.uid);
				String groupname = textView.getText().toString();
				Pattern p1 = Pattern.compile("^[\u4e00-\u9fa5]{1,7}$");
				Matcher m1 = p1.matcher(groupname.trim());
				Pattern p = Pattern.compile("[0-9A-Za-z]{2,14}"); 	
				Matcher m = p.matcher(groupname.trim()); 
			       

				// Empty names and names failing Util.checkName each get their own long toast; only
				// names passing both reach updateS and newGroup4One.
				if (!Tools.isEmpty(groupname)) {
					if(Util.checkName(groupname)){
							updateS(groupname);
							newGroup4One(groupname, selectContacts);
					}else{
						Toast.makeText(NewGroupACT.this,getString(R.string.group_name_error),
								Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(NewGroupACT.this,
							getString(R.string.group_name_no_null),
							Toast.LENGTH_LONG)
							.show();
					
				}
				break;
			case R.id.btn_left:
				NewGroupACT.this.finish();
				break;
			default:
				break;
			}
		}
	}
	final int DLG_LOADING = 1;//下载数据使用
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DLG_LOADING:
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setTitle(R.string.requsetting);
			// Touching outside cannot dismiss it; the back key instead cancels the running
			// request, dismisses the dialog, and returning true consumes the key.
			dialog.setCancelable(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean r = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if (xmlProtocol != null) {
						xmlProtocol.cancle();
					}
					myDismissDialog(1);
					r = true;
					break;
				}
				return r;
				}
			});
			return dialog;
		default:
			break;
		}
		// Any other id, including 0 shown by loging, is left to the base class.
		return super.onCreateDialog(id);
	}

	/**
	 * Builds the label from at most the first three members, each shown by name or, when name is
	 * null, by ni. A comma follows a member unless the next one has neither field, and a missing
	 * next member throws and is caught, so the last shown entry gets none. With four or more
	 * members the trailing comma is dropped and the total added: A,B,C,D,E gives A,B,C...(5),
	 * while A,B gives A,B. A null or empty list yields the select_group_member prompt.
	 */
	public String getNewG(ArrayList<GroupContactsPOJO> selectContactsPOJOs) {
		ArrayList<GroupContactsPOJO> als = selectContactsPOJOs;
		log.d(als+"--------po");
		if (als != null && als.size() > 0) {
			int len = als.size();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < len; i++) {
				if (i < 3) {
					if (als.get(i).name != null) {
						try {
							if (als.get(i + 1).name == null
									&& als.get(i + 1).ni == null) {
								sb.append(als.get(i).name);
							} else {
								sb.append(als.get(i).name).append(",");
							}
						} catch (Exception e) {
							sb.append(als.get(i).name);
							e.printStackTrace();
						}
						log.d(sb.toString());
					} else {
						try {
							if (als.get(i + 1).ni == null
									&& als.get(i + 1).name == null) {
								sb.append(als.get(i).ni);
							} else {
								sb.append(als.get(i).ni).append(",");
							}
						} catch (Exception e) {
							sb.append(als.get(i).ni);
						}
						log.d(sb.toString());
					}	
				} else {
					if (i == 3) {
						// Index 3 exists only with four or more members, and the loop stops here.
						sb.deleteCharAt(sb.length() - 1).append("...").append("(" + len + ")");
						break;
					}
				}
			}
			return sb.toString();
		}
		return getString(R.string.select_group_member);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Handled only when the capture succeeds; the photo is always read from the fixed capture path.
		case 10:// 照相
			if (resultCode == RESULT_OK) {
				getPhotoForTakePicture();
			}
			break;
		case 11:
			// A cancelled pick returns null data and keeps the previous photo.
			if (data != null) {
				uri = data.getData();
				getPhotoFroGrid(uri);
			}
			break;
		case 100:
			//选择联系人回来，修改listview信息
			if (requestCode == 100 && data != null) {
				// The picker's list replaces selectContacts, and each findfriendData contact whose
				// uid is absent from it is appended again, so contacts handed in at launch are
				// kept. If the extra is missing, selectContacts becomes null and the label is left
				// unchanged.
				selectContacts = data.getParcelableArrayListExtra("TContacts");
				if (selectContacts != null) {
					if (findfriendData != null) {
						int con;
						for (int j = 0; j < findfriendData.size(); j++) {
							con = 0;
							for (int i = 0; i < selectContacts.size(); i++) {
								if (Tools.stringEquals(selectContacts.get(i).uid, findfriendData.get(j).uid)) {
									con++;
								}
							}
							if (con == 0) {
								selectContacts.add(findfriendData.get(j));
							}
						}
					}
					
					niTV.setText(getNewG(selectContacts));
				}

		
			}
			break;
			
		}
	}

	/**
	 * 拍照获取照片信息
	 */
	private void getPhotoForTakePicture() {
		try {
			uri = Uri.parse(Constants.TAKE_CAMARO_PHOTO_PATH);
			// degrees is read from the camera file here and reset to 0 for a gallery pick.
			degrees = hutils.getDegreeFromPath(Constants.TAKE_CAMARO_PHOTO_PATH);
			// setPhoto also stores the uri, so newGroup4One later uploads this same file.
			setPhoto(uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从本地图屏获取照片信息
	 */
	private void getPhotoFroGrid(Uri uri) {
		try {
			// Gallery images are shown and uploaded without rotation; the temporary capture file
			// is deleted after the preview is set.
			degrees = 0;
			setPhoto(uri);
			hutils.delFile("/sdcard/DCIM/Camera/.lianluo" + File.separator + "photo_temp.jpg");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setPhoto(Uri uri) {
		try {
			// uri is saved before decoding, so it remains set for the upload even if decoding or
			// cropping then fails.
			this.uri = uri;
			Bitmap bitmap = hutils.getBitmapFromUri(instance, uri);
			// Only a positive angle triggers rotation; the rotated copy covers the full width and
			// height with filtering on, and is then cropped for the circular view.
			if(degrees>0){
				Matrix matrix = new Matrix();
				matrix.setRotate(degrees);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
			}
			bq_photo.setImageBitmap(new ImgProccess().imageCrop(bitmap));
			bq_photo.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.newgroup;
	}

	@Override
	protected void doResume() throws Exception {
	}

}
