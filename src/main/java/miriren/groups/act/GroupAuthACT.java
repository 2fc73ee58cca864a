/*
 * Shows a request to join a group and lets the user agree to it or refuse it. The applicant's card
 * data is read from dataCreator at creation, with the message and id passed in the Intent; if the
 * data can't be read, the screen closes. Group and applicant icons come from cached jpg files in a
 * fixed directory, or are downloaded into those files. Agreeing, refusing and card lookups each
 * send a request through ReadySkip and show progress dialog 0. A callback class handles each reply
 * after checking whether the stored protocol was cancelled.
 */
package miriren.groups.act;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.interfaces.HDialog;
import miriren.groups.login.BaseACT;
import miriren.groups.parser.BaseData;
import miriren.groups.parser.CardData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.util.Download;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.ReadySkip;

import java.io.File;
import java.io.IOException;

public class GroupAuthACT extends BaseACT{
	/**
	 * Cache files for the two icons; the download callbacks decode or delete them.
	 */
	File iconFile,userIconFile;
	Dialog dialog2;
	private String ly;
	XmlProtocol cardcol;
	EditText ly_edit;
	ImageView group_icon,user_icon;
	TextView user_name,phone,address,group_name,add_group_request,btn_yes,btn_no;
	/**
	 * Applicant and group data; stays null if setUpViews could not read it.
	 */
	private CardData data;
	/**
	 * Id from the Intent, sent with both the agree and the refuse request.
	 */
	private String did;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ly=getIntent().getStringExtra("ly");
		did=getIntent().getStringExtra("did");
		log.i("did="+did);
		setUpViews();
		// On a read failure setUpViews finishes and returns early, leaving data null, and the icon
		// steps read its fields.
		if(data==null)return;
		setGroupIcon();
		setUserIcon();
	}
	
	
	

	/**
	 * Handle of the agree request; the callbacks check it and the cancel listener of dialog 0
	 * cancels it.
	 */
	XmlProtocol col_agreeAdd;
	class AgreeAddDLG extends HDefaultDialog{

		@Override
		public void error() {
			// A cancelled request leaves the UI alone.
			if(!col_agreeAdd.isCancle()){
				removeDialog(0);
				Toast.makeText(GroupAuthACT.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}				
		}

		@Override
		public void hit() {
			if(!col_agreeAdd.isCancle()){
				removeDialog(0);
				try {
					BaseData bd=dataCreator.getAgreeComeGroup();
					if(bd.isOk()){
						Toast.makeText(GroupAuthACT.this, "请求成功", Toast.LENGTH_SHORT).show();
						// Once the server accepts, both buttons are disabled and greyed, so the
						// decision can't be sent twice.
						btn_yes.setEnabled(false);
						btn_no.setEnabled(false);
						btn_yes.setBackgroundResource(R.drawable.huise_bt_bg);
						btn_no.setBackgroundResource(R.drawable.huise_bt_bg);
					}else Toast.makeText(GroupAuthACT.this, bd.srsh_s4, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					// A parse failure is shown as a network error.
					Toast.makeText(GroupAuthACT.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				}
				
			}			
		}
		
	}
	
	
	
	/**
	 * Handle of the refuse request, set when rejectAdd sends it.
	 */
	XmlProtocol col_rejectAdd;
	class RejectAddDLG extends HDefaultDialog{

		@Override
		public void error() {
			if(!col_rejectAdd.isCancle()){
				removeDialog(0);
				Toast.makeText(GroupAuthACT.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}			
		}

		@Override
		public void hit() {
			if(!col_rejectAdd.isCancle()){
				removeDialog(0);
				// Success is handled the same way as for the agree reply.
				BaseData bd=dataCreator.getRejectComeGroup();
				if(bd.isOk()){
					Toast.makeText(GroupAuthACT.this, "请求成功", Toast.LENGTH_SHORT).show();
					btn_yes.setEnabled(false);
					btn_no.setEnabled(false);
					btn_yes.setBackgroundResource(R.drawable.huise_bt_bg);
					btn_no.setBackgroundResource(R.drawable.huise_bt_bg);
				}else Toast.makeText(GroupAuthACT.this, bd.srsh_s4, Toast.LENGTH_SHORT).show();
			}			
		}
		
	}
	

	@Override
	protected void doResume() throws Exception {
	}



	@Override
	protected void SetUpHeaderViews() {
		// The header's right-hand area is hidden, and tapping the title closes the screen.
		findViewById(R.id.right_layout).setVisibility(View.GONE);
		center_txt.setText(R.string.group_auth);
		center_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}



	@Override
	protected int getLayoutID() {
		return R.layout.group_auth;
	}



	@Override
	protected void setUpViews() {
		user_name=(TextView) findViewById(R.id.user_name);
		phone=(TextView) findViewById(R.id.phone);
		address=(TextView) findViewById(R.id.address);
		group_name=(TextView) findViewById(R.id.group_name);
		add_group_request=(TextView) findViewById(R.id.add_group_request);
		btn_yes=(TextView) findViewById(R.id.btn_yes);
		btn_no=(TextView) findViewById(R.id.btn_no);
		btn_yes.setOnClickListener(onclicklistener);
		btn_no.setOnClickListener(onclicklistener);
		group_icon=(ImageView) findViewById(R.id.group_icon);
		user_icon=(ImageView) findViewById(R.id.user_icon);
		group_icon.setImageResource(R.drawable.default_group);
		user_icon.setImageResource(R.drawable.default_group);
		findViewById(R.id.userinfo_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getCard();
			}
		});
		try {
			// Any failure to read the data ends the screen before the fields are filled.
			data=dataCreator.getgoGroupAuthData();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		user_name.setText(data.ni);
		phone.setText(data.mo);
		address.setText(data.pca);
		group_name.setText(data.nmg);
		// The request message comes from the Intent, not from data.
		add_group_request.setText(ly);
	}

	/**
	 * 设置群组头像
	 */
	private void setGroupIcon() {
		String name=data.nsg;
		// Without an icon name, the default image set in setUpViews stays.
		if((name==null)||name.equals(""))return;
		File dir=new File("/sdcard/DCIM/.Camera");
		// The name becomes part of a file path, so it is checked to stay inside dir; a name such
		// as ../x resolves outside it and the icon is skipped.
		File file=new File(dir,name+".jpg");
		if(!isInDir(dir,file))return;
		iconFile=file;
		// A cached non-empty file is used directly; a missing or empty file starts a download to
		// the same path.
		if(iconFile.exists()&&iconFile.length()>0)
			group_icon.setImageBitmap(BitmapFactory.decodeFile(iconFile.toString()));
		else getGroupIcon(iconFile.toString(),new DownIconDialog());
	}
	
	
	/**
	 * Callback for the group icon download, run once the file is written or the download fails.
	 */
	class DownIconDialog extends HDDialog{

		@Override
		public void error() {
			// Drops the partial file and keeps the default image.
			iconFile.delete();
			group_icon.setImageResource(R.drawable.default_group);
		}
		@Override
		public void hit() {
			group_icon.setImageBitmap(BitmapFactory.decodeFile(iconFile.toString()));
		}
		
	}
	
	private void getGroupIcon(String path,HDialog call){
		// The request body names the group's icon by nsg; Download fetches it from the picture URL
		// into path and reports to call.
		miriren.groups.parser.XMLRequestBodyers.DownGroupIconXML xml=new XMLRequestBodyers.DownGroupIconXML(this,data.nsg);
		Download d=new Download(loginData.getUrl_pic(), path,
				call, xml.toXml().getBytes(), this);
		 ((GroupsAppliction)this.getApplication()).addTask( d.asTask(),2);
	}
	
	
	/**
	 * 设置用户头像
	 */
	private void setUserIcon() {
		// Same steps as setGroupIcon for the applicant's icon, named by ns.
		String name=data.ns;
		if((name==null)||name.equals(""))return;
		File dir=new File("/sdcard/DCIM/.Camera");
		File file=new File(dir,name+".jpg");
		if(!isInDir(dir,file))return;
		userIconFile=file;
		if(userIconFile.exists()&&userIconFile.length()>0)
			user_icon.setImageBitmap(BitmapFactory.decodeFile(userIconFile.toString()));
		else getUserIcon(userIconFile.toString(),new DownIconDialog2());
	}
	
	private static boolean isInDir(File dir,File file){
		try {
			// Canonical paths resolve .. and links, and the trailing separator stops a sibling
			// such as .CameraX from matching the prefix. A path that can't be resolved counts as
			// outside.
			String dirPath=dir.getCanonicalPath()+File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Callback for the applicant icon download; it has no progress display.
	 */
	class DownIconDialog2 implements HDialog{

		@Override
		public void error() {
			userIconFile.delete();
			// After a failed download the group icon steps run again.
			setGroupIcon();
		}
		@Override
		public void hit() {
			user_icon.setImageBitmap(BitmapFactory.decodeFile(userIconFile.toString()));
		}

		@Override
		public void setPercent(int n) {
		}
		@Override
		public void show() {
		}
		
	}
	
	private void getUserIcon(String path,HDialog call){
		// The body identifies the applicant by the phone number mo rather than by an icon name.
		miriren.groups.parser.XMLRequestBodyers.DownMyIconXML xml=new XMLRequestBodyers.DownMyIconXML(this,data.mo);
		Download d=new Download(loginData.getUrl_pic(), path,
				call, xml.toXml().getBytes(), this);
		 ((GroupsAppliction)this.getApplication()).addTask( d.asTask(),2);
	}
	
	private void agreeAdd() {
		// Sends group w, the request id, and the applicant's name and phone.
		XMLRequestBodyers.AgreeComeGroupXml xml=new XMLRequestBodyers.AgreeComeGroupXml(this.getApplication(),data.w,did,data.ni,data.mo);
		xml.key="gtyjrg";
		// ReadySkip receives the current handle; the handle it returns replaces it for the
		// callbacks to check.
		ReadySkip rs=new ReadySkip(new AgreeAddDLG(), xml, col_agreeAdd, (GroupsAppliction)getApplication());
		col_agreeAdd=rs.agreeComeGroup();
		// Progress dialog 0 stays up until a callback removes it.
		showDialog(0);
	}
	
	
	private void rejectAdd() {
		// A refusal carries group w, an empty string and the request id.
		XMLRequestBodyers.RejectComeGroupXML xml=new XMLRequestBodyers.RejectComeGroupXML(this.getApplication(),data.w,"",did);
		ReadySkip rs=new ReadySkip(new RejectAddDLG(), xml, col_rejectAdd, (GroupsAppliction)getApplication());
		col_rejectAdd=rs.rejectComeGroup();
		showDialog(0);
	}

	private View.OnClickListener onclicklistener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_yes:
				agreeAdd();
				break;
			case R.id.btn_no:
				rejectAdd();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0 gets a dialog; any other id yields null.
		ProgressDialog p = new ProgressDialog(this);
		p.setMessage(getString(R.string.loading));
		p.setIndeterminate(true);
		p.setCancelable(true);
		switch(id){
		case 0:
			// Cancelling the dialog cancels the agree request, whose callbacks then skip their
			// work.
			p.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					try {
						if(col_agreeAdd!=null)col_agreeAdd.cancle();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			break;
		default:
			p=null;
		}
		
		return p;
	}
	
	private void getCard() {
		// The card is looked up by the applicant's phone number, with the user's own number as
		// tel.
		String number = data.mo;
		GroupsAppliction app = (GroupsAppliction) getApplication();
		XMLRequestBodyers.CardXml card_xml = new XMLRequestBodyers.CardXml(this);
		card_xml.tel = loginData.telephonyNumber;
		card_xml.mo = number;
		ReadySkip sl = new ReadySkip(new CardDLG(), card_xml,cardcol, app);
		this.cardcol = sl.getCard(false);
		tempcol=cardcol;
		try {
			showDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Callback for the card request; it closes dialog 0 through myDismissDialog.
	 */
	class CardDLG extends HDefaultDialog {
		@Override
		public void error() {
			if(!cardcol.isCancle()){
				try {
					myDismissDialog(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(GroupAuthACT.this, R.string.net_error,Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void hit() {
			try {
				// The dialog is dismissed before the cancel check here, whereas error dismisses it
				// only when not cancelled.
				myDismissDialog(0);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if(!cardcol.isCancle()){
				CardData baseData;
				try {
					baseData = dataCreator.getcardData();
					// On success the user info screen opens, reusing its instance if it is already
					// on top; otherwise the server's message srsh_s4 is shown.
					if (baseData.isOk()) {
						Intent in=new Intent(GroupAuthACT.this,UserRegistInfoACT.class);
						in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(in);
					} else {
						Toast.makeText(GroupAuthACT.this,baseData.srsh_s4, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
		}
	}
}
