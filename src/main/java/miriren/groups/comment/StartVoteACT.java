/*
 * Screen for creating a vote or, when started with the "edit" extra, adding options to an existing
 * one. The user enters a theme, a date and time, 2 to 20 option rows, an optional picture and a
 * max-selection count. checkData validates these, and doConfirm, queued through the application's
 * after-login tasks, sends either a new vote via startVote2 or the added options via updateVote.
 * Option state is shared by optionNum, optionNames and optionIndexs, which addOptionView and the
 * minus buttons keep in step. Picture state lives in mBitmap, sIconPath and select_img, which
 * onActivityResult updates from the camera, gallery and delete screens.
 */
package miriren.groups.comment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.act.DelDiscussImgACT;
import miriren.groups.act.ParentACT;
import miriren.groups.interfaces.HDialog;
import miriren.groups.login.BaseACT;
import miriren.groups.parser.CommonData;
import miriren.groups.parser.GroupListData;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.ThemeData;
import miriren.groups.parser.VoteData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.HFormFile;
import miriren.groups.po.Vote;
import miriren.groups.task.AsyncBigImageProgressTask;
import miriren.groups.ui.RadioButton;
import miriren.groups.util.DialogUtils;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.TimeUtil;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Fields such as loginData, dataCreator, dialogUtils, action_doing, log and inflater are used here
 * but not declared here, so they come from BaseACT along with the loading and toast helpers.
 */
public class StartVoteACT extends BaseACT {

	EditText theme;
	private EditText date;
	private EditText time;
	private Button btn_maxselect;
	RadioButton permmit_mumtiselect;
	LinearLayout option_layout;
	private TextView add_option;
	private ImageView img_theme;
	ViewGroup show_group_name;
	
	private DatePickerDialog dpd;
	private TimePickerDialog tpd;
	/**
	 * Localized year, month and day labels read in onCreate; setDate joins the date parts with
	 * them and getDateAndTime swaps them back to hyphens.
	 */
	String s_year,month,day;
	
	private final static int DLG_MAXSELECT = 2;
	private final static int DLG_DATE = 4;
	private final static int DLG_TIME = 5;

	private Bitmap mBitmap;
	
	private String sIconPath;
	// true: tapping the image picks a new one; false: it opens the delete screen
	boolean select_img = true;
	private File mCurrentPhotoFile;
	private GroupUtil groupUtil;
	
	// true when started without a group, so the user picks the groups here
	boolean speed_start = false;
	
	/**
	 * Set by DownIconDialog when a downloaded icon file exists and is non-empty; img_downing is
	 * cleared there on failure.
	 */
	boolean img_down_complete = false;
	boolean img_downing = false;
	
	/**
	 * True in edit mode. It is set only after the existing vote has been loaded in onCreate, and
	 * it switches the confirm path to updateVote and locks the max-select display.
	 */
	private boolean update = false;
	private String  historyThemes []={};

	private String circleID = "";
	private String gname = "";
	private String voteID = "";
	String type = "";
	
	int k1 = 0;
	
	protected String voteUrl;
	
	int g1 = 10;
	
	private String picName = "default.jpg";
	
	String[] data = new String[]{};
	String phone_number = "";
	
	XmlProtocol grouplistcol;
	protected XmlProtocol col;
	protected XmlProtocol updatecol;
	
	protected XmlProtocol startcol;
	
	/**
	 * Maximum number of options a voter may pick: 1 when multi-select is off, otherwise from 2 up
	 * to optionNum. It is clamped down when rows are removed.
	 */
	int mx = 1;
	/**
	 * One EditText per option row, in display order; getNames reads them in this order, so the
	 * list must match the rows in option_layout.
	 */
	List<EditText> optionNames = new ArrayList<EditText>();
	/**
	 * Index sent with each option. addOptionView appends the row count before incrementing, so on
	 * a new vote this holds 0..optionNum-1.
	 */
	List<Integer> optionIndexs = new ArrayList<Integer>();
	/**
	 * Number of option rows, capped at 20 by addOptionView; the minus button never takes it below
	 * 2.
	 */
	int optionNum =  0;
	
	/**
	 * Phone and SMS lists passed to the Util notification helpers; phones2 and sms are created
	 * only in speed-start mode, phones always.
	 */
	List<String> phones,phones2,sms;
	
	Handler h = new Handler();
	
	private TextView groupnames;

	VoteData voteData;
	/**
	 * Max-select count shown in edit mode, taken from the vote data or forced to 1 when the intent
	 * carries a flag extra.
	 */
	private int tempNum = -1;

	File voteFile;
	String image_name;
	
	Dialog theme_dlg;
	
	TimePicker tp;
	DatePicker dp;
	
	/**
	 * Handles the leave-without-sending dialog from showDlg. The negative button with result code
	 * 100 closes the screen; the positive button does nothing here.
	 */
	private DialogUtils.DialogCallBack callBack = new DialogUtils.DialogCallBack() {
		@Override
		public void doPositiveClick(DialogInterface dialog, int which,
				int resultCode) {

		}

		@Override
		public void doNegativeClick(DialogInterface dialog, int which,
				int resultCode) {
			dialog.dismiss();
			switch (resultCode) {
			case 100:
				StartVoteACT.this.finish();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void doResume() throws Exception {
		// Each time the screen resumes, this removes a leftover test0.jpg capture file and then
		// redraws any picture already held in mBitmap.
		File tempIcon = new File("/sdcard/DCIM/.Camera/test0.jpg");
		if (tempIcon.exists()) {
			tempIcon.delete();
		}
		if (mBitmap != null) {
			img_theme.setVisibility(View.VISIBLE);
			img_theme.setImageBitmap(getScaleBitmap(mBitmap));
		}
		onOrOff();
	}
	Hutils utils;
	/**
	 * Acts only in edit mode. The flag extra forces a single choice; otherwise the stored vote's
	 * mx is used. For example, mx 3 checks multi-select and shows the options label with 3, while
	 * mx 1 unchecks it and shows 1.
	 */
	private void onOrOff() throws Exception {
		if (update) {
			String string = null;
			try {
				string = getIntent().getStringExtra("flag");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (string != null) {
				tempNum = 1;
			} else {
				VoteData data = dataCreator.getVoteDataInstance();
				tempNum = data.mx;
			}
			if (1 < tempNum) {
				permmit_mumtiselect.setChecked(true);
				btn_maxselect.setText(String.format(getString(R.string.options),
						tempNum));
			} else {
				btn_maxselect.setText(String.format(getString(R.string.options),
						1));
				permmit_mumtiselect.setChecked(false);
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the same leave confirmation as the header's left button instead of closing
		// directly.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			showDlg();
		}
		
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A failure reading login data is only logged, which can leave voteUrl or phone_number
			// at their defaults for later requests.
			voteUrl = loginData.getUrl_vote();
			phone_number = loginData.telephonyNumber;
		} catch (Exception e) {
			e.printStackTrace();
		}
		utils = new Hutils(instance);
		s_year = (String) getText(R.string.year);
		month = (String) getText(R.string.month);
		day = (String) getText(R.string.day);
		
		// This must be read before setUpViews, which uses speed_start to decide whether to show
		// and wire the group picker row.
		speed_start = getIntent().getBooleanExtra("speed", false);
		if (speed_start) {
			sms = new ArrayList<String>();
			phones2 = new ArrayList<String>();
		}
		phones = new ArrayList<String>();
		
		log.d("speed_start = " + speed_start);
		setUpViews();
		
		type = getIntent().getStringExtra("edit");
		
		// A missing value or any value other than "edit" starts a new vote: two empty removable
		// rows, a default date and time, listeners, and a history-theme request queued to run
		// after login.
		if (type == null || !type.equals("edit")) {
			circleID = getIntent().getStringExtra("c_id");
			for (int i = 0; i < 2; i++) {
				addOptionView(null, true);
			}
			initDateAndTime();
			// The listeners for the picture, theme length, date, time and max-select controls are
			// registered only in this branch, so in edit mode those controls get no handlers.
			registerListener();
			
			setUpFocusView(theme);
			GroupsAppliction.IafterLogin ia = new GroupsAppliction.IafterLogin() {
				@Override
				public void onSucceed() {
					getHistoryTheme();
				}
				
				@Override
				public void onFall() {}
				
				@Override
				public void onError() {}
			};
			GroupsAppliction	app = (GroupsAppliction) getApplication();
			app.addAfterLoginTask(ia);
		} else {
			try {
				voteData = dataCreator.getVoteDataInstance();
				// The vote's picture name (ns) is looked up as a cached JPEG under the .big
				// folder. If the file is not there, the async task loads it into img_theme;
				// mBitmap is not set on that path.
				String image_name = voteData.ns;
				if (image_name != null && !image_name.equals("")) {
					File bigDir = new File("/sdcard/DCIM/Camera/.big");
					if (!bigDir.exists()) {
						bigDir.mkdirs();
					}
					voteFile = new File("/sdcard/DCIM/Camera/.big", image_name + ".jpg");
					if (voteFile.exists()) {
						mBitmap = BitmapFactory.decodeFile(voteFile.toString());
						img_theme.setImageBitmap(getScaleBitmap(mBitmap));
					} else {
						
						AsyncBigImageProgressTask task = new AsyncBigImageProgressTask(instance,
								img_theme, image_name, 5,
								new ParentACT.BigImageProgressDialog(image_name));
						task.doExecute();
					}
				}
				update = true;
				circleID = getIntent().getStringExtra("c_id");
				voteID = getIntent().getStringExtra("v_id");
				theme.setText(voteData.to);
				theme.setEnabled(false);
				theme.setFocusable(false);
				
				// Line breaks are stripped from the stored time string, which is then split at its
				// first space into the date and time fields. A string with no space makes getDate
				// throw, and the catch below absorbs it.
				String dt = voteData.se.replace("\r", "").replace("\n", "").trim();
				date.setText(getDate(dt));
				date.setEnabled(false);
				time.setText(getTime(dt));
				time.setEnabled(false);
				
				// Existing options are added as read-only rows without working minus buttons; each
				// still appends to optionIndexs and optionNames.
				List<Vote> list = voteData.votes;
				for (int i = 0, len = list.size(); i < len; i++) {
					addOptionView(list.get(i).na, false);
				}
				
				permmit_mumtiselect.setEnabled(false);
				btn_maxselect.setEnabled(false);
				// existing options are not sent again, only newly added ones
				for (int i = 0, len = voteData.votes.size(); i < len; i++) {
					optionIndexs.remove(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	@Override
	protected void SetUpHeaderViews() {
		center_txt.setText(R.string.start_vote2);
		
		btn_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDlg();
			}
		});
		
		btn_right_2.setBackgroundResource(R.drawable.confirm_bg);
		// Tapping the title closes the screen directly and skips the unsent-changes dialog that
		// showDlg gives.
		center_txt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btn_right_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				log.d("action_doing = " + action_doing);
				Util.updateFuncStatistics(instance, "vote", loginData.uid);
				// The confirm button does nothing while the matching protocol object (updatecol in
				// edit mode, startcol otherwise) exists and is not stopped, which blocks a second
				// send of the same request.
				if (update) {
					if (updatecol == null || updatecol.isStoped()) {
						if (checkData()) {
							doConfirm();
						}
					}
				} else {
					if (startcol == null || startcol.isStoped()) {
						if (checkData()) {
							doConfirm();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Closes at once when there is nothing to lose: no theme, every option blank and no picture.
	 * Otherwise it asks first, with result code 100 routed to callBack's negative handler.
	 */
	private void showDlg () {
		if (checkIsNull() && mBitmap == null) {
			finish();
		} else {
			dialogUtils.showAlertDialog(R.string.tip,
					R.string.vote_nosend,
					R.string.edit_go, R.string.edit_exit,
					null, callBack, 100, true);
		}
	}
	
	/**
	 * Builds the multipart body for a new vote. type is 0 for a normal start and 1 for speed
	 * start; type 1 also picks response handler 12 instead of 8, and the value is sent as gq.
	 */
	private void startVote2 (final HDialog hd, final int type) {
		HFormFile files [] = new HFormFile [1];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Without a picture, the file array is emptied so no part is attached. Otherwise the
		// bitmap is encoded as a full-quality JPEG under the field name pic, with picName as the
		// file name.
		if (mBitmap == null) {
			files = new HFormFile[]{};
		} else {
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] b = baos.toByteArray();
			files[0] = new HFormFile(picName, b, "pic", "image/jpg");
		}
		XMLRequestBodyers.VotePicXml vx = new XMLRequestBodyers.VotePicXml(getApplication(), files);
		vx.tel = phone_number;
		vx.circleID = circleID;
		vx.mx = String.valueOf(mx);
		vx.theme = theme.getText().toString();
		// The date is sent in the hyphenated form from getDateAndTime, and the names go with the
		// parallel optionIndexs list.
		vx.time = getDateAndTime();
		vx.optionNames = getNames();
		vx.optionIndexs = optionIndexs;
		vx.gq = type;
		int hType = 8;
		if (type == 1) {
			hType = 12;
		}
		startcol = null;
		if (startcol == null) {
			startcol = new XmlProtocol(HandlerFactory
					.creator(hType, this), voteUrl,
					vx.toXMLByte(), hd, this);
		} else {
			startcol.reset(
					HandlerFactory.creator(hType, this),
					voteUrl, vx.toXMLByte());
		}
		// upload(true) is called before the task is queued; a failure while queueing is only
		// logged.
		startcol.upload(true);
		try {
			((GroupsAppliction) getApplication()).addTask(startcol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends only the options added in edit mode. The first votes.size() names belong to the
	 * existing read-only rows and are dropped, matching optionIndexs, which onCreate stripped the
	 * same way. For example, 3 existing and 2 new rows leave a list of the 2 new names.
	 */
	private void updateVote () {
		showLoading();
		XMLRequestBodyers.VoteXml vx = new XMLRequestBodyers.VoteXml(this,
				circleID);
		vx.tel = phone_number;
		vx.voteID = voteID;
		vx.groupId = circleID;
		int len = voteData.votes.size();
		List<String> list = getNames();
		for (int i = 0; i < len; i++) {
			list.remove(0);
		}
		vx.optionNames = list;
		vx.optionIndexs = optionIndexs;
		HDefaultDialog hd = new HDefaultDialog() {
			@Override
			public void error() {
				action_doing = false;
				removeLoading();
				showToast(R.string.net_error);
			}

			@Override
			public void hit() {
				removeLoading();
				action_doing = false;
				try {
					voteData = dataCreator.getVoteDataInstance();
					if (voteData.isOk()) {
						showToast(R.string.edit_vote_success);
						resultFinish();
					} else {
						// On a failed update, two specific status codes in srsh_s3 still close the
						// screen with a message; any other failure leaves the form open for
						// another try.
						if (voteData.srsh_s3.contains("15")) {
							showToast(voteData.srsh_s4);
							resultFinish();
						} else if (voteData.srsh_s3.contains("28")) {
							showToast(R.string.vote_beyondtime);
							resultFinish();
						} else {
							showToast(R.string.edit_vote_failed);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// On later attempts the update protocol object is reused through reset, so the confirm
		// button's idle check keeps watching a single object.
		if (updatecol == null) {
			updatecol = new XmlProtocol(HandlerFactory
					.creator(8, this), voteUrl,
					vx.toUpdateVoteXml().getBytes(), hd, this);
		} else {
			updatecol.reset(
					HandlerFactory.creator(8, this),
					voteUrl, vx.toUpdateVoteXml().getBytes());
		}
		try {
			((GroupsAppliction) getApplication()).addTask(updatecol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Flags the group main and list screens for refresh, returns result 200 to the caller and
	 * closes.
	 */
	private void resultFinish() {
		dataCreator.getFlagPOJO().groupMainRef = true;
		dataCreator.getFlagPOJO().groupListRef = true;
		setResult(200);
		finish();
	}
	
	@Override
	protected void setUpViews() {
		groupUtil = new GroupUtil(this);
		theme = (EditText) findViewById(R.id.theme);
		btn_maxselect = (Button) findViewById(R.id.btn_maxselect);
		permmit_mumtiselect = (RadioButton) findViewById(R.id.permmit_mumtiselect);
		option_layout = (LinearLayout) findViewById(R.id.option_layout);
		add_option = (TextView) findViewById(R.id.add_option);
		date = (EditText) findViewById(R.id.date);
		time = (EditText) findViewById(R.id.time);
		img_theme = (ImageView) findViewById(R.id.img_theme);
		add_option.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addOptionView(null, true);
			}
		});
		show_group_name = (ViewGroup) findViewById(R.id.show_group_name);
		show_group_name.setVisibility(View.GONE);
		// The group picker row exists only for speed start, where no group id comes from the
		// intent. action_doing blocks repeat taps until the group list request ends, and each
		// outcome resets it.
		if(speed_start){
			findViewById(R.id.bottomline).setVisibility(View.VISIBLE);
			show_group_name.setVisibility(View.VISIBLE);
			groupnames = (TextView)show_group_name.findViewById(R.id.groupnames);
			show_group_name.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					log.d("action_doing = " + action_doing);
					if(!action_doing){
						action_doing = true;
						HDefaultDialog hd = new HDefaultDialog (){
							public void hit() {
								removeLoading();
								action_doing = false;
								// A cancelled request is ignored; otherwise a freshly loaded list
								// opens the group chooser with the current circleID.
								if(!tempcol.isCancle()){
									try {
										GroupListData data = dataCreator.getGroupListData2();
										if(data.isOk()){
											fowardSelectGroup(circleID);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
									
							public void error() {
								removeLoading();
								showToast(R.string.net_error);
								action_doing = false;
								if(tempcol.isCancle()){
								}
							}
						};
						try {
							// use the cached group list if present, otherwise load it first
							GroupListData data = dataCreator.getGroupListData2();
							if(data.isOk()){
								fowardSelectGroup(circleID);
							}else{
								String url = loginData.getUrl_group();
								showLoading();
								grouplistcol = Util.getGroupList(hd, grouplistcol, StartVoteACT.this, phone_number, url, 0);
							}
						} catch (Exception e) {
							// If reading the cached list throws, the code falls back to fetching,
							// the same as when the list is not ok.
							e.printStackTrace();
							String url = loginData.getUrl_group();
							showLoading();
							grouplistcol = Util.getGroupList(hd, grouplistcol, StartVoteACT.this, phone_number, url, 0);
						}
					}
				}
			});
		}
	}
	
	private void registerListener() {
		img_theme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While no picture is set, tapping the picture opens the camera/gallery chooser;
				// once a saved picture has cleared select_img, the tap opens the delete screen
				// instead.
				if (select_img) {
					initStartDialog();
				} else {
					delImgACT();
				}
			}
		});
		theme.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Live length check on the theme with a limit of 24; checkData later applies
				// Util.checkNum with bounds 1 and 48.
				Util.checkNum2(instance, s.toString().trim(), 24);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Date and time open their pickers both on focus and on click. The first tap, which
		// focuses the field, and later taps on an already focused field both show the dialog.
		date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					showDialog(DLG_DATE);
			}
		});
		time.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					showDialog(DLG_TIME);
			}
		});
		date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DLG_DATE);
			}
		});
		time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DLG_TIME);
			}
		});
		btn_maxselect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The max-select list opens only while multi-select is checked.
				if (permmit_mumtiselect.isChecked()) {
					showDialogInner(DLG_MAXSELECT);
				}
			}
		});
		permmit_mumtiselect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checking multi-select starts mx at 2; unchecking it resets mx to 1 and disables
				// the selector.
				if (permmit_mumtiselect.isChecked()) {
					btn_maxselect.setEnabled(true);
					btn_maxselect.setText(String.format(
							getString(R.string.options), 2));
					mx = 2;
				} else {
					btn_maxselect.setEnabled(false);
					btn_maxselect.setText(String.format(
							getString(R.string.options), 1));
					mx = 1;
				}
			}
		});
	}
	
	/**
	 * Inflates one option row. With m true the row is editable, length-checked and has a working
	 * minus button; with m false it shows text read-only and its minus button gets no listener.
	 */
	private View generateView(String text, boolean m) {
		View v = inflater.inflate(R.layout.vote_select_item, null);
		EditText option_name = (EditText) v.findViewById(R.id.option_name);
		if (m) {
			option_name.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					Util.checkNum2(StartVoteACT.this, s.toString().trim(), 12);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			ImageButton minus = (ImageButton) v.findViewById(R.id.btn_minus);
			minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removal is refused at two rows. The row layout is the minus button's
					// grandparent, and option_layout is that row's parent.
					if (optionNum > 2) {
						LinearLayout f = (LinearLayout) v.getParent()
								.getParent();
						LinearLayout ff = (LinearLayout) f.getParent();
						if (ff != null) {
							int childCount = ff.getChildCount();
							int index = 0;
							// Finds the row's position by identity; later rows are then relabelled
							// one lower. For example, removing the second of four rows relabels
							// the rows at positions 2 and 3 as 2 and 3.
							for (int i = 0; i < childCount; i++) {
								if (ff.getChildAt(i) == f) {
									index = i;
								}
							}
							// renumber the options after the removed one
							TextView t;
							for (int i = index + 1, len = ff.getChildCount(); i < len; i++) {
								t = (TextView) ff.getChildAt(i).findViewById(
										R.id.label_optionIndex);
								t.setText(String.format(
										getString(R.string.candidate), i));
							}

							optionNames.remove(f
									.findViewById(R.id.option_name));
							// Drops the last index rather than the removed row's own, so after
							// optionNum is decremented the indices are still 0..optionNum-1.
							optionIndexs
									.remove(optionIndexs.size() - 1);
							ff.removeView(f);
							optionNum--;
							// Keeps mx no larger than the row count; for example, mx 4 becomes 3
							// when rows go from 4 to 3. The label is left alone in edit mode,
							// where the selector is locked.
							if (mx > optionNum) {
								mx = optionNum;
							}
							if (!update) {
								btn_maxselect.setText(String.format(
										getString(R.string.options), mx));
							}
						}
					}
				}
			});
		} else {
			option_name.setText(text);
			option_name.setEnabled(false);
			option_name.setFocusable(false);
		}
		return v;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.start_vote;
	}
	
	/**
	 * Returns true only when the theme is blank and every option is blank; any non-blank option
	 * returns false immediately.
	 */
	private boolean checkIsNull () {
		boolean  z = false;
		String voteTheme = theme.getText().toString().trim();
		String text;
		for (int i = 0, len = optionNames.size(); i < len; i++) {
			text = optionNames.get(i).getText().toString().trim();
			if (text != null && text.length() > 0) {
				z = false;
				return z;
			}
		}
		if (voteTheme == null || voteTheme.length() <= 0) {
			z = true;
		}
		return z;
	}

	/**
	 * Checks, in order: theme length 1 to 48, a non-empty date and time, a row count of 2 to 20,
	 * then each option at 1 to 24. The first failure shows a toast and returns false, and only a
	 * fully valid form returns true.
	 */
	private boolean checkData() {
		boolean z = false;
		String voteTheme = theme.getText().toString().trim();
		int len = 0;
		if (!Util.checkNum(voteTheme, 1, 48)) {
			if (Util.isEmpty(voteTheme)) {
				showToast(R.string.tip_subject);
			} else {
				showToast(R.string.vote_over_subject);
			}
		} else if (isEmpty(date.getText().toString())) {
			showToast(R.string.date_null);
		} else if (isEmpty(time.getText().toString())) {
			showToast(R.string.time_null);
		} else if (optionNum < 2) {
			showToast(R.string.least_2_options);
		} else if (optionNum > 20) {
			showToast(R.string.max_20_options);
		} else {
			String text;
			len = optionNames.size();
			for (int i = 0; i < len; i++) {
				text = optionNames.get(i).getText().toString().trim();
				if (!Util.checkNum(text, 1, 24)) {
					if (Util.isEmpty(text)) {
						showToast(R.string.options_null);
					} else {
						showToast(R.string.option_voerlength);
					}
					return false;
				}
			}
			z = true;
		}
		return z;
	}
	
	private boolean isEmpty (String s) {
		boolean z = false;
		if (s == null || s.equals("")) {
			z = true;
		}
		return z;
	}
	
	/**
	 * Queues a theme-history request with handler 4 and ThemeDialog as the callback; col is the
	 * object ThemeDialog checks for cancellation.
	 */
	private void getHistoryTheme () {
		XMLRequestBodyers.ActivityXml actXml = new XMLRequestBodyers.ActivityXml
				(instance, "");
		actXml.tel = phone_number;
		ThemeDialog themedlg = new ThemeDialog();
		col = new XmlProtocol(HandlerFactory
				.creator(4, this), voteUrl,
				actXml.toACTThemeXml().getBytes(), themedlg, this);
		try {
			((GroupsAppliction) getApplication()).addTask(col.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog ;
		switch (id) {
		case DLG_MAXSELECT:
			// Offers choices from 2 to optionNum; for example, 4 rows give three entries for 2, 3
			// and 4, and picking the second sets mx to 3. Calling removeDialog on selection makes
			// the next creation rebuild the list from the current row count.
			data = new String[optionNum - 1];
			for (int i = 0; i < optionNum - 1; i++) {
				data[i] = String.format(getString(R.string.options), i + 2);
			}
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle(R.string.max_options);
			builder2.setItems(data, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DLG_MAXSELECT);
					mx = which + 2;
					btn_maxselect.setText(String.format(
							getString(R.string.options), mx));
				}
			});
			dialog = builder2.create();
			break;
		case DLG_DATE:
			DatePickerDialog.OnDateSetListener l = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// Pads the day but not the month before formatting with y_m_d; the month is
					// shifted up from the picker's 0-based value.
					String s;
					if (dayOfMonth < 10) {
						s = "0" + dayOfMonth;
					} else {
						s = dayOfMonth + "";
					}
					date.setText(String.format(getString(R.string.y_m_d),
							year, (monthOfYear + 1), s));
				}
			};
			// The picker opens on the date 15 days ahead, the same default initDateAndTime puts in
			// the field, not on the date currently shown.
			Calendar c = Calendar.getInstance(Locale.getDefault());
			c.add(Calendar.DAY_OF_MONTH, 15);
			int year = c.get(Calendar.YEAR);
			int monthOfYear = c.get(Calendar.MONTH);
			int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
			
			dpd = new DatePickerDialog(this, l, year, monthOfYear, dayOfMonth);
			dialog = dpd;
			break;
		case DLG_TIME:
			TimePickerDialog.OnTimeSetListener tl = new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay,
						int minute) {
					String h, m;
					if (hourOfDay < 10) {
						h = "0" + hourOfDay;
					} else {
						h = hourOfDay + "";
					}
					if (minute < 10) {
						m = "0" + minute;
					} else {
						m = minute + "";
					}
					time.setText(h + ":" + m);
				}
			};
			// The time picker opens at the current time in 24-hour mode.
			Calendar c2 = Calendar.getInstance(Locale.getDefault());
			int hourOfDay = c2.get(Calendar.HOUR_OF_DAY);
			int minute = c2.get(Calendar.MINUTE);
			tpd = new TimePickerDialog(this, tl, hourOfDay, minute, true);
			dialog = tpd;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Turns the displayed date back into year-month-day with hyphens and appends the time. For
	 * example, setDate output for year Y, month 5, day 7 becomes Y-5-07; the month has one digit,
	 * so a 0 is spliced in to give Y-05-07, followed by a space and the time.
	 */
	private String getDateAndTime() {
		String s_date = date.getText().toString().trim();
		String s_time = time.getText().toString().trim();
		
		s_date = s_date.replace(getString(R.string.year), "-");
		s_date = s_date.replace(getString(R.string.month), "-");
		s_date = s_date.replace(getString(R.string.day), "");
		
		int i1 = s_date.indexOf('-');
		int i2 = s_date.indexOf('-', i1+1);
		// Expects two hyphens after the replacements. i2-1 is the start of a one-digit month, so
		// the splice keeps that digit after the added 0.
		String m = s_date.substring(i1 + 1, i2);
		
		// pad a single-digit month with a leading zero
		if(m.length()==1){
			s_date = s_date.substring(0,i1+1)+"0"+s_date.substring(i2-1);
		}
		return s_date + " " + s_time;
	}
	

	private List<String> getNames() {
		List<String> names = new ArrayList<String>();
		for (int i = 0, len = optionNames.size(); i < len; i++) {
			names.add(optionNames.get(i).getText().toString());
		}
		return names;
	}
	
	@Override
	protected boolean preBackPressed() {
		return true;
	}
	
	/**
	 * Rows past 20 are silently ignored. Each row's index is the count before it was added, and
	 * its label number is the new child count, so the first row gets index 0 and label 1.
	 */
	private void addOptionView (String text, boolean minus) {
		if (optionNum != 20) {
			View vote_item = generateView(text, minus);
			option_layout.addView(vote_item);
			optionIndexs.add(optionNum);
			optionNum++;
			optionNames.add((EditText) vote_item
					.findViewById(R.id.option_name));
			TextView t = (TextView) vote_item
					.findViewById(R.id.label_optionIndex);
			t.setText(String.format(getString(R.string.hou_options),
					option_layout.getChildCount()));
		}
	}
	
	/**
	 * Default value: 15 days from now, at the current hour and minute.
	 */
	private void initDateAndTime() {
		Calendar c = Calendar.getInstance(Locale.getDefault());
		c.add(Calendar.DAY_OF_MONTH, 15);
		int year = c.get(Calendar.YEAR);
		int monthOfYear = c.get(Calendar.MONTH);
		int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		setDate(year, monthOfYear, dayOfMonth);
		setTime(hourOfDay, minute);
	}

	private void setDate(int y, int m, int d) {
		String s;
		if (d < 10) {
			s = "0" + d;
		} else {
			s = d + "";
		}
		// The month is written unpadded as m+1 and the day padded to two digits; getDateAndTime
		// relies on the localized labels used here as separators.
		date.setText(y + s_year + (m+1) + month + s + day);
	}

	private void setTime(int hourOfDay, int minute) {
		String h, m;
		if (hourOfDay < 10) {
			h = "0" + hourOfDay;
		} else {
			h = hourOfDay + "";
		}
		if (minute < 10) {
			m = "0" + minute;
		} else {
			m = minute + "";
		}
		time.setText(h + ":" + m);
	}

	/**
	 * Takes the part before the first space, replaces its first two hyphens with fixed characters
	 * and appends a third.
	 */
	private String getDate(String s) {
		int i = s.indexOf(' ');
		String date = s.substring(0, i);
		date = date.replaceFirst("-", "\u5e74");
		date = date.replaceFirst("-", "\u6708");
		date = date + "\u65e5";
		return date;
	}

	/**
	 * Returns everything after the first space; with no space, indexOf gives -1 and the whole
	 * string is returned.
	 */
	private String getTime(String s) {
		int i = s.indexOf(' ');
		String time = s.substring(i + 1);
		return time;
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning screen clears action_doing, including the group chooser started from the
		// picker row.
		action_doing = false;
		// Request 50 with RESULT_OK carries the chosen group ids and names. Every other result
		// goes through both switches below, the first keyed by request code and the second by
		// result code.
		if (requestCode == 50 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				circleID = data.getStringExtra("ids");
				groupnames.setText(data.getStringExtra("names"));
			}
		}else{
			switch (requestCode) {
			case 12:
				if (data != null) {
					// Gallery pick: the image is loaded from the returned URI and, if it decodes,
					// saved to the shared temp path and shown. A null intent returns before the
					// result-code switch.
					Uri uri = data.getData();
					try {
						mBitmap = utils.getBitmapFromUriByOption(instance, data.getData());
						if(mBitmap!=null){
							saveBitmap();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					return;
				}
				break;
			case 10:
				try {
					// Camera capture: the photo file from startImageCapture is checked, loaded,
					// rotated by its stored degree and saved. A failed capture returns early.
					Uri u = Uri.parse(mCurrentPhotoFile.getAbsolutePath());
					int degree = utils.getDegree(u.toString());
					if(utils.isTakeCaptureSuccess(instance, u)){
						mBitmap = utils.getBitmapFromUriByOption(instance, u);
						mBitmap = utils.getBitmapFromDegree(mBitmap, degree);
						if(mBitmap!=null){
							saveBitmap();
						}
					}else{
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 11:
				// A bitmap from the data extra is written to test.jpg and read back. This path
				// leaves select_img and sIconPath unchanged.
				File tempIcon = new File("/sdcard/DCIM/.Camera/test.jpg");
				if (data == null) {
					return;
				} else {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap photo = extras.getParcelable("data");
						if (photo != null) {
							GroupUtil.writeBitmap(photo, tempIcon);
							mBitmap = BitmapFactory.decodeFile("/sdcard/DCIM/.Camera/test.jpg");
							if (mBitmap != null) {
								img_theme.setImageBitmap(getScaleBitmap(mBitmap));
							}
						} else {
							return;
						}
					} else {
						return;
					}
				}
				break;
			case 15:
				if (data == null) {
					return;
				} else {
					Bundle exts = data.getExtras();
					// Uses the same extra as case 11, but this path also records sIconPath and
					// clears select_img, so the next tap opens the delete screen.
					sIconPath = "/sdcard/DCIM/.Camera/test.jpg";
					if (exts != null) {
						mBitmap = (Bitmap) exts.getParcelable("data");
						if (mBitmap == null)
							return;
						FileOutputStream stream = null;
						try {
							stream = new FileOutputStream(
									new File(sIconPath));
							mBitmap.compress(Bitmap.CompressFormat.JPEG,
									100, stream);
							stream.flush();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								Tools.closeStream(stream);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (mBitmap != null) {
							select_img = false;
							img_theme.setImageBitmap(getScaleBitmap(mBitmap));
						}
					}
				}
				break;
			}
			
			switch (resultCode) {
			// Result code 0 is Activity.RESULT_CANCELED, which redraws any current picture.
			case 0:
				if (mBitmap != null) {
					img_theme.setImageBitmap(getScaleBitmap(mBitmap));
				}
				break;
			case 14:
				// the image was deleted on the DelDiscussImgACT screen
				File tempIcon0 = new File("/sdcard/DCIM/.Camera/test.jpg");
				tempIcon0.delete();

				mBitmap = null;
				select_img = true;
				img_theme.setImageResource(R.drawable.camera_bt_bg);
				break;
			}
		}
    }
    
    /**
     * Used by the gallery and camera paths: stores the picture at the shared temp path, records
     * that path for delImgACT and switches taps to delete mode before showing the scaled image.
     */
    private void saveBitmap() {
    	sIconPath = "/sdcard/DCIM/.Camera/test.jpg";
		select_img = false;
		utils.saveBitmapToFile(mBitmap, sIconPath);
		img_theme.setImageBitmap(getScaleBitmap(mBitmap));
    }

	private void copyTempFile(int type) {
		String dest;
		if (type == 2) {
			dest = "test2.jpg";
			File temp0 = new File("/sdcard/DCIM/Camera/test0.jpg");
			temp0.renameTo(new File("/sdcard/DCIM/Camera/" + dest));
		} else {
			dest = "test.jpg";
			File temp0 = new File("/sdcard/DCIM/.Camera/test0.jpg");
			temp0.renameTo(new File("/sdcard/DCIM/.Camera/" + dest));
		}
	}
	
	/**
	 * The send logic is queued through addAfterLoginTask. onSucceed holds all of it, and the other
	 * two callbacks are empty.
	 */
	private void doConfirm () {
		GroupsAppliction.IafterLogin ia = new GroupsAppliction.IafterLogin() {
			@Override
			public void onSucceed() {
				String dateAndTime = getDateAndTime();
				// A chosen date and time earlier than now is rejected before anything is sent.
				if (TimeUtil.getCurrentSecond(dateAndTime) < System
						.currentTimeMillis()) {
					showToast(R.string.vote_time);
				} else {
					if (update) {
						// In edit mode optionIndexs holds only newly added rows, so an empty list
						// means nothing was added.
						if (optionIndexs.size() == 0) {
							showToast(R.string.add_not_null);
							action_doing = false;
						} else {
							if (optionIndexs.get(0).intValue() == (voteData.votes
									.size() - 1)) {
								showToast(R.string.add_not_null);
								action_doing = false;
							} else {
								updateVote();
							}
						}
					} else {
						if (speed_start) {
							// Speed start needs at least one group chosen on the picker row, since
							// the intent did not supply circleID here.
							if (circleID == null || circleID.length() == 0) {
								showToast(R.string.no_select_group);
								action_doing = false;
							} else {
								showLoading();
								HDefaultDialog hd = new HDefaultDialog() {
									@Override
									public void hit() {
										removeLoading();
										action_doing = false;
										if (!startcol.isCancle()) {
											try {
												CommonData data = dataCreator
														.getCommonDataInstance();
												if (data.isOk()) {
													// On success, Util.needNotify decides whether to
													// offer an SMS notice through showCommonDialog;
													// otherwise the screen finishes with result 200.
													if (Util.needNotify(data, StartVoteACT.this, phones2,sms, loginData.telephonyNumber)) {
														showCommonDialog(R.string.sms_notify, R.string.vote);
													} else {
														resultFinish();
													}
												} else {
													showToast(data.srsh_s4);
													action_doing = false;
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}

									@Override
									public void error() {
										action_doing = false;
										removeLoading();
										showToast(R.string.net_error);
										if (startcol.isCancle()) {
										}
									}
								};
								startVote2(hd, 1);
							}
						} else {
							showLoading();
							startVote2(new SendVoteDlg(), 0);
						}
					}
				}
			}
			
			@Override
			public void onFall() {
				
			}
			
			@Override
			public void onError() {
			}
		};
		GroupsAppliction app = ((GroupsAppliction) getApplication());
		app.addAfterLoginTask(ia);
	}
	
	/**
	 * Download callback: a missing or zero-length file counts as failure and clears img_downing;
	 * otherwise it marks the download complete and shows the file.
	 */
	class DownIconDialog extends HDDialog {

		private String iconPath;

		public DownIconDialog(String iconPath) {
			this.iconPath = iconPath;
		}

		@Override
		public void error() {
			img_downing = false;
		}

		@Override
		public void hit() {
			File f = new File(iconPath);
			if (!f.exists() || f.length() == 0) {
				img_downing = false;
			} else {
				img_down_complete = true;
				img_theme.setImageBitmap(BitmapFactory.decodeFile(iconPath));
			}
		}

	}
	
	/**
	 * Theme-history callback: skipped when col was cancelled. On success it only logs how many
	 * themes came back; on failure it shows an error toast.
	 */
	class ThemeDialog extends HDDialog {
		@Override
		public void hit() {
			if (!col.isCancle()) {
				try {
					ThemeData td = dataCreator.getThemeDataInstance();
					if (td.isOk()) {
						List<String> data = td.themes;
						System.out.println("size = " + data.size());
					} else {
						showToast(R.string.get_history_subject_err);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		public void error() {
			showToast(R.string.net_error);
		}
	}

	/**
	 * Result handler for a normal start. When members need an SMS notice, it sets the same refresh
	 * flags and result 200 as resultFinish but shows the notify dialog instead of finishing.
	 */
	class SendVoteDlg extends HDefaultDialog {

		@Override
		public void error() {
			removeLoading();
			showToast(R.string.net_error);
			action_doing = false;
		}

		@Override
		public void hit() {
			action_doing = false;
			try {
				voteData = dataCreator.getVoteDataInstance();
				if (voteData.isOk()) {
					removeLoading();
					if (Util.needNotify(voteData.users, phones , instance)) {
						dataCreator.getFlagPOJO().groupMainRef = true;
						dataCreator.getFlagPOJO().groupListRef = true;
						setResult(200);
						showCommonDialog(R.string.sms_notify,R.string.vote);
					} else {
						resultFinish();
					}
				} else {
					removeLoading();
					showToast(voteData.srsh_s4);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends notifications before closing: speed start uses the phones2 and sms lists; otherwise it
	 * uses phones together with the vote data's mc and mc2.
	 */
	@Override
	protected void dlg_left() {
		if (speed_start) {
			Util.notifyMember(this, phones2, sms);
		} else {
			try {
				VoteData data = dataCreator.getVoteDataInstance();
				Util.notifyMember(phones, phone_number, this, data.mc, data.mc2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finish();
	}
	
	@Override
	protected void dlg_right() {
		finish();
	}
	
	/**
	 * Chooser for camera, gallery or cancel. External storage must be mounted, and old test.jpg
	 * and test2.jpg files are deleted first. Camera uses request 10 and keeps groupUtil's photo
	 * file for onActivityResult, gallery uses request 12, and cancel only does the cleanup.
	 */
	private void initStartDialog() {
		CharSequence[] items = { getString(R.string.camare),
				getString(R.string.local), getString(R.string.cancel) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.operation);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					showToast(R.string.sdcard_exception);
				} else {
					File tempIcon = new File("/sdcard/DCIM/.Camera/test.jpg");
					if (tempIcon.exists()) {
						tempIcon.delete();
					}
					File tempIcon2 = new File("/sdcard/DCIM/.Camera/test2.jpg");
					if (tempIcon2.exists()) {
						tempIcon2.delete();
					}
					if (item == 0) {
						if (!Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							showToast(R.string.sdcard_exception);
						} else {
							Util.updateFuncStatistics(StartVoteACT.this, "take_photo" , loginData.uid);
							groupUtil.startImageCapture(10,false);
							mCurrentPhotoFile = groupUtil.mCurrentPhotoFile;
						}
					} else if (1 == item) {
						Util.updateFuncStatistics(StartVoteACT.this, "head_icon" , loginData.uid);
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intent, 12);
					}
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Opens the delete screen with the current picture path. Nothing happens when no path has been
	 * recorded, as after the case 11 path.
	 */
	private void delImgACT() {
		Intent intent = new Intent(this, DelDiscussImgACT.class);
		intent.putExtra("img", sIconPath);
		if (sIconPath != null) {
			startActivityForResult(intent, 14);
		}
	}

	/**
	 * Scales a bitmap to the intrinsic size of the camera placeholder drawable and, as a side
	 * effect, makes the image view visible.
	 */
	private Bitmap getScaleBitmap(Bitmap map) {
		img_theme.setVisibility(View.VISIBLE);
		Drawable d = getResources().getDrawable(R.drawable.camera_bt_bg);
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		return utils.resizeImage(map, w, h);
	}

	@Override
	public void drawScroll(int width, int currX, int mCurScreen) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	
}
