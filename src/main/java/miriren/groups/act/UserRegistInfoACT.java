/*
 * Shows another user's profile card from card data that the shared dataCreator has already parsed.
 * From the card the viewer can call or text that user, refresh the card, invite them, or add them
 * to one of the viewer's groups. onCreate binds the views, reads the card into data, mo and nick,
 * fills the screen through setProper, then builds the call/SMS popup. Each network request returns
 * an XmlProtocol kept in a field, and its dialog callback checks that handle's cancel flag before
 * removing the loading indicator and reading the parsed reply. Adding to a group runs in a chain:
 * group list fetch, then SelectGroupACT with request code 50, then a bulk add request.
 */
package miriren.groups.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.comment.DiscussACT;
import miriren.groups.interfaces.HDialog;
import miriren.groups.login.BaseACT;
import miriren.groups.parser.AddMemberdData;
import miriren.groups.parser.BaseData;
import miriren.groups.parser.CardData;
import miriren.groups.parser.GroupListData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.util.Constants;
import miriren.groups.util.Download;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;
import miriren.groups.widget.AsyncImageView;

import java.io.File;

public class UserRegistInfoACT extends BaseACT {
	private ImageView u_sex, u_more;
	private TextView u_name, u_sign, u_phone_address, u_id,
			u_phone_type, u_intro, u_regist_t, u_logon_t, add_me_TV;
	private LinearLayout u_b, u_m, add_uLL, add_meLL;
	private PopupWindow mPopupWindow;
	/**
	 * Handle for the request sent with the text returned by DiscussACT; both callbacks in
	 * sendAddOtherGroupXML read its cancel flag.
	 */
	XmlProtocol sendAddOtherGroupXMLProtocol;
	/**
	 * tel is the number used for calling, texting, refreshing and adding, copied from data.mo in
	 * setProper; phone_number is set to the logged-in user's own number before the group list
	 * request.
	 */
	private String showTel, tel, phone_number;
	private View common;
	/**
	 * Copied from the card once in onCreate and later passed to SelectGroupACT and the group list
	 * request; a card refresh does not update them.
	 */
	private String mo;
	private String nick;
	/**
	 * Each holds the handle of the last request of its kind, and the previous handle is passed
	 * back in whenever a new request of that kind is built.
	 */
	private XmlProtocol addcol, cardcol, grouplistcol;
	/**
	 * Taken from the "show" intent extra, false when absent; it decides whether the popup may open
	 * for a masked number.
	 */
	private boolean isShow;
	/**
	 * Group ids chosen in SelectGroupACT; cleared after a successful add.
	 */
	protected String circelID;
	/**
	 * Stays null if reading the card fails in onCreate, which is why setProper and the add_uLL
	 * case test it.
	 */
	CardData data;
	private RelativeLayout u_moreRL;
	private File iconFile;
	private AsyncImageView user_icon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setUpViews must run before setProper, because setProper writes into the views that
		// setUpViews looks up.
		super.onCreate(savedInstanceState);
		setUpViews();
		try {
			data = dataCreator.getcardData();
			mo = data.mo;
			nick = data.ni;
		} catch (Exception e) {
			e.printStackTrace();
		}
		isShow = getIntent().getBooleanExtra("show", false);
		setProper();
		// Built last; onPause relies on mPopupWindow already existing.
		initPopWindow();
	}

	@Override
	protected void doResume() throws Exception {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the call/SMS popup whenever the screen leaves the foreground.
		if (mPopupWindow.isShowing())
			mPopupWindow.dismiss();
	}

	/**
	 * One listener serves the header buttons, the body rows and the popup items, and dispatches on
	 * view id; center_txt is also attached but matches no case, so its clicks fall to default.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.call:
				call();
				break;
			case R.id.sms:
				sendMessage(tel, false);
				break;
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_right_2:
				try {
					getCard(tel);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.add_uLL:
				// An sm of "1" marks a card with no account behind it, so the SMS app opens with
				// an invitation text; otherwise DiscussACT opens to compose a request, and its
				// result arrives as request code 1.
				if (data != null && Tools.stringEquals(data.sm, "1")) {
					sendMessage(tel, true);
				} else {
					groupMe();
				}
				break;
			case R.id.add_meLL:
				loadingGroupList();
				break;
			case R.id.u_moreRL:
				// a masked number is only offered when showing is allowed
				if (showTel != null && showTel.contains("*")) {
					if (!isShow) {
						break;
					}
				}
				showPopupWindow();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Does nothing when data is null. Example: sex "1" shows the woman icon, "0" the man icon, and
	 * any other value hides the icon.
	 */
	public void setProper() {
		if (data != null) {
			tel = data.mo;

			u_intro
					.setText(Tools.isEmpty(data.idn) ? getString(R.string.introduction_default)
							: data.idn);
			u_sex.setVisibility(RelativeLayout.VISIBLE);
			if (Tools.stringEquals(data.sex, "1")) {
				u_sex.setImageBitmap(BitmapFactory.decodeResource(this
						.getResources(), R.drawable.sex_woman));
			} else if (Tools.stringEquals(data.sex, "0")) {
				u_sex.setImageBitmap(BitmapFactory.decodeResource(this
						.getResources(), R.drawable.sex_man));
			} else {
				u_sex.setVisibility(RelativeLayout.GONE);
			}
			u_b.setVisibility(RelativeLayout.VISIBLE);
			// With sm "1" the info block u_b is hidden, the label turns into a red invite, and the
			// intro set above is replaced by the no-material text.
			if (Tools.stringEquals(data.sm, "1")) {
				add_me_TV.setText(R.string.invate);
				add_me_TV.setTextColor(getResources().getColor(R.color.red));
				u_b.setVisibility(RelativeLayout.GONE);
				u_intro.setText(R.string.none_material);
			} else {
				add_me_TV.setText(R.string.add_me);
				// An empty cdt leaves the text blank; otherwise the register suffix is appended,
				// so a value "X" becomes "X" plus that string.
				u_regist_t
						.setText(Tools.isEmpty(data.cdt) ? "" : data.cdt
								+ getString(R.string.register));
				u_logon_t
						.setText(Tools.isEmpty(data.ldt) ? "" : String.format(
								getString(R.string.last_login), data.ldt));
			}
			u_name.setText(data.ni);
			// The id is wrapped in a font tag after the id label and rendered through
			// Html.fromHtml, so only the number appears in colour.
			u_id.setText(Tools.isEmpty(data.uid) ? "" : Html.fromHtml(getString(R.string.gmember_id)+
					"<font color='#4e7cc8'>" + data.uid + "</font>"));
			setIcon();
		}
	}

	/**
	 * The request carries the logged-in number as sender and the target number as mo; the reply is
	 * handled by CardDLG, which removes the loading indicator.
	 */
	public void getCard(String to) {
		GroupsAppliction groupsAppliction = (GroupsAppliction) getApplication();
		XMLRequestBodyers.CardXml cardXml = new XMLRequestBodyers.CardXml(this);
		cardXml.tel = loginData.telephonyNumber;
		cardXml.mo = to;
		cardcol = new ReadySkip(new CardDLG(), cardXml, cardcol,
				groupsAppliction).getCard(false);
		showLoading();
	}

	/**
	 * A non-empty ns is turned into a picture URL for the async view; null or empty shows the
	 * default avatar.
	 */
	private void setIcon() {
		String ns = data.ns;
		log.d("ns:" + ns);
		if (ns != null && !"".equals(ns)) {
			user_icon.setUrl(Constants.getZeroPic(ns));
		} else {
			user_icon.setImageResource(R.drawable.default_my);
		}

	}

	/**
	 * Posts a DownMyIconXML body for tel to the picture URL and queues the download as a task on
	 * the application object.
	 */
	private void getSerIcon(String title, HDialog dialog) {
		XMLRequestBodyers.DownMyIconXML downMyIconXML = new XMLRequestBodyers.DownMyIconXML(this,
				tel);
		Download icon_download = new Download(loginData.getUrl_pic(), title,
				dialog, downMyIconXML.toXml().getBytes(), this);
		((GroupsAppliction) getApplication()).addTask(icon_download.asTask(),
				2);
	}

	@SuppressWarnings("unused")
	private void setHeadPic(String fileName) {
		iconFile = new File("/sdcard/DCIM/.Camera", fileName);
		if (iconFile.exists()) {
			if (iconFile.length() == 0) {
				iconFile.delete();
				user_icon.setImageResource(R.drawable.default_my);
			} else {
				log.d("setHeadPic:" + iconFile.toString());
				Bitmap bp = BitmapFactory.decodeFile(iconFile.toString());
				user_icon.setImageBitmap(bp);
				if(bp != null && bp.isRecycled()){
					bp.recycle();
				}
			}
		}

	}

	/**
	 * 用于获取本地头像
	 */
	class DownIconDialog implements HDialog {
		/**
		 * Only hit does any work: it shows the file named picName. error, setPercent and show are
		 * empty.
		 */
		String picName;

		public DownIconDialog(String picName) {
			this.picName = picName;
		}

		@Override
		public void error() {
		}

		@Override
		public void hit() {
			setHeadPic(picName);
		}

		@Override
		public void setPercent(int percent) {
		}

		@Override
		public void show() {
		}
	}

	/**
	 * Request code 1 is matched in onActivityResult, which sends the returned content.
	 */
	private void groupMe() {
		Intent intent = new Intent(this, DiscussACT.class);
		intent.putExtra("groupme", true);
		startActivityForResult(intent, 1);
	}

	private void loadingGroupList() {
		// Skips the request while the previous group list request is still running, so repeated
		// taps do not stack requests.
		if (!Util.taskIsRuuning(grouplistcol)) {
			phone_number = loginData.telephonyNumber;
			HDefaultDialog hd = new HDefaultDialog() {

				@Override
				public void hit() {
					if (!grouplistcol.isCancle()) {
						removeLoading();
						action_doing = false;
						GroupListData data;
						try {
							data = dataCreator.getGroupListData4();
							if (data.isOk()) {
								// circelID may still be null here, in which case SelectGroupACT
								// opens with no group preset.
								fowardSelectGroup(circelID);
							} else {
								Toast.makeText(UserRegistInfoACT.this, data.srsh_s4, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void error() {
					if (!tempcol.isCancle()) {
						removeLoading();
						Toast.makeText(UserRegistInfoACT.this,
								R.string.net_error, Toast.LENGTH_SHORT).show();
						action_doing = false;
					}

				}
			};
			String uri = loginData.getUrl_group();
			showLoading();
			grouplistcol = Util.getGroupList2(hd, grouplistcol, this,
					phone_number, uri, mo);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reset for every returning result, whatever its request code.
		action_doing = false;
		if (requestCode == 50 && resultCode == RESULT_OK) {
			if (data != null) {
				circelID = data.getStringExtra("ids");
				log.d(data.getStringExtra("names"));
				HDefaultDialog dialog;
				dialog = new AddGroupDialog();
				try {
					// The nickname is read again from the shared parser rather than from the nick
					// field.
					String nickname = dataCreator.getcardData().ni;
					XMLRequestBodyers.BulkAddMemberXML bAddMemberXML = new XMLRequestBodyers.BulkAddMemberXML(this,
							circelID, null, nickname, tel);
					ReadySkip skip = new ReadySkip(dialog, bAddMemberXML,
							addcol, (GroupsAppliction) getApplication());
					showLoading();
					addcol = skip.addGroupMember();
					// tempcol is pointed at the new handle as well as addcol.
					tempcol = addcol;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			if (data != null) {
				String content = data.getStringExtra("content");
				sendAddOtherGroupXML(content, tel);
			}
		}

	}

	/**
	 * The loading indicator is shown before the request is built. hit shows send_tip when the
	 * reply is ok and net_error otherwise.
	 */
	private void sendAddOtherGroupXML(String content, String mo) {
		showLoading();
		HDefaultDialog dialog = new HDefaultDialog() {

			@Override
			public void hit() {
				log.d("hit");
				if (!sendAddOtherGroupXMLProtocol.isCancle()) {
					removeLoading();
					try {
						BaseData data = dataCreator.getIsOk();
						if (data.isOk()) {
							Toast.makeText(UserRegistInfoACT.this, R.string.send_tip,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(UserRegistInfoACT.this,
									R.string.net_error, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void error() {
				if (!sendAddOtherGroupXMLProtocol.isCancle()) {
					removeLoading();
					Toast.makeText(UserRegistInfoACT.this, R.string.net_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		XMLRequestBodyers.AddOtherGroupXml sendAddOtherGroupXML = new XMLRequestBodyers.AddOtherGroupXml(this,
				content);
		ReadySkip skip = new ReadySkip(dialog, sendAddOtherGroupXML,
				sendAddOtherGroupXMLProtocol, (GroupsAppliction) getApplication());
		sendAddOtherGroupXMLProtocol = skip.addGroup();
		tempcol = sendAddOtherGroupXMLProtocol;
	}

	/**
	 * Callback for the bulk add started in onActivityResult; a failed reply shows the server's
	 * srsh_s4 message.
	 */
	class AddGroupDialog extends HDefaultDialog {
		@Override
		public void hit() {
			if (!addcol.isCancle()) {
				removeLoading();
				AddMemberdData data;
				try {
					data = dataCreator.getAddMemberdData();
					if (data.isOk()) {
						Toast.makeText(UserRegistInfoACT.this,
								R.string.add_group_suc, Toast.LENGTH_LONG)
								.show();
						// Cleared so that the next group selection starts without a preset group.
						circelID = null;
					} else {
						Toast.makeText(UserRegistInfoACT.this, data.srsh_s4,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void error() {
			// A network error message is shown. It is shown even when
			// the request was cancelled.
			Toast
					.makeText(UserRegistInfoACT.this, R.string.net_error,
							Toast.LENGTH_SHORT).show();
			if (!addcol.isCancle()) {
				removeLoading();
			}
		}

	}

	/**
	 * Setting a background drawable together with setOutsideTouchable lets a touch outside the
	 * popup dismiss it. Both popup items reuse clickListener.
	 */
	private void initPopWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		common = layoutInflater.inflate(R.layout.call_sms_dlg, null);
		mPopupWindow = new PopupWindow(common, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.cs_dl_bg));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.popupLeftAnimation);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		common.findViewById(R.id.call).setOnClickListener(clickListener);
		common.findViewById(R.id.sms).setOnClickListener(clickListener);
	}

	private void showPopupWindow() {
		// The guard stops a second show while the popup is open; it drops down from the phone row,
		// shifted 50 pixels left.
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(u_phone_address, -50, 0);
		}
	}

	/**
	 * ACTION_CALL dials straight away rather than opening the dialer, which needs the CALL_PHONE
	 * permission; a statistics event is recorded first.
	 */
	private void call() {
		Util.updateStatistics(this, "_call");
		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ tel));
		startActivity(callIntent);
	}

	/**
	 * ACTION_SENDTO with an sms: URI opens a messaging app addressed to number; isAdd also fills
	 * in the invitation text as the body.
	 */
	public void sendMessage(String number, boolean isAdd) {
		Util.updateStatistics(this, "send_sms");
		Intent it = new Intent();
		it.setAction(Intent.ACTION_SENDTO);
		it.setData(Uri.parse("sms:" + number));
		if (isAdd) {
			it.putExtra("sms_body", getString(R.string.invate_string));
		}
		startActivity(it);
	}

	@Override
	protected void SetUpHeaderViews() {
		center_txt.setText(R.string.material);
		center_txt.setOnClickListener(clickListener);
		// btn_right_2 is the refresh button, which re-requests the card for tel.
		btn_right_2.setOnClickListener(clickListener);
		btn_right_2.setBackgroundResource(R.drawable.spresh_bg);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.user_regist_info;
	}

	@Override
	protected void setUpViews() {
		user_icon = (AsyncImageView) findViewById(R.id.user_icon);
		user_icon.IsDrawCircular(true);
		u_sign = (TextView) findViewById(R.id.u_sign);
		u_name = (TextView) findViewById(R.id.u_name);
		u_id = (TextView) findViewById(R.id.u_id);
		add_me_TV = (TextView) findViewById(R.id.add_me_TV);
		u_sex = (ImageView) findViewById(R.id.u_sex);
		u_more = (ImageView) findViewById(R.id.u_more);
		u_phone_type = (TextView) findViewById(R.id.u_phone_type);
		u_phone_address = (TextView) findViewById(R.id.u_phone_address);
		u_moreRL = (RelativeLayout) findViewById(R.id.u_moreRL);
		u_intro = (TextView) findViewById(R.id.u_intro);
		u_regist_t = (TextView) findViewById(R.id.u_regist_t);
		u_logon_t = (TextView) findViewById(R.id.u_logon_t);
		u_b = (LinearLayout) findViewById(R.id.u_b);
		u_m = (LinearLayout) findViewById(R.id.u_m);
		add_uLL = (LinearLayout) findViewById(R.id.add_uLL);
		add_meLL = (LinearLayout) findViewById(R.id.add_meLL);
		u_moreRL.setOnClickListener(clickListener);
		add_uLL.setOnClickListener(clickListener);
		add_meLL.setOnClickListener(clickListener);
		findViewById(R.id.btn_left).setOnClickListener(clickListener);
	}

	/**
	 * 更新详细资料
	 */
	class CardDLG extends HDefaultDialog {
		@Override
		public void error() {
			if (!cardcol.isCancle()) {
				removeLoading();
				Toast.makeText(UserRegistInfoACT.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void hit() {
			if (!cardcol.isCancle()) {
				removeLoading();
				CardData cardData;
				try {
					cardData = dataCreator.getcardData();
					data = cardData;
					if (data.isOk()) {
						setProper();
					} else {
						Toast.makeText(UserRegistInfoACT.this, data.srsh_s4,
								Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void fowardSelectGroup(String groupid) {
		Intent in = new Intent();
		in.setClass(this, SelectGroupACT.class);
		in.putExtra("mo", mo);
		in.putExtra("nick", nick);
		in.putExtra("groupId", groupid);
		in.putExtra("from_where", 4);
		startActivityForResult(in, 50);
	}

}
