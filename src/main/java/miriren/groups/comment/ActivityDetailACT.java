/*
 * Shows one group activity's detail screen: theme, time, place, description, member replies and
 * the action buttons that fit the viewer's role and the activity's state. It first draws the
 * ActivityData already cached in the shared dataCreator. Later reloads, paging, join, reject,
 * cancel, edit, comments and delete each send an XmlProtocol task queued on the application. Their
 * HDDialog callbacks read the reply back from dataCreator. A successful detail reply passes
 * through setUpState, which turns the server's at, ex and cf codes into static flags, and then
 * through refresh, which redraws text, members and buttons. The static doing, refresh_doing and
 * more_doing flags stop the refresh and paging requests from overlapping, and only the ACTDialog
 * and MoreDialog callbacks clear them.
 */
package miriren.groups.comment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.interfaces.HDialog;
import miriren.groups.login.BaseACT;
import miriren.groups.parser.ActivityData;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.Comment;
import miriren.groups.po.UserStateData;
import miriren.groups.ui.LoadingView;
import miriren.groups.util.DialogUtils;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;
import miriren.groups.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class ActivityDetailACT extends BaseACT {
	/**
	 * One XmlProtocol per request kind. The cancel, join, reject, edit and comment protocols are
	 * built on first use and then reset with a new body, while getData builds a fresh refreshcol
	 * on every call.
	 */
	private XmlProtocol col, delItem, cancol, joincol, rejectcol, editcol, cmtscol, refreshcol;
	/**
	 * isLoading is cleared after a successful refresh. laterJoin is set only when setUpState sees
	 * cf 2 and is never cleared here, so it stays true for the rest of this screen's life.
	 */
	private boolean isLoading, laterJoin;
	private static final int DLG_CANCELACT = 3 ;
	private static final int DLG_REJECTACT = 4 ;
	private List<UserStateData> userList;
	/**
	 * Static, so every instance shares them. The refresh and load-more click handlers set them
	 * before sending, and the ACTDialog and MoreDialog callbacks reset them on success or error.
	 */
	protected static boolean refresh_doing = false;
	protected static boolean more_doing = false;
	
	/**
	 * Role and choice flags written by setUpState and read by refresh and setButton. Being static
	 * they carry over between instances and keep their old values when a reply holds a code
	 * setUpState does not map.
	 */
	public static boolean isStarter = false;
	public static String act_state = "";
	public static boolean enableChange = true;
	public static boolean firstSelect = true;
	public static boolean isTake = false;
	/**
	 * Set by getData for every detail or paging request. getDetail and the load-more click skip
	 * while it is true.
	 */
	static boolean doing = false;
	private List<UserStateData> users;
	private List<Comment> comments;
	/**
	 * Paging for the comments request in getCMTS. startIndex stays 0 here, so that request always
	 * asks for the first ten comments.
	 */
	private int startIndex = 0;
	private int pageSize = 10;
	/**
	 * Activity id copied from data.w; also passed to getShareGroupList when the share row is
	 * tapped.
	 */
	private String w;
	private ImageView marker, more, discuss, voice, line;
	private ActivityData data;
	private TextView name, share, detail, theme, time, time_up, address, member_state, starter;
	private View shareLL;
	private ScrollView scroll;
	private AsyncImageView photo;
	private ImageView sex;
	private Intent gIntent;
	private Hutils hutils;
	/**
	 * actID and c_id go into every request body, and getDetailFromLocal fills both from the cached
	 * data.
	 */
	private String actID = "";
	private String c_id = "";
	private String url,actUrl;
	private String part_num;
	private String phone_number;
	/**
	 * size is the total member count parsed from data.l1 and tot the running count of rows added.
	 * getUsers caps tot at size; startAsync2 only adds to it.
	 */
	private int size, tot;
	private LoadingView refresh,data_loading;
	private Button btn_1, btn_2, btn_opration;
	private LinearLayout member_state_layout;
	private LinearLayout rect_layout;
	private HDDialog ad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the login URLs or the cached ActivityData cannot be read, the screen closes at once,
		// because every later step reads data.
		try {
			actUrl = loginData.getUrl_activity();
			url = loginData.getUrl_real();
			phone_number = loginData.telephonyNumber;
			data = dataCreator.getActivityDataInstance();
			userList = data.users;
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return ;
		}
		hutils = new Hutils(instance);
		gIntent = getIntent();
		gname = gIntent.getStringExtra("gName");
		c_id = gIntent.getStringExtra("group_id");
		// The group_id extra is tried first with data.id as fallback, but getDetailFromLocal then
		// sets c_id to data.id anyway.
		if ( c_id == null || "".equals(c_id)) {
			c_id = data.id;
		}
		w = data.w;
		gcs = data.gcs;
		log.d("zd:" + data.zd + ", K:" + data.k1);
		setUpViews();
		// The first doResume after creation must not reload, since getDetailFromLocal has just
		// drawn the cached data.
		doRefresh = false;
		getDetailFromLocal();
	}

	private boolean doRefresh = false;
	 @Override
		protected void onStart() {
			super.onStart();
		}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void doResume() throws Exception {
		// The first call only arms doRefresh; each later call shows the loading view and reloads
		// the detail, for example on returning from StartACT or CommentACT.
		if (doRefresh) {
		showLoading();
		getDetail();
		} else
			doRefresh = true;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_detail;
	}

	@Override
	protected void SetUpHeaderViews() {
		center_txt.setText(R.string.activity);
		btn_right_2.setBackgroundResource(R.drawable.discuss_d);
		findViewById(R.id.btn_left).setOnClickListener(doClick);
		btn_right_2.setOnClickListener(doClick);
	}

	@Override
	protected void setUpViews() {
		btn_opration = (Button) findViewById(R.id.btn_opration);
		btn_1 = (Button) findViewById(R.id.btn_1);
		btn_2 = (Button) findViewById(R.id.btn_2);
		line = (ImageView) findViewById(R.id.line);
		refresh = (LoadingView) findViewById(R.id.refresh);
		time_up = (TextView) findViewById(R.id.time_up);
		starter = (TextView) findViewById(R.id.starter);
		theme = (TextView) findViewById(R.id.theme);
		time = (TextView) findViewById(R.id.time);
		address = (TextView) findViewById(R.id.address);
		detail = (TextView) findViewById(R.id.detail);
		member_state = (TextView) findViewById(R.id.member_state);
		member_state_layout = (LinearLayout) findViewById(R.id.member_state_layout);
		rect_layout = (LinearLayout) findViewById(R.id.rect_layout);
		
		refresh.setOnClickListener(doClick);
		data_loading = (LoadingView) findViewById(R.id.data_loading);
		data_loading.setVisibility(View.GONE);
		data_loading.setOnClickListener(doClick);
		marker = (ImageView) findViewById(R.id.marker);
		marker.setOnClickListener(doClick);
		
		// The top sign shows only when data.zd equals 1 as judged by Tools.stringEquals.
		findViewById(R.id.top_sign).setVisibility(Tools.stringEquals(data.zd, 1) ? View.VISIBLE : View.GONE);
		photo = (AsyncImageView) findViewById(R.id.photo);
		sex = (ImageView) findViewById(R.id.sex);
		discuss = (ImageView) findViewById(R.id.discuss);
		voice = (ImageView) findViewById(R.id.voice);
		more = (ImageView) findViewById(R.id.more);
		name = (TextView) findViewById(R.id.name);
		share = (TextView) findViewById(R.id.share);
		shareLL = findViewById(R.id.shareLL);
		scroll = (ScrollView) findViewById(R.id.scroll);
		findViewById(R.id.head_item).setOnClickListener(doClick);
		photo.setOnClickListener(doClick);
		shareLL.setOnClickListener(doClick);
		name.setOnClickListener(doClick);
		discuss.setOnClickListener(doClick);
		voice.setOnClickListener(doClick);
		more.setOnClickListener(doClick);
		// Fills the header photo, name and share row from the launching intent's extras.
		hutils.setCommonHeadValue(gIntent,photo,share,name,findViewById(R.id.share_bg),findViewById(R.id.more));
	}

	/**
	 * One listener for header and body controls, dispatching on view id.
	 */
	private View.OnClickListener doClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			log.d("vid:" + v.getId());
			switch (v.getId()) {
			case R.id.refresh:
				// Ignored while a paging or refresh request is already marked running; getDetail
				// then also checks doing.
				if (!(more_doing || refresh_doing)) {
					refresh_doing = true;
					more_doing = false;
					refresh.onLoading();
					getDetail();
				}
				break;
			case R.id.marker: // 地图
				// Only when the activity has coordinates. They go as the string pair wei and jing,
				// with the address that refresh stored in addr, and a false return means no map
				// app was found.
				if (data.la_lo) {
					try {
						boolean isInstallGMap = Hutils.startMapACT(ActivityDetailACT.this,new String[]{data.wei,data.jing},addr);
						if (!isInstallGMap) {
							showToast(R.string.no_install_gmap);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.data_loading:
				// Load-more is skipped while any request runs. data.k1 from the last reply is the
				// start index of the next page, defaulting to 50 when absent. A non-numeric k1
				// makes parseInt throw.
				if (!(more_doing || refresh_doing || doing)) {
					refresh_doing = false;
					more_doing = true;
					data_loading.onLoading();
					String s = data.k1;
					if ( data.k1 == null) {
						s = "50";
					}
					getData(new MoreDialog(),Integer.parseInt(s));
				}
				break;
			case R.id.head_item:
			case R.id.name:
				initMyInfo("my", data.uid);
				break;
			case R.id.photo:
				createMTDLG(gIntent.getStringExtra("photo"));
				break;
			case R.id.shareLL:
				// Sharing opens only when the intent extra est equals 1.
				if (Tools.stringEquals(getIntent().getStringExtra("est"),1)) {
					getShareGroupList(w);
				}
				break;
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_right_2:
				showLoading();
				getCMTS();
				break;
			}
		}

	};

	/**
	 * Address last drawn by refresh, handed to the map screen by both map entry points.
	 */
	private String addr = "";

	/**
	 * Opens the map at the given coordinates with the current address. A false result from
	 * startMapACT gives the no-map toast, and exceptions are only printed.
	 */
	public void setLocation(double[] latitu) {
		try {
			boolean isInstallGMap = Hutils.startMapACT(this,latitu,addr);
			if (!isInstallGMap) {
				showToast(R.string.no_install_gmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Redraws the screen from data. It must run after setUpState, because it and setButton read
	 * the static role and state flags.
	 */
	private void refresh() {
		member_state_layout.removeAllViews();
		// Participants see the starter's name and the alternate label texts; the starter's screen
		// keeps the layout defaults.
		if (!isStarter) {
			starter.setText(data.ni);
		}

		int v = isStarter ? View.GONE : View.VISIBLE;
		if (v == View.VISIBLE) {
			((TextView) findViewById(R.id.label_theme)).setText(R.string.theme2);
			((TextView) findViewById(R.id.label_time)).setText(R.string.time2);
			((TextView) findViewById(R.id.label_address)).setText(R.string.address2);
			((TextView) findViewById(R.id.label_detail)).setText(R.string.detail2);
		}

		// The remaining-time text from data.ts shows only while the activity is neither deleted
		// nor expired; in those states setButton writes its own text into time_up.
		if (!(act_state.equals("0") || act_state.equals("1"))) {
			int index = data.ts.indexOf(R.string.days);
			String s2;
			if (index > -1) {
				s2 = data.ts.substring(0, index+1);
			} else {
				s2 = data.ts;
			}
			time_up.setVisibility(View.VISIBLE);
			time_up.setText(s2);

		}

		theme.setText(data.to);
		time.setText(data.se);
		address.setText(data.as);
		addr = data.as;
		detail.setText(data.de);

		// Kept so edit can pass it to StartACT as the gZo extra.
		part_num = data.ic;
		// Member summary: the counts ic, pc, nc and dc interleaved with the AD_t1 to AD_t5 texts.
		String s = getText(R.string.AD_t1) + data.ic
				+ getText(R.string.AD_t2) + "(" + data.pc
				+ getText(R.string.AD_t3) + data.nc
				+ getText(R.string.AD_t4) + data.dc
				+ getText(R.string.AD_t5);
		member_state.setText(s);

		if (data.la_lo) {
			marker.setImageResource(R.drawable.marker_s);
		}
		log.d("users.size:" + data.users.size());
		// The member list is cleared again right before getUsers adds the first page, so a refresh
		// never stacks onto older rows; buttons are set last.
		member_state_layout.removeAllViews();
		getUsers();
		setButton();
	}

	@Override
	public void drawScroll(int width, int currX, int mCurScreen) {
		
	}
	
	/**
	 * Draws the members of the current reply. All phone numbers go to Util.getContactNames in one
	 * call, and the code relies on it returning one name per phone in the same order. Example: l1
	 * "25" and 10 users give size 25 and 10 rows, so the load-more view shows. With l1 null, size
	 * keeps its earlier value, 0 at first, which hides load-more.
	 */
	private void getUsers() {
		users = data.users;
		if (data.l1 != null) {
			size = Integer.parseInt(data.l1);
		}
		List<UserStateData> selectedAsync = new ArrayList<UserStateData>();
		List<String> phones = new ArrayList<String>();
		int cs = users.size();
		for (int i = 0; i < cs; i ++) {
			UserStateData u = users.get(i);
			phones.add(u.mo);
		}
		List<String> contactsNames = Util.getContactNames(getContentResolver(), phones);
		int ss = phones.size();
		for (int i = 0; i < ss; i ++) {
			member_state_layout.addView(generateUserView(users.get(i), contactsNames.get(i)));
		}
		// tot is never reset, so repeated refreshes add to it until the cap at size stops it.
		tot += cs;
		if (tot > size) {
			tot = size;
		}
		// The last row loses its divider line.
		setLine(View.GONE);
		data_loading.setVisibility(member_state_layout.getChildCount() < size? View.VISIBLE : View.GONE);
	}
	/**
	 * Appends the page just fetched by MoreDialog without clearing the list. Contact names are
	 * looked up on a background thread, and the rows are added in onPostExecute on the UI thread.
	 * The list and its size are captured before the task starts.
	 */
	private synchronized void startAsync2() {
		final List<UserStateData> users  = data.users;
		if ( users != null && users.size() > 0) {
			final int selSize = users.size();
			new AsyncTask<Void, Void, Void>() {
				List<String> contactsNames = null;
				@Override
				protected Void doInBackground(Void... params) {
					
					final List<String> phones = new ArrayList<String>();
					
					for (int i = 0; i < selSize; i ++) {
						UserStateData u = users.get(i);
						phones.add(u.mo);
					}
					contactsNames = Util.getContactNames(getContentResolver(), phones);
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					// Restores the divider on the row that was last before this page, since
					// getUsers or the previous page hid it.
					setLine(View.VISIBLE);
					for (int i = 0; i < selSize; i ++) {
						log.d(contactsNames.get(i));
						member_state_layout.addView(generateUserView(users.get(i), contactsNames.get(i)));
					}
					tot += selSize;
					setLine(View.GONE);
					// Load-more stays visible while the rows shown are fewer than size, then its
					// spinner returns to the idle state.
					data_loading.setVisibility(member_state_layout.getChildCount() < size? View.VISIBLE : View.GONE);
					data_loading.onWaiting();
				};
			}.execute();
		}
	}
	/**
	 * Shows or hides the line view inside the last member row; does nothing when the list is
	 * empty.
	 */
	private void setLine(int vg) {
		View v = member_state_layout.getChildAt(member_state_layout.getChildCount() - 1);
		if ( v != null) {
			v.findViewById(R.id.line).setVisibility(vg);
		}
	}

	/**
	 * Chooses the buttons from act_state and the flags. Example: a participant with cf 1 gets
	 * firstSelect false, enableChange true and isTake true, so btn_1 shows has_take disabled and
	 * btn_2 shows reject and opens the reject dialog.
	 */
	private void setButton() {

		log.d("act_state = " + act_state);
		// Deleted ("0") or expired ("1") activities hide the button pair and show the single
		// operation button.
		if (act_state.equals("0") || act_state.equals("1")) {
			findViewById(R.id.btn_layout).setVisibility(View.GONE);
			btn_opration.setVisibility(View.VISIBLE);
			if (act_state.equals("0")) {
				time_up.setText(R.string.activity_canceled);
				// Only the starter gets a working delete button on a deleted activity; others get
				// a grey, disabled one.
				if (isStarter) {
					btn_opration.setText(R.string.delete_activity);
					btn_opration.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								deleteDialog();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					btn_opration.setText(R.string.activity_canceled);
					btn_opration.setBackgroundResource(R.drawable.huise_bt_bg);
					btn_opration.setEnabled(false);
				}
			} else if (act_state.equals("1")) {
				btn_opration.setText(R.string.activity_overdue);
				time_up.setText(R.string.already_overtime);
				btn_opration.setBackgroundResource(R.drawable.huise_bt_bg);
				btn_opration.setEnabled(false);
			}
		} else {
			log.d("isStarter = " + isStarter);
			// The starter of a normal activity gets edit and cancel, and cancel asks for
			// confirmation first.
			if (isStarter) {
				line.setVisibility(View.GONE);
				findViewById(R.id.btn_layout).setVisibility(View.VISIBLE);
				btn_opration.setVisibility(View.GONE);
				btn_1.setText(R.string.edit_activity);
				btn_1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoading();
						edit();
					}
				});
				btn_2.setText(R.string.cancel);
				btn_2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(DLG_CANCELACT);
					}
				});
			} else {
				log.d("firstSelect = " + firstSelect);
				// First choice: join and reject keep the texts they already have, and reject
				// confirms through showDialogInner.
				if (firstSelect) {
					findViewById(R.id.btn_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_opration).setVisibility(View.GONE);
					btn_1 = (Button) findViewById(R.id.btn_1);
					btn_2 = (Button) findViewById(R.id.btn_2);
					btn_1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showLoading();
							joinACT();
						}
					});
					btn_2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showDialogInner(DLG_REJECTACT);
						}
					});
				} else {
					findViewById(R.id.btn_layout).setVisibility(View.VISIBLE);
					btn_opration.setVisibility(View.GONE);
					btn_opration = (Button) findViewById(R.id.btn_opration);
					btn_1.setVisibility(View.VISIBLE);
					btn_2.setVisibility(View.VISIBLE);
					log.d(" enableChange = " + enableChange);
					if (enableChange) {
						log.d(" isTake = " + isTake);
						// While the choice can still change, the side already chosen is disabled
						// with button_x and the other stays active.
						if (isTake) {
							btn_1.setText(R.string.has_take);
							btn_1.setEnabled(false);
							btn_1.setBackgroundResource(R.drawable.button_x);

							btn_2.setEnabled(true);
							btn_2.setBackgroundResource(R.drawable.button_w);
							btn_2.setText(R.string.reject);
							btn_2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showDialogInner(DLG_REJECTACT);
								}
							});
						} else {
							btn_1.setText(R.string.join);
							btn_1.setEnabled(true);
							btn_1.setBackgroundResource(R.drawable.button_w);

							btn_2.setEnabled(false);
							btn_2.setBackgroundResource(R.drawable.button_x);
							btn_2.setText(R.string.has_reject);

							btn_1.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									showLoading();
									joinACT();
								}
							});
						}
					} else {
						// laterJoin hides both buttons as INVISIBLE, so they keep their space.
						// Otherwise one disabled button shows the final choice taken from isTake.
						if (laterJoin) {
							btn_1.setVisibility(View.INVISIBLE);
							btn_2.setVisibility(View.INVISIBLE);
							btn_opration
									.setBackgroundResource(R.drawable.huise_bt_bg);
						} else {
							btn_opration.setVisibility(View.VISIBLE);
							findViewById(R.id.btn_layout).setVisibility(
									View.GONE);
							if (isTake) {
								btn_opration.setText(R.string.has_take);
							} else {
								btn_opration.setText(R.string.has_reject);
							}
							btn_opration
									.setBackgroundResource(R.drawable.huise_bt_bg);
							btn_opration.setEnabled(false);
						}
					}
				}
			}

		}
	}

	/**
	 *{@link ActivityDetailACT} 去刷新的{@link HDDialog}
	 */
	class ACTDialog extends HDDialog {
		/**
		 * The busy flags are cleared first, so later requests can start whatever the outcome.
		 */
		@Override
		public void hit() {
        	more_doing = false;
    		refresh_doing = false;
    		doing = false;
    		removeLoading();
			// tempcol is the most recently sent request, so this checks whether that one was
			// cancelled.
			if(!tempcol.isCancle()){
				try {
					ActivityData tempDatas = dataCreator.getActivityDataInstance();
					// On success data is replaced and the screen redrawn. Otherwise the server
					// text srsh_s4 is shown and the old data stays on screen.
					if (tempDatas.isOk()) {
						data = tempDatas;
						log.d("ACTDialog K:" + tempDatas.k1);
						isLoading = false;
						users = data.users;
						comments = data.comments;
						refresh.onWaiting();
						data_loading.onWaiting();
						setUpState(data);
						refresh();
					} else {
						refresh.onWaiting();
						data_loading.onWaiting();
						showToast(tempDatas.srsh_s4);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.operation_failed);
				}
			}
		}

		/**
		 * Resets the same flags and spinners as hit, then shows the network error toast.
		 */
		@Override
		public void error() {
			removeLoading();
			more_doing = false;
    		refresh_doing = false;
    		doing = false;
    		refresh.onWaiting();
    		data_loading.onWaiting();
			showToast(R.string.net_error);	
			if(tempcol.isCancle())return;
		}

	}
	/**
	 * A member row shows the nickname, as ni(contactName) when the phone matches a contact, with
	 * u.sa in t3. An empty nickname leaves t1 as the layout had it.
	 */
	private View generateUserView(UserStateData u, String contactName) {
		View v = inflater.inflate(R.layout.detail_cmt_item, null);
		if(!Tools.isEmpty(u.ni)) {
			if (contactName != null && contactName.length() > 0) {
				((TextView)v.findViewById(R.id.t1)).setText(u.ni+"("+contactName+")");
			} else {
				((TextView)v.findViewById(R.id.t1)).setText(u.ni);
			}
		}
		if (u.sa != null) {
			((TextView)v.findViewById(R.id.t3)).setText(u.sa);
		}
		return v;
	}
	
	private View generateView(String s1, String s2, String s3) {
		View v = inflater.inflate(R.layout.detail_cmt_item, null);
		if (s1 != null || !"".equals(s1)) {
			((TextView)v.findViewById(R.id.t1)).setText(s1);
		}
		if (s2 != null) {
			((TextView)v.findViewById(R.id.t2)).setText(s2);
		}
		if (s3 != null) {
			((TextView)v.findViewById(R.id.t3)).setText(s3);
		}
		return v;
	}
	/**
	 * Builds the cancel body from phone, activity and group ids and reuses cancol after first use.
	 * Pointing tempcol at it lets CancelACTDialog check that this request was not cancelled.
	 */
	private void cancelACT() {
		XMLRequestBodyers.ActivityXml actXml = new XMLRequestBodyers.ActivityXml(
				getApplication(), c_id);
		actXml.tel = phone_number;
		actXml.actID = actID;
		actXml.groupId = c_id;

		CancelACTDialog cad = new CancelACTDialog();

		if (cancol == null) {
			cancol = new XmlProtocol(HandlerFactory.creator(5, this),
					actUrl, actXml.tocancelACTXml().getBytes(), cad, this);
		} else {
			cancol.reset(HandlerFactory.creator(5, this),
					actUrl, actXml.tocancelACTXml().getBytes());
		}
		tempcol = cancol;
		try {
			 ((GroupsAppliction) getApplication()).addTask(cancol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 参加活动
	 */
	private void joinACT() {
		setPreBack(false);
		XMLRequestBodyers.ActivityXml actXml = new XMLRequestBodyers.ActivityXml(
				getApplication(), c_id);
		actXml.tel = phone_number;
		actXml.actID = actID;
		actXml.groupId = c_id;

		// On success the toast is formatted with the starter nickname ni and theme to. The screen
		// is redrawn, and groupMainRef and groupListRef are set on the shared flag object.
		HDefaultDialog hd = new HDefaultDialog() {
			
			@Override
			public void hit() {
				removeLoading();
				if(tempcol.isCancle())return;
				try {
					ActivityData tempData = dataCreator.getActivityDataInstance();
					if (tempData.isOk()) {
						data = tempData;
						showToast(String.format(getString(
								R.string.add_launched_activity), data.ni,
								data.to));
						users = data.users;
						comments = data.comments;
						
						setUpState(data);
						refresh();
						dataCreator.getFlagPOJO().groupMainRef = true;
						dataCreator.getFlagPOJO().groupListRef = true;
					} else {
						// On failure the server code in srsh_s3 decides between reloading, closing
						// and a plain failure toast. The shown event keeps its data.
						deal_overtime_cancel(tempData.srsh_s3, tempData.srsh_s4);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			

			@Override
			public void error() {
				removeLoading();
				showToast(R.string.net_error);
				if(tempcol.isCancle())return;
			}
		};

		// As in cancelACT, the protocol is built once and later reset with a fresh join body.
		if (joincol == null) {
			joincol = new XmlProtocol(HandlerFactory.creator(5, this),
					actUrl, actXml.toJoinACTXml().getBytes(), hd, this);
		} else {
			joincol.reset(HandlerFactory.creator(5, this),
					actUrl, actXml.toJoinACTXml().getBytes());
		}
		tempcol = joincol;
		try {
			 ((GroupsAppliction) getApplication()).addTask(joincol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors joinACT with the reject body; success redraws with the refuse toast but does not set
	 * the group flags.
	 */
	private void rejectACT() {
		setPreBack(false);
		XMLRequestBodyers.ActivityXml actXml = new XMLRequestBodyers.ActivityXml(
				getApplication(), c_id);
		actXml.tel = phone_number;
		actXml.actID = actID;
		actXml.groupId = c_id;

		HDefaultDialog hd = new HDefaultDialog() {
			@Override
			public void hit() {
				removeLoading();
				if(tempcol.isCancle())return;
				try {
					ActivityData tempData = dataCreator.getActivityDataInstance();
					if(tempData.isOk()) {
						data = tempData;
						showToast(String.format(getString(
								R.string.refuse_launched_activity), data.ni,
								data.to));

						users = data.users;
						comments = data.comments;
						setUpState(data);
						refresh();
					} else {
						// Failure codes go through deal_overtime_cancel, as for join.
						deal_overtime_cancel(tempData.srsh_s3, tempData.srsh_s4);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.operation_failed);
				}
			}

			@Override
			public void error() {
				removeLoading();
				showToast(R.string.net_error);
				if(tempcol.isCancle())return;
			}
		};

		if (rejectcol == null) {
			rejectcol = new XmlProtocol(HandlerFactory.creator(5, this),
					actUrl, actXml.toRejectACTXml().getBytes(), hd, this);
		} else {
			rejectcol.reset(HandlerFactory.creator(5, this),
					actUrl, actXml.toRejectACTXml().getBytes());
		}
		tempcol = rejectcol;
		try {
			 ((GroupsAppliction) getApplication()).addTask(rejectcol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens CommentACT for this activity with the real URL, group id, gItem 1 and t true. getCMTS
	 * calls it only after the comments reply was parsed successfully.
	 */
	private void forward() {
		Intent in = new Intent();
		in.putExtra("_id", actID);
		in.putExtra("url", url);
		in.putExtra("groupId", c_id);
		in.putExtra("gItem", 1);
		in.putExtra("t", true);
		in.setClass(this, CommentACT.class);
		startActivity(in);
	}

	/**
	 * Builds the cancel and reject confirmations. Confirm dismisses, shows loading and only then
	 * sends the request; other ids go to the base class.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DLG_CANCELACT:
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			builder3.setIcon(R.drawable.icon)
					.setTitle(R.string.cancel_activity)
					.setMessage(R.string.cancel_activity_msg)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									showLoading();
									cancelACT();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});
			dialog = builder3.create();

			break;
		case DLG_REJECTACT:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon)
					.setTitle(R.string.reject_activity)
					.setMessage(R.string.reject_activity_msg)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									showLoading();
									rejectACT();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});
			dialog = builder.create();

			break;
		default:
			return super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Draws the cached data without any network call and sets actID and c_id from it, so later
	 * requests target this activity and group.
	 */
	private void getDetailFromLocal() {
		users = data.users;
		comments = data.comments;
		actID = data.w;
		c_id = data.id;
		setUpState(data);
		refresh();
	}

	/**
	 * Does nothing while doing is set; otherwise reloads from index 0 into ACTDialog.
	 */
	private void getDetail() {
		if (!doing) {
			getData(new ACTDialog(),0);
		}
	}
	
	/**
	 * Sends a detail request paged by k1 with page size g1 20. Example: load-more with data.k1
	 * "20" sends k1 20 and g1 20. The startIndex and ad parameters hide the fields of the same
	 * names.
	 */
	private synchronized void getData(HDDialog ad,int startIndex) {
		doing = true;
		XMLRequestBodyers.ActivityXml actXml = new XMLRequestBodyers.ActivityXml( getApplication(), c_id);
		actXml.tel = phone_number;
		actXml.actID = actID;
		actXml.groupId = c_id;
		actXml.g1 = 20;
		actXml.k1 = startIndex;
		refreshcol = new XmlProtocol(HandlerFactory.creator(5, this), actUrl, 
				actXml.toDetailXml().getBytes(),ad , this);
		tempcol = refreshcol;
		try {
			 ((GroupsAppliction) getApplication()).addTask(refreshcol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置详情页面显示
	 * 
	 * @param m
	 */
	void setUpState(ActivityData m) {

		// 0表示活动发起人，1表示活动参与人
		if (m.at == 0) {
			isStarter = true;
		} else if (m.at == 1) {
			isStarter = false;
		}

		// act_state is cleared first, so an ex other than 1 or 2 counts as normal. ex 1 maps to
		// "0" and ex 2 to "1", the values refresh and setButton test.
		act_state = "";
		// 0:表示活动状态正常。1表示活动已被删除，2表示活动已经过期。
		if (m.ex == 0) {
			act_state = "";
		} else if (m.ex == 1) {
			act_state = "0";
		} else if (m.ex == 2) {
			act_state = "1";
		}

		// 0表示后期可改主，1表示后期可改从，2表示后期不可改。3表示首次选择主、4：已被改为支持，5：非第一次，且不可改主。
		if (m.cf == 0) {
			// cf 2 is the only code that sets laterJoin and it leaves isTake unchanged. A cf
			// outside 0 to 5 leaves all three flags as they were.
			firstSelect = false;
			enableChange = true;
			isTake = false;
		} else if (m.cf == 1) {
			firstSelect = false;
			enableChange = true;
			isTake = true;
		} else if (m.cf == 2) {
			firstSelect = false;
			enableChange = false;
			laterJoin = true;
		} else if (m.cf == 3) {
			firstSelect = true;
			enableChange = true;
			isTake = false;
		} else if (m.cf == 4) {
			firstSelect = false;
			enableChange = false;
			isTake = true;
		} else if (m.cf == 5) {
			firstSelect = false;
			enableChange = false;
			isTake = false;
		}
	}

	/** 获取评论相关联系人、评论等 */
	private void getCMTS() {
		// Asks for the first page of comments, pageSize 10, for activity data.w. It uses handler
		// type 6 and the real URL rather than the activity URL.
		setPreBack(true);
		XMLRequestBodyers.CommentXml cXml = new XMLRequestBodyers.CommentXml(getApplication(), c_id);
		cXml.tel = phone_number;
		cXml.key = "dvpo";
		cXml._id = data.w;
		cXml.k1 = startIndex;
		cXml.g1 = pageSize;

		HDefaultDialog actdlg = new HDefaultDialog() {

			@Override
			public void error() {
				removeLoading();
				showToast(R.string.net_error);
			}

			@Override
			public void hit() {
				// Only cmtscol is checked here, not tempcol; a successful comments parse leads to
				// forward.
				if (!cmtscol.isCancle()) {
					removeLoading();
					try {
						if (dataCreator.getCommentDataInstance().isOk()) {
							forward();
						} else {
							showToast(R.string.operation_failed);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		if (cmtscol == null) {
			cmtscol = new XmlProtocol(HandlerFactory.creator(6, this),
					loginData.getUrl_real(), cXml.togetCommentsXml()
							.getBytes(), actdlg, this);
		} else {
			cmtscol.reset(HandlerFactory.creator(6, this),
					loginData.getUrl_real(), cXml.togetCommentsXml()
							.getBytes());
		}
		tempcol = cmtscol;
		try {
			 ((GroupsAppliction) getApplication()).addTask(cmtscol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the detail again with key "ddet" before editing, so the start-time check uses the
	 * server's current se.
	 */
	private void edit() {
		XMLRequestBodyers.ActivityXml actXml = new XMLRequestBodyers.ActivityXml(
				getApplication(), c_id);
		actXml.tel = phone_number;
		actXml.key = "ddet";
		actXml.actID = actID;
		actXml.trendsID = "";
		actXml.groupId = c_id;
		HDefaultDialog hd = new HDefaultDialog() {

			@Override
			public void hit() {
				if (!editcol.isCancle()) {
					try {
						ActivityData mData = dataCreator
								.getActivityDataInstance();
						if (mData.isOk()) {
							data = dataCreator.getActivityDataInstance();
							if(data.se != null) {
								// If the start time has passed, isBeyondTime has already shown a
								// toast and begun a reload; the return leaves the loading view for
								// that reload's callback to remove.
								boolean b = isBeyondTime();
								if (b) {
									return;
								}
							}
							Intent intent = new Intent();
							intent.putExtra("type", "edit");
							intent.putExtra("c_id", c_id);
							intent.putExtra("a_id", actID);
							intent.putExtra("gName", gname);
							intent.putExtra("gZo", part_num);
							intent.setClass(ActivityDetailACT.this,
									StartACT.class);
							// Request code 0 is matched in onActivityResult, which closes this
							// screen when StartACT returns 200.
							startActivityForResult(intent, 0);
						} else {
							showToast(R.string.operation_failed);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					removeLoading();
				}
			}

			@Override
			public void error() {
				removeLoading();
				showToast(R.string.net_error);
				if(editcol.isCancle())return;
			}
		};

		if (editcol == null) {
			editcol = new XmlProtocol(HandlerFactory.creator(5, this),
					actUrl, actXml.toDetailXml().getBytes(), hd,
					this);
		} else {
			editcol.reset(HandlerFactory.creator(5, this),
					actUrl, actXml.toDetailXml().getBytes());
		}
		tempcol = editcol;
		try {
			 ((GroupsAppliction) getApplication()).addTask(editcol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void notifyMember() {
		// TODO 取消活动后未发送通知给组员
	}

	/**
	 * Callback for cancelACT. Success redraws from the returned data, whose ex code shows the
	 * cancelled state; failure shows srsh_s4.
	 */
	class CancelACTDialog extends HDDialog {

		@Override
		public void hit() {
			removeLoading();
			if(tempcol.isCancle())return;
			try {
				ActivityData tempData = dataCreator.getActivityDataInstance();
				if (tempData.isOk()) {
					data = tempData;
					users = data.users;
					comments = data.comments;
					setUpState(data);
					refresh();
					notifyMember();
				} else {
					showToast(tempData.srsh_s4);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void error() {
			removeLoading();
			showToast(R.string.net_error);
			if(tempcol.isCancle())return;
		}

	}

	private String gname;
	/**
	 * Delete confirmation callback: positive shows dialog 0 and sends the deletion, negative does
	 * nothing.
	 */
	private DialogUtils.DialogCallBack back = new DialogUtils.DialogCallBack() {

		@Override
		public void doPositiveClick(DialogInterface dialog, int which,
				int resultCode) {
			ActivityDetailACT.this.showDialog(0);
			delGroupMainItem();
		}

		@Override
		public void doNegativeClick(DialogInterface dialog, int which,
				int resultCode) {
			
		}
	};

	/**
	 * Asks to confirm deletion through dialogUtils with code 200; the answer arrives in back.
	 */
	private void deleteDialog() {
		String[] items = new String[1];
		items[0] = getString(R.string.delete); 
		new ContextThemeWrapper(instance,android.R.style.Theme_Light);
		dialogUtils.showAlertDialog(R.string.group_operate, R.string.confirm_delete,
				null,back, 200,true);
	}
	/**
	 * Sends the deletion for activity data.w to the group URL with handler type 66; the result
	 * arrives in delItemDialog.
	 */
	private void delGroupMainItem() {
		XMLRequestBodyers.GroupMainDelItem groupMainDelItemXML = 
										new XMLRequestBodyers.GroupMainDelItem(this,data.w,null, "1");
			groupMainDelItemXML.i = String.valueOf(1);
			delItem = new XmlProtocol(HandlerFactory.creator(66, instance), 
							loginData.getUrl_group(), groupMainDelItemXML.toXml().getBytes(), delItemDialog, instance);
			((GroupsAppliction) getApplication()).addTask(delItem.asTask(), 1);
	}
	
	/**
	 * On success dismisses dialog 0, toasts, sets the group refresh flags and closes the screen.
	 */
	HDialog delItemDialog = new HDDialog() {

		@Override
		public void hit() {
			try {
				if (dataCreator.getDelGroupMainItem().isOk()) {
					myDismissDialog(0);
					showToast(R.string.group_action_del_ok);
					showDialog(0);
					dataCreator.getFlagPOJO().groupMainRef = true;
					dataCreator.getFlagPOJO().groupListRef = true;
					ActivityDetailACT.this.finish();
				} else {
					// A refused deletion takes the error path, so it shows the same network-error
					// toast as a failed request.
					error();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void error() {
			myDismissDialog(0);
			showToast(R.string.net_error);
		}
	};
	
	/**
	 * Only request 0, the edit screen, is handled; result 200 closes this screen too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == 200) {
				finish();
			}
			break;
		}
	}

	/**
	 * Parses se with the pattern yyyy年MM月dd日 HH:mm into milliseconds and compares it with now.
	 * Only a strictly later current time counts as past: it shows a toast, reloads the detail and
	 * returns true.
	 */
	private boolean isBeyondTime() {
		boolean z = false;
		long startTime = Util.timeop(data.se ,"yyyy年MM月dd日 HH:mm");
		long currTime = System.currentTimeMillis();
		if (currTime > startTime) {
			Toast.makeText(this, getString(R.string.activity_beyondtime), Toast.LENGTH_SHORT).show();
			getDetail();
			z = true;
		}
		return z;
	}


/**
 * Routes a failed join or reject by substring tests on s3, first match wins. 13 to 17 show s4 and
 * reload, 29 shows s4 and closes, 28 and 32 show fixed texts and reload, anything else a failure
 * toast. Since contains is used, "132" takes the first branch.
 */
private void deal_overtime_cancel(String s3, String s4) {
	if (s3.contains("13") || s3.contains("14") || s3.contains("15") || s3.contains("16") || s3.contains("17")) 
		{
				reGetDetail(s4);
		} else if (s3.contains("29")) {
			Toast.makeText(this, s4, Toast.LENGTH_LONG).show();
			finish(); 
		} else if (s3.contains("28")) {
			reGetDetail(getString(R.string.activity_beyondtime));
		} else if (s3.contains("32")) {
			reGetDetail(getString(R.string.activity_canceled));
		} else {
			Toast.makeText(this, getText(R.string.operation_failed), Toast.LENGTH_SHORT).show();
		}
	
}

/**
 * Toast first, then reload; getDetail does nothing if a request is still running.
 */
private void reGetDetail(String prompt) {
	Toast.makeText(this, prompt, Toast.LENGTH_SHORT).show();
	getDetail();
}


/**
 * Callback for load-more pages sent by the data_loading click.
 */
private class MoreDialog extends HDDialog {
	@Override
	public void hit() {
		try {
			refresh_doing = false;
    		more_doing = false;
    		doing = false;
    		// The reply replaces data before the isOk check; on success startAsync2 appends its
    		// users, and its k1 sets the next page start.
    		data = dataCreator.getActivityDataInstance();
    		if (data.isOk()) {
    			startAsync2();
    		} else {
    			showToast(R.string.operation_failed);
    			data_loading.onWaiting();
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the busy flags and the spinner, so tapping load-more again retries.
	 */
	@Override
	public void error() {
		doing = false;
		refresh_doing = false;
		more_doing = false;
		data_loading.onWaiting();
	}
	
}

}
