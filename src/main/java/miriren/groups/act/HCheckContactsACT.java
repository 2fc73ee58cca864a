/*
 * Lets the user tick phone contacts with mobile numbers and then either add them to the current
 * group, create a new group, or open an SMS draft to them, depending on the "flag" intent extra.
 * Contact rows come from the platform contacts provider through getCursor, which replaces the
 * single shared cursor that the Madapter list shows. Group requests go through ReadySkip, which
 * keeps an XmlProtocol handle in col or addMemberCol, while the inner HDDialog subclasses get hit
 * or error when the request ends. The loading dialog is shown before each request and dismissed by
 * those callbacks, and its back key cancels col.
 */
package miriren.groups.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.adapter.HFlagCursorAdapter;
import miriren.groups.parser.AddMemberdData;
import miriren.groups.parser.DataCreator;
import miriren.groups.parser.LoginData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.BasePOJO;
import miriren.groups.po.ContactsPOJO;
import miriren.groups.po.MemberPOJO;
import miriren.groups.util.HDDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity holding one contacts cursor at a time; every query closes the previous cursor first,
 * and onDestroy closes the last one.
 */
public class HCheckContactsACT extends Activity {

	private Button check_select;
	private ListView contactList;
	private Cursor cursor;
	private Madapter adapter;
	private EditText searchBox;

	private boolean showingSelected;

	private TextView newGroupLogo;

	private String flag;
	/**
	 * Handle for the new-group request and the group list refresh that follows it; the loading
	 * dialog's back key cancels it, and the callbacks check isCancle before acting.
	 */
	private XmlProtocol col;
	private XmlProtocol addMemberCol;

	private boolean speedstart = false;
	private boolean new_group = false;
	/**
	 * Appended as a number to the need_auth_num text when DLG_LOADING's sibling dialog
	 * DLG_NEEDAUTHNUM is built.
	 */
	int need_auth_num = 0;
	public static final int DLG_LOADING = 1;
	public static final int DLG_NEEDAUTHNUM = 2;

	DataCreator dataCreator;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DLG_LOADING:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setTitle(R.string.requsetting);
			dialog.setCancelable(false);
			// The dialog cannot be cancelled in the usual way, so Back is caught here to cancel
			// the running request and dismiss the dialog; returning true consumes the key.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean ret = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (col != null) {
							col.cancle();
						}
						myDismissDialogLoading();
						ret = true;
					}
					return ret;
				}
			});
			break;
		case DLG_NEEDAUTHNUM:
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage(new StringBuilder(getText(R.string.need_auth_num)
					.toString()).append(need_auth_num).toString());
			b.setNeutralButton(R.string.confirm, null);
			dialog = b.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	private GroupListDialog groupHD;
	private boolean getGroupList = false;

	/**
	 * Starts the group list refresh with groupHD as its callback, so that GroupListDialog.hit runs
	 * a second time, now with getGroupList set.
	 */
	private void getGroupList() {
		try {
			LoginData loginData = dataCreator.getLoginDataInstance();
			XMLRequestBodyers.GroupXML gx = new XMLRequestBodyers.GroupXML(this,
					loginData.telephonyNumber);
			ReadySkip rs = new ReadySkip(groupHD, gx, col,
					(GroupsAppliction) getApplication());

			col = rs.refGroupsInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.check_contacts);

		dataCreator = Hutils.getDataCreator(this);
		groupname = this.getIntent().getStringExtra("groupname");
		speedstart = getIntent().getBooleanExtra("speedstart", false);
		initView();
	}

	private void getIntentInfo() {
		flag = this.getIntent().getStringExtra("flag");
		// The string is compared only after the null check, so a missing extra leaves new_group
		// false.
		if (flag != null && flag.equals("newGroup")) {
			new_group = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		getIntentInfo();
		// Hands the current cursor to the adapter again so the list rebinds when the activity
		// comes back to the front.
		adapter.changeCursor(cursor);
	}

	private void initView() {
		MListener l = new MListener();
		contactList = (ListView) findViewById(R.id.check_contacts_list);
		searchBox = (EditText) findViewById(R.id.quan_search_contacts);

		Button next = (Button) findViewById(R.id.btn_right_2);
		next.setBackgroundResource(R.drawable.confirm_bg);

		newGroupLogo = (TextView) findViewById(R.id.title);

		if ("goBatchSendSms".equals(flag)) {
		}

		next.setOnClickListener(l);
		findViewById(R.id.btn_left).setOnClickListener(l);
		findViewById(R.id.new_contact).setOnClickListener(l);

		newGroupLogo.setText(getString(R.string.contacts));

		// For batch SMS the list holds only contacts whose number matches a current group member;
		// with two members the clause becomes "data1 in (?,? )" with their info values as
		// arguments.
		if (flag != null && flag.equals("goBatchSendSms")) {
			StringBuilder sb = new StringBuilder();
			try {
				List<MemberPOJO> mps = dataCreator.getGroupMemberData().list;
				List<String> args = new ArrayList<String>();
				sb.append("data1 in (");
				for (BasePOJO pj : mps) {
					sb.append("?").append(",");
					args.add(String.valueOf(pj.info));
				}
				// Drops the comma after the last placeholder before closing the bracket.
				sb.replace(sb.length() - 1, sb.length(), "")
						.append(" )");

				getCursor("", sb.toString(),
						args.toArray(new String[args.size()]));
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			getCursor("", okTelWhere, null);
		}

		adapter = new Madapter(this, cursor);
		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// bSelect is only ever set to true here, so each text change queries the provider
				// again with the typed text and resets the view to the full list.
				if (bSelect) {

					getCursor(s.toString(), okTelWhere, null);
					adapter.changeCursor(cursor);

					showingSelected = false;
					if (check_select != null) {
						check_select.setText(getString(R.string.group_check_select));
					}
					newGroupLogo.setText(getString(R.string.contacts));

				}
				bSelect = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Starts with an empty tick list, which the confirm button checks before sending any
		// request.
		adapter.setCheckList(new ArrayList<Object>());
		contactList.setAdapter(adapter);

	}
	
	// mobile numbers whose last 11 digits start with 13, 14, 18 or 15
	private String okTelWhere = "substr(substr(data1,-11,11),1,2) in ('13','14','18','15')";

	private boolean bSelect = true;

	/**
	 * Builds a query limited to the ticked contacts, for example ids 5 and 9 give "_id in (5,9)";
	 * with nothing ticked it uses Integer.MAX_VALUE as the only id so the clause stays a valid
	 * "in" list.
	 */
	private void getSelectCursor() {
		List<Object> list = adapter.getOnCheckList();
		if (list.size() != 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("_id in (");
			for (Object ob : list) {
				ContactsPOJO pj = (ContactsPOJO) ob;
				sb.append(pj._id).append(",");
			}
			sb.replace(sb.length() - 1, sb.length(), "").append(")");

			getCursor(null, sb.toString(), null);
		} else {
			getCursor(null, "_id in (2147483647)", null);
		}

	}

	/**
	 * Joins the ticked numbers with ";" into one sms: URI, for example "sms:a;b" for two contacts,
	 * and opens the SENDTO handler with the invite text, then closes this screen. It is only
	 * called when at least one contact is ticked, so the trailing-separator trim always has a
	 * character to remove.
	 */
	private void sendMessage() {
		StringBuilder tels = new StringBuilder();
		List<Object> checkList = adapter.getOnCheckList();

		for (int i = 0; i < checkList.size(); i++) {
			ContactsPOJO cp = (ContactsPOJO) checkList.get(i);
			tels.append(cp.tel).append(";");
		}

		tels.replace(tels.length() - 1, tels.length(), "");
		Intent it = new Intent();
		it.setAction("android.intent.action.SENDTO");
		it.setData(Uri.parse("sms:" + tels));
		it.putExtra("sms_body", getString(R.string.invate_string));

		this.startActivity(it);

		finish();
	}

	private String groupname = "";

	/**
	 * Creates the callback before the request so the same groupHD instance also serves the later
	 * group list refresh.
	 */
	private void newGroup() throws Exception {
		groupHD = new GroupListDialog();
		XMLRequestBodyers.GetNewGroupXML gx = new XMLRequestBodyers.GetNewGroupXML(this,
				dataCreator.getLoginDataInstance().telephonyNumber,
				adapter.getOnCheckList(), groupname);
		ReadySkip rs = new ReadySkip(groupHD, gx, col,
				(GroupsAppliction) getApplication());
		col = rs.getNewGroupInfo();

	}

	/**
	 * Handles two request endings in turn: first the new-group reply, then, when that reply is OK,
	 * the group list refresh it starts.
	 */
	class GroupListDialog extends HDDialog {
		@Override
		public void hit() {
			if (col.isCancle()) {
				return;
			}
			// In quick-start mode nothing is shown; flags are set so other screens reload their
			// data, and the activity closes.
			if (speedstart) {
				dataCreator.getFlagPOJO().needRefresh = true;
				dataCreator.getFlagPOJO().groupListRef = true;
				finish();
			} else {
				if (getGroupList) {
					myDismissDialogLoading();
					try {
						if (!"OK".equals(dataCreator.getGroupListData().srsh_s3)) {
							Toast.makeText(HCheckContactsACT.this,
									R.string.refresh_groups_failure,
									Toast.LENGTH_SHORT).show();
						}
						// Result code 10 is set even when the refresh failed, because the group
						// itself was already created.
						HCheckContactsACT.this.setResult(10);
					} catch (Exception e) {
						e.printStackTrace();
					}
					getGroupList = false;
					try {
						Toast.makeText(
								HCheckContactsACT.this,
								getString(R.string.group_new_checking_member0)
										+ dataCreator.getNewGroupData().group_check_num
										+ getString(R.string.group_new_checking_member1),
								Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
					}

					finish();
				} else {
					try {
						if ("OK"
								.equals(dataCreator.getNewGroupData().srsh_s3)) {
							Util.updateStatistics(HCheckContactsACT.this,
									"self_newgroup");
							// Set before getGroupList() is called, so the next hit takes the
							// refresh branch instead of handling the new-group reply again.
							getGroupList = true;
							getGroupList();
							dataCreator.getFlagPOJO().groupListRef = true;
						} else {
							myDismissDialogLoading();
							Toast.makeText(HCheckContactsACT.this,
									dataCreator.getNewGroupData().srsh_s4,
									Toast.LENGTH_SHORT).show();
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}

		@Override
		public void error() {
			myDismissDialogLoading();
			Toast.makeText(HCheckContactsACT.this,
					miriren.groups.R.string.net_error, Toast.LENGTH_SHORT)
					.show();
		}

	}

	private void addGroupMember() {
		try {
			GroupsAppliction ga = ((GroupsAppliction) getApplication());
			AddMemberDialog hd = new AddMemberDialog();

			XMLRequestBodyers.GroupAddMemberXML gax = new XMLRequestBodyers.GroupAddMemberXML(
					this, dataCreator.getGroupMainData().group_id,
					adapter.getOnCheckList());

			ReadySkip rs = new ReadySkip(hd, gax, addMemberCol, ga);
			addMemberCol = rs.addGroupMember();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callback for the add-member request: on an OK reply it sets result 1 and closes; the loading
	 * dialog is dismissed whether or not parsing threw.
	 */
	class AddMemberDialog extends HDDialog {
		@Override
		public void hit() {
			if (addMemberCol.isCancle()) {
				return;
			}
			try {
				AddMemberdData data = dataCreator.getAddMemberdData();
				if (data.srsh_s3.equals("OK")) {
					setResult(1);
					finish();
				} else {
					Toast.makeText(HCheckContactsACT.this, R.string.net_error,
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			myDismissDialogLoading();
		}

		@Override
		public void error() {
			Toast.makeText(HCheckContactsACT.this,
					miriren.groups.R.string.net_error, Toast.LENGTH_SHORT)
					.show();
			myDismissDialogLoading();
		}
	}

	private void myDismissDialogLoading() {
		try {
			// dismissDialog throws when the dialog was never shown through showDialog, which
			// happens when a callback arrives after a cancel.
			dismissDialog(DLG_LOADING);
		} catch (Exception e) {
			// the loading dialog may not be showing
		}
	}

	class MListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				// Back first leaves the ticked-only view and returns to the full mobile list; only
				// a second press closes the activity.
				if (showingSelected) {
					showingSelected = false;
					getCursor(null, okTelWhere, null);
					adapter.changeCursor(cursor);
					check_select.setText(getString(R.string.group_check_select));
				} else
					finish();
				break;
			case R.id.btn_right_2:
				try {
					if (adapter.getOnCheckList() == null
							|| adapter.getOnCheckList().size() == 0) {
						Toast.makeText(HCheckContactsACT.this,
								R.string.selected_member_null,
								Toast.LENGTH_SHORT).show();
					} else {

						// Counts the group's existing members, treating an unreadable list as
						// empty; a new group counts only the ticked contacts.
						int size = 0;
						try {
							size += dataCreator.getGroupMemberData().list
									.size();
						} catch (Exception e) {
							e.printStackTrace();
							size = 0;
						}
						if (new_group) {
							size = 0;
						}
						// The total may be at most 199: with 150 existing members, 49 ticked pass
						// but 50 ticked give 200 and are rejected.
						if (size + adapter.getOnCheckList().size() > 199) {
							Toast.makeText(HCheckContactsACT.this,
									R.string.selected_member__over_max,
									Toast.LENGTH_SHORT).show();
						} else if (flag.equals("addGroupMember")) {
							showDialog(DLG_LOADING);
							addGroupMember();
						} else if ("goBatchSendSms".equals(flag)) {
							sendMessage();
						} else if ("newGroup".equals(flag)) {
							showDialog(DLG_LOADING);
							newGroup();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case R.id.new_contact:
				startActivityForResult(new Intent(HCheckContactsACT.this, NewContactsACT.class), 0);
				break;

			default:
				break;
			}

		}

	}

	/** back from NewContactsACT: the list is read again, so a contact made there can be ticked */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getCursor(searchBox.getText().toString(), okTelWhere, null);
		adapter.changeCursor(cursor);
	}

	public class Madapter extends HFlagCursorAdapter {

		public Madapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public Object getItemByCursor(Cursor cursor) {
			ContactsPOJO cp = new ContactsPOJO();
			cp._id = cursor.getString(0);
			cp.name = cursor.getString(2);
			cp.tel = cursor.getString(1);
			return cp;
		}

		@Override
		public View hBindView(View convertView, Context ctx, Cursor cursor) {
			// Relies on newView having stored a Holder as the tag of every row view it creates.
			Holder holder = (Holder) convertView.getTag();
			holder.nameView.setText(cursor.getString(2));
			holder.telView.setText(cursor.getString(1));
			return convertView;
		}

		@Override
		public View newView(Context context, Cursor cursor,
				ViewGroup viewGroup) {
			View convertView = LayoutInflater.from(context).inflate(
					R.layout.check_contact_item, null);
			Holder holder = new Holder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.contacts_name);

			holder.telView = (TextView) convertView
					.findViewById(R.id.contacts_tel);
			holder.check_item = convertView
					.findViewById(R.id.check_contact_item);
			convertView.setTag(holder);
			return convertView;
		}

		@Override
		public boolean repeat(Object object) {
			String mtel = ((ContactsPOJO) object).tel;

			List<Object> lists = getOnCheckList();
			for (Object ob2 : lists) {
				String tel = ((ContactsPOJO) ob2).tel;
				if (tel.equals(mtel)) {
					return true;
				}
			}
			return false;
		}

		public class Holder extends HFlagCursorAdapter.IFlagHolder {
			CheckBox checkBox;
			TextView nameView;
			TextView telView;
			View check_item;

			@Override
			public void onClickViewClick(View view, Cursor cur, boolean onCheck) {
				checkBox.setChecked(onCheck);
			}

			@Override
			public View getClickView() {
				// The checkbox is the view whose clicks toggle the row's ticked state.
				return checkBox;
			}

		}
	}

	@Override
	protected void onDestroy() {
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroy();
	}

	/**
	 * A non-empty query switches to the filter URI with the text appended, so the provider matches
	 * it against names and numbers; the where clause and its arguments are applied on top.
	 */
	public void getCursor(String query, String where, String[] values) {
		if (query == null)
			query = "";

		Uri turi = Phone.CONTENT_URI;
		// A null query was already turned into "", so an empty or null query both list every phone
		// row.
		if (!query.toString().equals("")) {
			turi = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI,
					query.toString());
		}
		// Closing here keeps one open cursor at a time; callers must pass the new cursor to the
		// adapter, since the old one is now closed.
		if (cursor != null) {
			cursor.close();
		}
		// On API level 7 and below the rows are sorted by display name with localized collation,
		// and a query that fails is caught: the user is told about special characters and the
		// search box is cleared.
		if (Build.VERSION.SDK_INT <= 7) {
			try {
				cursor = getContentResolver().query(
						turi,
						new String[] { Phone._ID, Phone.NUMBER,
								Phone.DISPLAY_NAME }, where, values,
						Phone.DISPLAY_NAME
								+ " COLLATE LOCALIZED ASC");
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.special_characters,
						Toast.LENGTH_SHORT).show();
				searchBox.setText("");
			}
		} else {
			// Newer levels sort by the provider's sort_key column, and an exception from this
			// query is not caught here.
			cursor = getContentResolver().query(
					turi,
					new String[] { Phone._ID, Phone.NUMBER, Phone.DISPLAY_NAME },
					where,
					values, " sort_key");
		}

	}

}
