/*
 * Shows the profile card of the user behind a circle join request and lets the current user open
 * that user's full card, accept them into a chosen circle, or reject the request. The shown data
 * starts as the card already parsed into dataCreator; the header button re-requests it and re-runs
 * setProp. Accepting is a chain: a group-list request, whose success opens SelectGroupACT for a
 * result, and then onActivityResult sends the add-member request. Each request keeps its
 * XmlProtocol in its own field. Every result callback except the icon download first checks that
 * its protocol was not cancelled, then hides the loading view and reads the parsed reply from
 * dataCreator.
 */
package miriren.groups.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.interfaces.HDialog;
import miriren.groups.login.BaseACT;
import miriren.groups.parser.AddMemberdData;
import miriren.groups.parser.BaseData;
import miriren.groups.parser.CardData;
import miriren.groups.parser.CardData2;
import miriren.groups.parser.GroupListData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.ui.RoundCornerImageView;
import miriren.groups.util.Download;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;

import java.io.File;

public class UserInviteInfoACT extends BaseACT {
	/**
	 * The name, signature, intro and sex views are filled by setProp; they stay empty until a card
	 * is available.
	 */
	private TextView u_name, u_sign, u_intro;
	private RoundCornerImageView user_icon;
	private ImageView u_sex;
	private Button u_material, yes, reject;
	/**
	 * Protocols for the add-member and reject requests; their callbacks test them for
	 * cancellation.
	 */
	private XmlProtocol addcol, delcol;
	/**
	 * cardcol opens the full card page, while cardcol2 refreshes this screen; each is passed back
	 * into getCard so ReadySkip can reuse it.
	 */
	private XmlProtocol cardcol, cardcol2;
	private XmlProtocol grouplistcol;
	/**
	 * did, ly and mo come from the launching intent, but mo is replaced by the card's mo when the
	 * card can be read in onCreate.
	 */
	private String did, ly, mo;
	private String nick, tel;
	private String phone_number;
	/**
	 * Card shown by setProp; CardDLG2 replaces it after a refresh.
	 */
	CardData2 data;

	private String groupId;

	protected String circelID;
	/**
	 * Set by setHeadPic and read by getSerIcon as the download target.
	 */
	private File iconFile;

	/**
	 * The card and refresh buttons only send a new request when their protocol is not already
	 * running, so repeated taps do not stack requests.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.u_material:
				if (!Util.taskIsRuuning(cardcol)) {
					cardcol = getCard(tel, new CardDLG(), false, cardcol);
					// The running request is also kept in the inherited tempcol, which the add and
					// reject paths set as well.
					tempcol = cardcol;
				}
				break;
			case R.id.yes:
				loadingGroupList();
				break;
			case R.id.reject:
				reject();
				break;
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_right_2:
				if (!Util.taskIsRuuning(cardcol2)) {
					cardcol2 = getCard(tel, new CardDLG2(), true, cardcol2);
					tempcol = cardcol2;
				}
				break;
			}
		}
	};

	/**
	 * Makes the title text and the second right header button clickable; the button refreshes the
	 * card.
	 */
	protected void SetUpHeaderViews() {
		center_txt.setText(R.string.material);
		center_txt.setOnClickListener(clickListener);
		btn_right_2.setOnClickListener(clickListener);
		btn_right_2.setBackgroundResource(R.drawable.spresh_bg);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.invite_user_info;
	}

	@Override
	protected void setUpViews() {
		user_icon = (RoundCornerImageView) findViewById(R.id.user_icon);
		u_sign = (TextView) findViewById(R.id.u_sign);
		u_name = (TextView) findViewById(R.id.u_name);
		u_sex = (ImageView) findViewById(R.id.u_sex);
		u_intro = (TextView) findViewById(R.id.u_intro);
		u_material = (Button) findViewById(R.id.u_material);
		yes = (Button) findViewById(R.id.yes);
		reject = (Button) findViewById(R.id.reject);

		u_material.setOnClickListener(clickListener);
		yes.setOnClickListener(clickListener);
		reject.setOnClickListener(clickListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ly = getIntent().getStringExtra("ly");
		did = getIntent().getStringExtra("did");
		mo = getIntent().getStringExtra("mo");
		// When true, setProp shows the raw phone number, and the full card page receives the same
		// flag.
		isShow = getIntent().getBooleanExtra(SHOW, false);
		setUpViews();
		// A failure here leaves data null, so setProp shows nothing and nick stays unset.
		try {
			data = dataCreator.getcardData2();
			nick = data.ni;
			mo = data.mo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		setProp();
	}

	public static final String SHOW = "show";
	private boolean isShow;

	public void setProp() {
		if (data != null) {
			tel = data.mo;
			// Without a phone number the plain nickname is used; otherwise Hutils builds the
			// display name from the number and the card.
			String str = tel == null ? data.ni : Hutils.getShowName2(this, tel, data);
			// The name is followed by pca in parentheses; with isShow the phone number takes the
			// name's place.
			u_name.setText((isShow ? tel : str) + "(" + data.pca + ")");
			// Falls back to the nickname when ot is empty.
			u_sign.setText(Tools.isEmpty(data.ot) ? data.ni : data.ot);
			u_intro.setText(ly);
			u_sex.setVisibility(View.VISIBLE);
			// Sex "1" shows the woman icon and "0" the man icon; any other value hides the icon.
			if (Tools.stringEquals(data.sex, "1"))
				u_sex.setImageBitmap(BitmapFactory.decodeResource(
						this.getResources(), R.drawable.sex_woman));
			else if (Tools.stringEquals(data.sex, "0"))
				u_sex.setImageBitmap(BitmapFactory.decodeResource(
						this.getResources(), R.drawable.sex_man));
			else
				u_sex.setVisibility(View.GONE);

			setIcon();
		}
	}

	/**
	 * With data.ns set to "abc", the cached file "/sdcard/DCIM/.Camera/abc.jpg" is shown at once
	 * and the same path is then downloaded again.
	 */
	private void setIcon() {
		String ns = data.ns;
		if (ns != null && !"".equals(ns)) {
			ns = ns + ".jpg";
			// setHeadPic must run first, because it sets iconFile, which getSerIcon needs as the
			// target path.
			setHeadPic(ns);
			getSerIcon(iconFile.toString(), new DownIconDialog(ns));
		} else
			user_icon.setImageResource(R.drawable.default_my);
	}

	/**
	 * Download callback that only reacts to success, by reloading the picture from the downloaded
	 * file.
	 */
	class DownIconDialog implements HDialog {
		String ns;

		public DownIconDialog(String ns) {
			this.ns = ns;
		}

		public void show() {
		}

		public void setPercent(int percent) {
		}

		public void hit() {
			setHeadPic(ns);
		}

		public void error() {
		}
	}

	/**
	 * Posts a DownMyIconXML body built from tel to the picture URL and writes the reply to local;
	 * the task is queued on the application with the argument 2.
	 */
	private void getSerIcon(String local, HDialog dialog) {
		XMLRequestBodyers.DownMyIconXML downMyIconXML = new XMLRequestBodyers.DownMyIconXML(
				this, tel);
		Download download = new Download(loginData.getUrl_pic(), local, dialog,
				downMyIconXML.toXml().getBytes(), this);
		GroupsAppliction o = (GroupsAppliction) this.getApplication();
		o.addTask(download.asTask(), 2);
	}

	private void setHeadPic(String ns) {
		iconFile = new File("/sdcard/DCIM/.Camera", (ns));
		// A missing file leaves the current image unchanged.
		if (iconFile.exists()) {
			// An empty file is deleted so it is not decoded, and the default picture is shown
			// instead.
			if (iconFile.length() == 0) {
				iconFile.delete();
				user_icon.setImageResource(R.drawable.default_my);
			} else {
				Bitmap bit = BitmapFactory.decodeFile(iconFile.toString());
				user_icon.setImageBitmap(bit);
				if (bit != null && bit.isRecycled())
					bit.recycle();
			}
		}
	}

	/**
	 * Sends a card request for the given number; isDy selects the key "dyhe" instead of "azhe" and
	 * is also passed to ReadySkip.getCard. The returned protocol must be stored by the caller,
	 * because the callbacks test it.
	 */
	public XmlProtocol getCard(String mo, HDialog hd, boolean isDy,
			XmlProtocol col) {
		showLoading();
		GroupsAppliction o = (GroupsAppliction) getApplication();
		XMLRequestBodyers.CardXml cardXml = new XMLRequestBodyers.CardXml(this);
		cardXml.key = "azhe";
		if (isDy)
			cardXml.key = "dyhe";
		cardXml.mo = mo;
		// If the login number cannot be read, the request is still sent without tel.
		try {
			cardXml.tel = loginData.telephonyNumber;
		} catch (Exception e) {
			e.printStackTrace();
		}
		ReadySkip ma = new ReadySkip(hd, cardXml, col, o);
		return ma.getCard(isDy);
	}

	/**
	 * Result of the material button: on success it opens the full card page, otherwise it shows
	 * the server message.
	 */
	class CardDLG extends HDefaultDialog {
		@Override
		public void hit() {
			if (!cardcol.isCancle()) {
				removeLoading();
				try {
					CardData cardData = dataCreator.getcardData();
					if (cardData.isOk()) {
						Intent card = new Intent(UserInviteInfoACT.this,
								UserRegistInfoACT.class);
						// SINGLE_TOP reuses the card page if it is already on top instead of
						// stacking another one.
						card.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						card.putExtra(SHOW, isShow);
						startActivity(card);
					} else
						Toast.makeText(UserInviteInfoACT.this,
								cardData.srsh_s4, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void error() {
			if (!cardcol.isCancle()) {
				removeLoading();
				Toast.makeText(UserInviteInfoACT.this,
						R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Result of the header refresh: it replaces data and redraws the views, while nick and mo keep
	 * their onCreate values.
	 */
	class CardDLG2 extends HDefaultDialog {
		@Override
		public void hit() {
			if (!cardcol2.isCancle()) {
				removeLoading();
				try {
					data = dataCreator.getcardData2();
					if (data.isOk()) {
						setProp();
					} else
						Toast.makeText(UserInviteInfoACT.this, data.srsh_s4,
								Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void error() {
			if (!cardcol2.isCancle()) {
				removeLoading();
				Toast.makeText(UserInviteInfoACT.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * First step of accepting: the group list is loaded with this user's mo, and only a successful
	 * reply moves on to the circle picker.
	 */
	private void loadingGroupList() {
		phone_number = loginData.telephonyNumber;
		if (!Util.taskIsRuuning(grouplistcol)) {
			HDefaultDialog HDefaultdialog = new HDefaultDialog() {

				@Override
				public void hit() {
					if (!grouplistcol.isCancle()) {
						removeLoading();
						// action_doing is cleared on both success and error; onActivityResult
						// clears it again after the picker returns.
						action_doing = false;
						try {
							GroupListData data = dataCreator
									.getGroupListData4();
							if (data.isOk()) {
								fowardSelectGroup(circelID);
							} else {
								Toast.makeText(
										UserInviteInfoACT.this,
										data.srsh_s4, Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void error() {
					if (!grouplistcol.isCancle()) {
						removeLoading();
						Toast.makeText(
								UserInviteInfoACT.this,
								R.string.net_error,
								Toast.LENGTH_SHORT).show();
						action_doing = false;
					}
				}
			};

			String url = loginData.getUrl_group();
			showLoading();
			grouplistcol = Util.getGroupList2(HDefaultdialog, grouplistcol,
					this, phone_number, url, mo);
		}
	}

	/**
	 * Opens the circle picker with request code 50 and from_where 4; onActivityResult matches on
	 * the same code 50.
	 */
	@Override
	protected void fowardSelectGroup(String circelID) {
		Intent in = new Intent();
		in.setClass(UserInviteInfoACT.this, SelectGroupACT.class);
		in.putExtra("nick", nick);
		in.putExtra("mo", mo);
		in.putExtra("did", did);
		in.putExtra("groupId", circelID);
		in.putExtra("from_where", 4);
		startActivityForResult(in, 50);
	}

	/**
	 * Second step of accepting: the picker returns the chosen circle ids, and the add-member
	 * request is built from them with did and the name and mo of the current card.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		action_doing = false;
		// A cancelled picker or a null intent sends nothing.
		if (requestCode == 50 && resultCode == RESULT_OK) {
			if (data != null) {
				groupId = data.getStringExtra("ids");// 此处返回的是圈子id
				HDefaultDialog hd = new AddGroupDialog();
				try {
					// 选择圈子后 ，直接执行添加
					String na = dataCreator.getcardData2().ni;
					XMLRequestBodyers.BulkAddMemberXML bulkAddMemberXML = new XMLRequestBodyers.BulkAddMemberXML(
							this, groupId, did, na,
							dataCreator.getcardData2().mo);
					ReadySkip ma = new ReadySkip(hd, bulkAddMemberXML, addcol,
							(GroupsAppliction) this.getApplication());
					showLoading();
					addcol = ma.addGroupMember();
					tempcol = addcol;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * On success it shows a long confirmation and closes the screen; on failure it shows the
	 * server message.
	 */
	class AddGroupDialog extends HDefaultDialog {
		@Override
		public void hit() {
			if (!addcol.isCancle()) {
				removeLoading();
				try {
					AddMemberdData addMemberdData = dataCreator
							.getAddMemberdData();
					if (addMemberdData.isOk()) {
						Toast.makeText(UserInviteInfoACT.this,
								R.string.add_group_suc, Toast.LENGTH_LONG)
								.show();
						finish();
					} else
						Toast.makeText(UserInviteInfoACT.this,
								addMemberdData.srsh_s4, Toast.LENGTH_SHORT)
								.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void error() {
			if (!addcol.isCancle()) {
				removeLoading();
				Toast.makeText(UserInviteInfoACT.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Result of reject: on success it confirms the rejection and closes the screen.
	 */
	class DelDLG extends HDefaultDialog {
		@Override
		public void hit() {
			if (!delcol.isCancle()) {
				removeLoading();
				try {
					BaseData baseData = dataCreator.getDelOneNoticeData();
					if (baseData.isOk()) {
						Toast.makeText(UserInviteInfoACT.this, "您已拒绝加圈请求",
								Toast.LENGTH_SHORT).show();
						finish();
					} else
						Toast.makeText(UserInviteInfoACT.this, baseData.srsh_s4,
								Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void error() {
			if (!delcol.isCancle()) {
				removeLoading();
				Toast.makeText(UserInviteInfoACT.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends a DelOneTrendsXml request with the login number, did and mo to remove the request
	 * notice; it does not check for a request that is already running.
	 */
	private void reject() {
		try {
			showLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
		GroupsAppliction application = (GroupsAppliction) this
				.getApplication();
		XMLRequestBodyers.DelOneTrendsXml bulkGetAddMemberXML = new XMLRequestBodyers.DelOneTrendsXml(
				this);
		bulkGetAddMemberXML.tel = loginData.telephonyNumber;
		bulkGetAddMemberXML.did = did;
		bulkGetAddMemberXML.mo = mo;
		DelDLG delDLG = new DelDLG();
		ReadySkip ma = new ReadySkip(delDLG, bulkGetAddMemberXML, delcol,
				application);
		delcol = ma.delOneTrend();
		tempcol = delcol;
	}

	@Override
	protected void doResume() throws Exception {

	}
}
