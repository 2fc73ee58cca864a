/*
 * Shows a group's name, ID, creation time and icon, and lets the user switch between joining
 * directly (state 0) and joining after approval (state 1). onCreate reads the group IDs from the
 * intent and wires the views, and onResume reloads the group details and icon each time the screen
 * comes back. A tap on the other option saves the old state in prevState, sets the new one and
 * sends a change request under a progress dialog. cgaHD keeps the new state on success or restores
 * prevState on failure, and pressing back on the dialog cancels the request and restores it too.
 * On leaving, the current state is returned as the result code.
 */
package miriren.groups.act;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.interfaces.HDialog;
import miriren.groups.parser.ChangeGroupAuthorityData;
import miriren.groups.parser.ChangeGroupAuthorityHandler;
import miriren.groups.parser.DataCreator;
import miriren.groups.parser.GroupDetData;
import miriren.groups.parser.LoginData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.GroupPOJO;
import miriren.groups.util.Download;
import miriren.groups.util.Hutils;
import miriren.groups.util.Tools;
import miriren.groups.widget.AsyncImageView;

import java.io.File;
import java.util.List;

/**
 * 审核方式
 * @see Activity
 * @see View.OnClickListener
 */
public class JoinWayACT extends Activity implements View.OnClickListener {

	/**
	 * Dialog id of the progress dialog shown while a change request runs.
	 */
	private final int LOADING=1;
	/**图标*/
	private AsyncImageView icon;
	private Bitmap iconBitmap;
	private File iconFile;
	/**栏目*/
	private TextView groupid, gname, group_time;
	private View djiv,npiv;

	private Activity instance;
	private LoginData loginData;
	private DataCreator dataCreator;
	private XmlProtocol cgaCol;

	private GroupDetData groupDetData;
	private String TgroupId;
	private String groupVipId;

	/**
	 * Current join option: 0 direct, 1 approval, -1 until it is parsed from the group details.
	 */
	int state = -1;
	/**
	 * State before the latest tap, restored when the request fails or is cancelled.
	 */
	private int prevState = -1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.join_way);
		instance = this;
		dataCreator = Hutils.getDataCreator(this);
		try {
			loginData = dataCreator.getLoginDataInstance();
			TgroupId = getIntent().getStringExtra("groupId");
			groupVipId = getIntent().getStringExtra("groupVIPId");
		} catch (Exception e) { e.printStackTrace();	}
		init();
	}
	
	protected void onResume() {
		super.onResume();
		try {
			groupDetData = dataCreator.getGroupDetData();
		} catch (Exception e) { e.printStackTrace();	}
		setData();
		setIcon();
	}
	private void init(){
		TextView title =(TextView) findViewById(R.id.title);
		findViewById(R.id.btn_right_2).setVisibility(View.GONE);
		icon=(AsyncImageView)findViewById(R.id.icon);
		icon.IsDrawCircular(true);
		gname=(TextView)findViewById(R.id.name);
		groupid=(TextView)findViewById(R.id.groupid);
		group_time=(TextView)findViewById(R.id.group_time);
		title.setText(R.string.join_way_set);
		findViewById(R.id.btn_left).setOnClickListener(this);
		icon.setOnClickListener(this);
		findViewById(R.id.direct_join).setOnClickListener(this);
		findViewById(R.id.need_permiss).setOnClickListener(this);
		djiv=findViewById(R.id.djiv);
		npiv=findViewById(R.id.npiv);
		djiv.setVisibility(View.GONE);
		npiv.setVisibility(View.GONE);
	}
	private void setData(){
		gname.setText(groupDetData.to);
		groupid.setText(groupVipId);
		// Replaces the plain text set just above with the label followed by the ID in blue.
		groupid.setText(Html.fromHtml(getString(R.string.groupid)+"<font color='#4e7cc8'>"+groupVipId+"</font>"));
		group_time.setText(groupDetData.cr);
		try {
			state = Integer.valueOf(groupDetData.sy);	//直接确定为0 or 需要审核确定为1
		} catch (Exception e) { e.printStackTrace(); }
		// Anything other than 0, including -1 after a failed parse, marks the approval row;
		// setData only turns an indicator on.
		if(state==0){
			djiv.setVisibility(View.VISIBLE);
		}else{
			npiv.setVisibility(View.VISIBLE);
		}
	}
	private void setIcon(){
		gcBitmap(iconBitmap);
		// The icon name comes from the cached group list; when present the view loads it by the
		// key "1_0_<name>_0", otherwise the default picture is shown.
		String ns = getIconName(TgroupId);
		if (!Tools.isNull(ns)) {
			icon.setUrl(""+1+"_"+0+"_"+ns+"_"+0);
		} else {
			icon.setImageResource(R.drawable.default_my);
		}
	}
	private void gcBitmap(Bitmap b){
		 if (b != null && b.isRecycled()) { b.recycle(); }

	}
	private String getIconName(String id) {
		try {
			List<GroupPOJO> lists = dataCreator.getGroupListData().list;
			// The first group whose ID matches wins; no match or a read failure gives null.
			for (GroupPOJO pojo : lists) {	if(pojo.group_id.equals(id)){	return pojo.ns; }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	private boolean deleIcon(File icon) {
		boolean l = false;
		// Returns true only when the file exists and is empty, in which case it is deleted; a
		// non-empty or missing file is left alone.
		if (icon.exists()) {
			long s = icon.length();
			if (s == 0) {
				icon.delete();
				l = true;
				return l;
			}
		}
		return l;
	}
	private void getSerIcon(String local, HDialog dialog) {
		// The request body names the group; Download posts it to the picture URL and writes the
		// result to local, and the task is queued on the application with second argument 2.
		XMLRequestBodyers.DownGroupIconXML pic = new XMLRequestBodyers.DownGroupIconXML(this, TgroupId);
		Download dtask = new Download(loginData.getUrl_pic(), local, dialog, pic.toXml().getBytes(), this);
		GroupsAppliction application = ((GroupsAppliction) this.getApplication());
		application.addTask(dtask.asTask(), 2);
	}
	/**处理子view中的事件*/
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_left:
				myFinish();
				break;
			case R.id.direct_join:
				// A tap on the option already selected sends nothing.
				if(state!=0){
					prevState = state;	state = 0;	submitChange();
				}
				break;
			case R.id.need_permiss:
				if(state!=1){
					prevState = state;	state = 1;	submitChange();
				}
				break;
			default:
				break;
		}
	}

	protected Dialog onCreateDialog(int id) {
		ProgressDialog d = null;
		switch (id) {
			case LOADING:
				d= new ProgressDialog(this);
				d.setCancelable(false);//点击对话框外面的区域对话框不会关闭
				d.setMessage(getString(R.string.req_sending));
				d.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean rs = false;
						switch (keyCode) {
							// 搜索键被吞掉
							case 84:
								rs = true;
								break;
							case KeyEvent.KEYCODE_BACK:
								// Back cancels the running request and rolls state back, because
								// hit and error may not run after a cancel; returning true marks
								// the key as handled.
								if (cgaCol != null) { cgaCol.cancle();}	state = prevState;	dialog.dismiss();	rs = true;
								break;
						}
						return rs;
					}
				});
				break;
		}
		return d;

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK==keyCode){
			myFinish();
		}
		return false;
	}
	private void myFinish(){
		// The result code is the join option, 0 or 1, or -1 if it was never read.
		setResult(state);
		finish();
	}
	private void submitChange(){
		showDialog(LOADING);
		// The request carries state, so onClick must set the new value before calling this.
		XMLRequestBodyers.ChangeGroupAuthorityXML cga = new XMLRequestBodyers.ChangeGroupAuthorityXML(instance,TgroupId,state);
		cgaCol = new XmlProtocol(new ChangeGroupAuthorityHandler(instance),loginData.getUrl_group(),cga.toXml().getBytes(),cgaHD ,instance);
		GroupsAppliction application =(GroupsAppliction)this.getApplication();
		application.addTask(cgaCol.asTask(),1);
	}
	HDialog cgaHD=new HDialog() {
		public void setPercent(int percent) {}
		public void show() {}
		public void hit() {
			myDismisDialog(LOADING);
			try {
				ChangeGroupAuthorityData cgd=dataCreator.getChangeGroupAuthorityData();
				// On success the indicators are set so exactly one matches state; a null or non-OK
				// reply restores prevState and shows a failure toast.
				if(cgd!=null&&cgd.isOk()){
					djiv.setVisibility(state==0?View.VISIBLE:View.GONE);
					npiv.setVisibility(state==1?View.VISIBLE:View.GONE);
				}else{
					state = prevState;
					Toast.makeText(instance,R.string.req_failure,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {	e.printStackTrace();	}
		}
		public void error() {
			state = prevState;
			myDismisDialog(LOADING);
			Toast.makeText(instance,R.string.req_failure,
					Toast.LENGTH_SHORT).show();
		}
	};

	class DownIconDialog implements HDialog {
		public void error() { }
		public void hit() {
			// Decodes the file at iconFile, which must be set before the download finishes.
			iconBitmap =BitmapFactory.decodeFile(iconFile.toString());
			icon.setImageBitmap(iconBitmap);
		}
		public void setPercent(int percent) {}
		public void show() {}
	};
	private void myDismisDialog(int id) {
		// dismissDialog throws when no dialog with that id has been created; the exception is
		// printed and ignored.
		try { dismissDialog(id);} catch (Exception e) {e.printStackTrace();}
	}

}
