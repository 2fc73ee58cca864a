/*
 * Runs the screen where a user starts a new group activity or edits an existing one. The user
 * enters a theme, address, details, date and time, and can pick a map place. Submitting validates
 * the fields, then queues an XmlProtocol request on GroupsAppliction after login; the response
 * handlers finish the screen and flag group screens for refresh. Edit mode ("type" extra "edit")
 * pre-fills the fields from ActivityData and sends an update instead. Speed mode ("speed" extra)
 * lets the user choose groups and sends with type 1. The fields temp_year/temp_month/temp_day and
 * temp_h/temp_m carry the chosen date and time between the pickers, the parsers and the text
 * fields, and action_doing blocks repeated requests.
 */
package miriren.groups.comment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.act.ComposePlaceACT;
import miriren.groups.act.GroupMemberACT;
import miriren.groups.interfaces.HDialog;
import miriren.groups.login.BaseACT;
import miriren.groups.parser.ActivityData;
import miriren.groups.parser.BaseData;
import miriren.groups.parser.CommonData;
import miriren.groups.parser.GroupListData;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.ThemeData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.FoursquarePlace;
import miriren.groups.util.DialogUtils;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.TimeUtil;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 说明注释: 活动发起信息
 */
public class StartACT extends BaseACT {
	private EditText date, time,address,detail;
	private DatePickerDialog dpd;
	private TimePickerDialog tpd;
	String actUrl,groupUrl;
	XmlProtocol startcol,grouplistcol;
	XmlProtocol updatecol;
	HDialog actdlg;
	String type;
	/**
	 * Localized year, month and day suffix strings. They are used both to build the date text
	 * (setDate, the picker listener) and to parse it back (getDate, getDateAndTime2), so both
	 * sides must use the same values.
	 */
	String s_year,month,day;
	ImageView marker;
	/**
	 * Dialog ids. showDialogInner passes them on, and onCreateDialog builds the matching picker or
	 * list.
	 */
	private static final int DLG_TIME = 5;
	private static final int DLG_DATE = 4;
	private static final int DLG_THEME = 6;
	/**
	 * Comes from the "speed" extra. It hides the participant button, shows the group-name row,
	 * sends with type 1 and notifies phones2/sms in dlg_left.
	 */
	boolean speed_start=false;
	boolean show_theme_dlg=false;
	/**
	 * Stays empty until getHistoryTheme2 loads the recent themes. While it is empty, tapping
	 * img_theme fetches again instead of opening the list.
	 */
	private String[] historyThemes= new String[] { };  
	String actID = "";
	String trendsID = "";
	/**
	 * temp_h of -1 means no time has been chosen yet, so the time picker falls back to the current
	 * time.
	 */
	int k1 = 0, g1 = 10,temp_h=-1,temp_m=-1;
	String phone_number= "", circelID= "",gname="";
	String participant_num = "";
	XmlProtocol col;
	AutoCompleteTextView theme;
	Dialog theme_dlg;
	List<String> phones,sms,phones2;
	ViewGroup show_group_name; 
	FrameLayout btn_seeparticipant;
	/**
	 * temp_year of 0 means no date has been chosen yet, so the date picker and initDateAndTime
	 * default to three days from today.
	 */
	int temp_day, temp_month, temp_year;
	XmlProtocol col2;
	String part_num; 
	TextView label_participant,groupnames;
	ImageButton img_theme;
	/**
	 * Set by the map picker result (request 102). Its w and j are parsed as doubles into la_lo
	 * when sending, and its name replaces the address text.
	 */
	private FoursquarePlace place;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the login data cannot be read, the URLs and phone number stay at their prior values
		// and later requests use them as they are.
		try {
			loginData = dataCreator.getLoginDataInstance();
			actUrl = loginData.getUrl_activity();
			groupUrl = loginData.getUrl_group();
			phone_number = loginData.telephonyNumber;
		} catch (Exception e) {
			e.printStackTrace();
		}
		s_year = (String) getText(R.string.year);
		month = (String) getText(R.string.month);
		day = (String) getText(R.string.day);
		participant_num = getIntent().getStringExtra("gZo");
		circelID = getIntent().getStringExtra("c_id");
		gname = getIntent().getStringExtra("gName");
		speed_start = getIntent().getBooleanExtra("speed", false);
		// sms and phones2 exist only in speed mode, and only dlg_left reads them under the same
		// flag.
		if (speed_start){
			sms=new ArrayList<String>();
			phones2=new ArrayList<String>();
		}
		phones=new ArrayList<String>();
		// This must run after speed_start is read, because setUpViews hides or shows rows based on
		// it. It must also run before the edit pre-fill, which writes into the views it looks up.
		setUpViews();
		// type: "edit" when editing an existing activity
		type = getIntent().getStringExtra("type");
		// data.se holds the date, a space, then the time. getDate and getTime also set
		// temp_year/temp_month/temp_day and temp_h/temp_m, which override the defaults
		// initDateAndTime wrote, so the pickers open at the stored values.
		if (Tools.stringEquals(type, "edit")) {
			try {
				ActivityData data = dataCreator.getActivityDataInstance();
				actID = getIntent().getStringExtra("a_id");
				theme.setText(data.to);
				String dt=data.se.replace("\r", "").replace("\n", "").trim();
				date.setText(getDate(dt.replace("\r", "").replace("\n", "")));
				time.setText(getTime(dt));
				address.setText(data.as);
				detail.setText(data.de);
				if (data.la_lo){
					marker.setImageResource(R.drawable.marker_s);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		
		// An absent count shows as "0". doResume treats "0" as a signal to fetch the real member
		// count.
		participant_num=Tools.isEmpty(participant_num)?"0":participant_num;
		SpannableStringBuilder sp= new SpannableStringBuilder(getText(R.string.participator)+"("+participant_num+")");
		// Colors only the first two characters of the participator label.
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#365B94")), 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		label_participant.setText(sp);
		setUpFocusView(theme);
	}



	@Override
	protected int getLayoutID() {
		return R.layout.start_activity;
	}
	
	@Override
	protected void SetUpHeaderViews() {
		center_txt.setText(R.string.start_activity2);
		btn_right_2.setBackgroundResource(R.drawable.confirm_bg);
		btn_left.setOnClickListener(doClick);
		btn_right_2.setOnClickListener(doClick);
	}



	@Override
	protected void setUpViews() {
		label_participant=(TextView)findViewById(R.id.label_participant);
		theme = (AutoCompleteTextView) findViewById(R.id.theme);
		address = (EditText) findViewById(R.id.address);
		detail = (EditText) findViewById(R.id.detail);
		// Each change to the address is passed to Util.checkNum2 with limit 40; the detail watcher
		// below uses 80.
		address.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Util.checkNum2(StartACT.this, s.toString().trim(), 40);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) { }
		});
		detail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Util.checkNum2(StartACT.this, s.toString().trim(), 80);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) { }
		});
		theme.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A toast appears whenever Util.checkNum returns true for the theme against 48;
				// the text is not truncated.
				boolean b=Util.checkNum(StartACT.this, 48, s.toString().trim());
				if (b){
					Toast.makeText(StartACT.this, R.string.content_over_length, Toast.LENGTH_LONG).show();;
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) { }
		});
		
		date = (EditText) findViewById(R.id.date);
		time = (EditText) findViewById(R.id.time);
		marker = (ImageView) findViewById(R.id.marker);
		marker.setOnClickListener(doClick);
		btn_seeparticipant = (FrameLayout) findViewById(R.id.btn_seeparticipant);
		img_theme=(ImageButton)findViewById(R.id.img_theme);
		img_theme.setOnClickListener(doClick);
		// The focus listeners open a picker when the field first gains focus. A later tap on an
		// already focused field does not change focus, so the click listeners set below cover that
		// case.
		date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					showDialogInner(DLG_DATE);
				}
			}
		});
		time.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					showDialogInner(DLG_TIME);
				}
			}
		});
		btn_seeparticipant.setOnClickListener(doClick);
		date.setOnClickListener(doClick);
		time.setOnClickListener(doClick);
		// Fills in a default date and time before the edit pre-fill in onCreate may overwrite
		// them.
		initDateAndTime();
		show_group_name=(ViewGroup)findViewById(R.id.show_group_name);
		show_group_name.setVisibility(View.GONE);
		if (speed_start){
			btn_seeparticipant.setVisibility(View.GONE);
			findViewById(R.id.hint4).setVisibility(View.GONE);
			findViewById(R.id.bottomline).setVisibility(View.VISIBLE);
			show_group_name.setVisibility(View.VISIBLE);
			groupnames=(TextView)show_group_name.findViewById(R.id.groupnames);
			show_group_name.setOnClickListener(doClick);
		}
	}
	
	private View.OnClickListener doClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.time:
				showDialogInner(DLG_TIME);
				break;
			case R.id.btn_left:
				showDlg();
				break;
			case R.id.btn_right_2:
				doSubmit();
				break;
			case R.id.img_theme:
				// The cached list dialog is reused only when themes were loaded and the dialog was
				// built. Otherwise the themes are fetched, and the fetch opens the dialog itself.
				if (historyThemes.length > 0&&theme_dlg!=null) {
					showDialogInner(DLG_THEME);
				}else {
					// 获取最近的活动主题标题
					getHistoryTheme2();
				}
				break;
			case R.id.date:
				showDialogInner(DLG_DATE);
				break;
			case R.id.marker:
				// The address must be non-empty and within computeNum2 80 before the map picker
				// opens. An existing place is reused, so earlier coordinates travel with the new
				// trimmed address.
				String addr=address.getText().toString();
				if (Tools.isEmpty(addr)){
					showToast(R.string.address_donot_null);
					return;
				}
				if (Util.computeNum2(addr)>80){
					showToast(R.string.address_40chinese);
					return;
				}
				if (place==null) place=new FoursquarePlace();
				place.address=addr.trim();
				Intent intent=new Intent(instance,ComposePlaceACT.class);
				intent.putExtra("place", place);
				startActivityForResult(intent, 102);
				break;
			case R.id.show_group_name:
				showGName();
				break;
			case R.id.btn_seeparticipant:
				seeparticipant();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * When any text field holds input, a confirm dialog with result code 100 is shown; its
	 * negative button finishes the screen. With all fields empty, the screen closes at once.
	 */
	private void showDlg(){
		if (!checkIsNull()){
			dialogUtils.showAlertDialog(R.string.tip, R.string.activity_nosend, R.string.edit_go, R.string.edit_exit, null, callBack, 100, true);
		}else{
			finish();
		}
	}
	
	/**
	 * Returns true only when theme, address and detail are all blank after trimming; date and time
	 * are not considered.
	 */
	private boolean checkIsNull() {
		boolean flag=true;;
		String actityTheme = theme.getText().toString().trim();
		String activityAddress = address.getText().toString().trim();
		String activityDetail = detail.getText().toString().trim();
		if ((actityTheme == null || actityTheme.length() <= 0)&& (activityAddress == null || activityAddress.length() <= 0)
				&& (activityDetail == null || activityDetail.length() <= 0)) {
			flag = true;
		}
		else {
			flag = false;
		}
		
		return flag;
	}
	
	private DialogUtils.DialogCallBack callBack=new DialogUtils.DialogCallBack() {
		
		@Override
		public void doPositiveClick(DialogInterface dialog, int which, int resultCode) {
			
		}
		
		@Override
		public void doNegativeClick(DialogInterface dialog, int which, int resultCode) {
			dialog.dismiss();
			switch (resultCode) {
			case 100:
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	private HDialog placeDialog=new HDDialog() {
		@Override
		public void hit() {
			File f=new File("/sdcard/DCIM/Camera/.lianluo/map");
			if (!f.exists()||f.length()<=0L){
				showToast(R.string.place_failure);
			}
		}
		
		@Override
		public void error() {
			showToast(R.string.place_failure);
		}
	};
	
	/**
	 * Not available in speed mode. Clearing reGetPartNum before the request makes
	 * GroupMemberDialog open the member list rather than only refresh the count.
	 */
	private void seeparticipant(){
		if (!speed_start){
			GroupsAppliction.IafterLogin ia=new GroupsAppliction.IafterLogin() {
				@Override
				public void onSucceed() {
					try {
						reGetPartNum=false;
						goGroupMemberACT(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFall() {
					
				}
				@Override
				public void onError() {
					
				}
			};
			GroupsAppliction app=(GroupsAppliction) this.getApplication();
			app.addAfterLoginTask(ia);
		}
	}
	
	private void showGName(){
		// action_doing prevents a second tap from starting another request. The flag is cleared in
		// both callbacks.
		if (!action_doing){
			action_doing=true;
			HDefaultDialog hd=new HDefaultDialog() {
				@Override
				public void hit() {
					removeLoading();
					action_doing=false;
					if (!tempcol.isCancle()){
						try {
							GroupListData data=dataCreator.getGroupListData2();
							if (data.isOk()){
								fowardSelectGroup(circelID);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void error() {
					removeLoading();
					showToast(R.string.net_error);
					action_doing=false;
					if (tempcol.isCancle()){
						return;
					}
				}
			};
			try {
				// A group list already held in dataCreator is used directly; otherwise, or if
				// reading it throws, the list is fetched and hit forwards once it arrives.
				GroupListData data=dataCreator.getGroupListData2();
				if (data.isOk()){
					fowardSelectGroup(circelID);
				}else{
					showLoading();
					grouplistcol=Util.getGroupList(hd, grouplistcol, this, phone_number, groupUrl, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showLoading();
				grouplistcol=Util.getGroupList(hd, grouplistcol, this, phone_number, groupUrl, 0);
			}
		}
	}
	
	private void updatePlace(){
		// Only a place with a non-empty w counts as chosen. Its name, when present, replaces the
		// address text, and the marker switches to the selected icon.
		if (place!=null&&!Tools.isEmpty(place.w)){
			if (!Tools.isEmpty(place.name)) address.setText(place.name);
			marker.setImageResource(R.drawable.marker_s);
			log.d("updatePlace place:"+place);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dpd;
		switch (id) {
		case DLG_DATE:
			 // Stores the picked values so the picker reopens at them. Because the month index is
			 // zero-based, 1 is added for display; the day is zero-padded and the month is not.
			 // For example, index 2 and day 5 give year + suffix + "3" + suffix + "05" + suffix.
			 DatePickerDialog.OnDateSetListener l = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					String s=dayOfMonth<10?"0"+dayOfMonth:""+dayOfMonth;
					temp_day = dayOfMonth;
					temp_month = monthOfYear;
					temp_year = year;
					date.setText(year + s_year + (monthOfYear + 1) + month + s + day);
				}
			 };
			 int year,monthOfYear,dayOfMonth;
			if (temp_year != 0) {
				year = temp_year;
				monthOfYear = temp_month;
				dayOfMonth = temp_day;
			} else {
				Calendar c = Calendar.getInstance(Locale.getDefault());
				c.add(Calendar.DAY_OF_MONTH, 3);
				year = c.get(Calendar.YEAR);
				monthOfYear = c.get(Calendar.MONTH);
				dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
			}
			dpd = this.dpd = new DatePickerDialog(this, l, year, monthOfYear,
					dayOfMonth);
			break;
		case DLG_TIME:
			 // Stores the choice in temp_h/temp_m and writes zero-padded 24-hour text; for
			 // example, 9 and 5 become "09:05".
			 TimePickerDialog.OnTimeSetListener tl = new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					temp_h=hourOfDay;
					temp_m=minute;
					String h=hourOfDay<10?"0"+hourOfDay:""+hourOfDay;
					String m=minute<10?"0"+minute:""+minute;
					time.setText(h+":"+m);
				}
			 }; 
			int hourOfDay; 
			int minute;
			Calendar c2 = Calendar.getInstance(Locale.getDefault());
			if (temp_h != -1){
				hourOfDay=temp_h;
				minute=temp_m;
			}else {
				hourOfDay=c2.get(Calendar.HOUR_OF_DAY);
				minute=c2.get(Calendar.MINUTE);
			}
				
			 dpd = tpd = new TimePickerDialog(this, tl, hourOfDay,
						minute, true);
			break;
		case DLG_THEME:
			AlertDialog.Builder b=new AlertDialog.Builder(this);
			// The item listener copies the chosen entry into the theme field. theme_dlg is kept so
			// the img_theme click can tell the list was already built.
			b.setItems(historyThemes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					theme.setText(historyThemes[which]);
				}
			});
			theme_dlg=b.create();
			dpd=theme_dlg;
			break;

		default:
			dpd = super.onCreateDialog(id);
			break;
		}

		return dpd;
	}
	
	/**
	 * The year is the text before the year suffix. The month is the two characters just before the
	 * month suffix, and the day is the two characters after it, so the month suffix is expected to
	 * be one character long. The returned text is everything before the first space, with the
	 * second "-" replaced by the month suffix.
	 */
	private String getDate(String s ){
		int index=s.indexOf(s_year);
		temp_year=Integer.valueOf((String)s.subSequence(0, index));
		int index2=s.indexOf(month,index);
		String month1=(String)s.subSequence(index2-2, index2);
		temp_month=Integer.valueOf(month1)-1;
		String day1=(String)s.subSequence(index2+1, index2+3);
		temp_day=Integer.valueOf(day1);
		String str_date = s.substring(0, s.indexOf(" "));
		str_date.replaceFirst("-", s_year);
		str_date=str_date.replaceFirst("-", month);
		return str_date;
	}
	
	/**
	 * Keeps the text from two characters before the first colon to the end. Hours and minutes are
	 * the two digits on each side of the colon; for example, "… 09:30" yields "09:30", temp_h 9
	 * and temp_m 30.
	 */
	private String getTime(String s ){
		int index=s.indexOf(":");
		String time=s.substring(index-2);
		index=time.indexOf(":");
		String h1=(String)time.subSequence(index-2, index);
		temp_h=Integer.valueOf(h1);
		String m1=(String)time.subSequence(index+1, index+3);
		temp_m=Integer.valueOf(m1);
	
		return time;
	}

	/**
	 * 获取开始时间
	 * 
	 * @return
	 */
	private String getDateAndTime2() {
		String s_date,s_time;
		s_date= date.getText().toString().trim();
		s_time= time.getText().toString().trim();
		
		// Turns the displayed date back into dash form and pads a one-digit month. For example,
		// year-3-05 becomes year-03-05, because substring(last-1) restarts at the month digit.
		s_date=s_date.replace(s_year, "-");
		s_date=s_date.replace(month, "-");
		s_date=s_date.replace(day, "");
		int first=s_date.indexOf('-');
		int last=s_date.indexOf('-', first+1);
		String def=s_date.substring(first+1, last);
		if (def.length()==1){
			s_date=s_date.substring(0, first+1)+"0"+s_date.substring(last-1);
		}
		return s_date+" "+s_time;
	}


	/**
	 * type goes into gq and selects the response handler: 5 for a normal start, 12 for type 1
	 * (speed mode). If the coordinates cannot be parsed, la_lo is left unset, but the place name
	 * is still sent.
	 */
	private void sendActivity(HDialog actdlg,int type) {
		XMLRequestBodyers.ActivityXml actXml = new XMLRequestBodyers.ActivityXml(getApplication(),circelID);
		actXml.tel = phone_number;
		actXml.circelID = circelID;
		actXml.s_address = address.getText().toString();
		actXml.s_detail = detail.getText().toString();
		actXml.s_theme = theme.getText().toString();
		actXml.s_time = getDateAndTime2();
		actXml.gq=type;
		if (place!=null){
			try {
				actXml.la_lo=new double[]{Double.valueOf(place.w),Double.valueOf(place.j)}; 
			} catch (Exception e) {
				e.printStackTrace();
			}
			actXml.placeName=place.name;
		}
		int hType=5;
		if (type==1){
			hType=12;
		}
		// A single startcol is created once and reset with a new body on later sends; tempcol
		// points at it as the current request.
		if (startcol == null) {
			startcol = new XmlProtocol(HandlerFactory.creator(hType, this),
					actUrl, actXml.toStartACTXml().getBytes(), actdlg, this);
		} else
			startcol.reset(
					HandlerFactory.creator(hType, this),
					actUrl, actXml.toStartACTXml().getBytes());
		tempcol=startcol;
		try {
			GroupsAppliction ap = (GroupsAppliction) getApplication();
			ap.addTask(startcol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when the input is invalid. The checks run in order, and only the first failure
	 * shows a toast: theme, address and detail must be non-empty and within computeNum2 48, 80 and
	 * 160; date and time must be non-empty.
	 */
	private boolean checkData() {
		boolean flag = false;
		String actTheme = theme.getText().toString().trim();
		String actAddress = address.getText().toString().trim();
		String actDetail = detail.getText().toString().trim();
		String actDate = date.getText().toString().trim();
		String actTime = time.getText().toString().trim();
		if (Util.isEmpty(actTheme)) {
			showToast(R.string.tip_subject);
			flag = true;
		} else if (Util.computeNum2(actTheme) > 48) {
			showToast(R.string.over_subject);
			flag = true;
		} else if (Util.isEmpty(actAddress)) {
			showToast(R.string.tip_addr);
			flag = true;
		}else if (Util.computeNum2(actAddress)>80){
			showToast(R.string.over_addr);
			flag = true;
		}else if (Util.isEmpty(actDetail)) {
			showToast(R.string.tip_detail);
			flag = true;
		}else if (Util.computeNum2(actDetail)>160){
			showToast(R.string.over_detail);
			flag = true;
		}
		else if (Util.isEmpty(actDate)) {
			showToast(R.string.date_donot_null);
			flag = true;
		} else if (Util.isEmpty(actTime)) {
			showToast(R.string.time_donot_null);
			flag = true;
		} 
		return flag;
	}
	
	/**
	 * Returns true when the input is valid. The field order matches checkData, using Util.checkNum
	 * ranges of 1–48, 1–80 and 1–160.
	 */
	private boolean verifyData() {
		if (!Util.checkNum(theme.getText().toString().trim(), 1, 48))
		{
			showToast(R.string.tip_subject);
		} else if (!Util.checkNum(address.getText().toString().trim(), 1, 80))
		{
			showToast(R.string.tip_addr);
		} else if (!Util.checkNum(detail.getText().toString().trim(), 1, 160))
		{
			showToast(R.string.tip_detail);
		} else if (Util.isEmpty(date.getText().toString().trim()))
		{
			showToast(R.string.date_donot_null);
		} else if (Util.isEmpty(time.getText().toString().trim()))
		{
			showToast(R.string.time_donot_null);
		}else{
			return true;
		}
		return false;
	}

	private void updateActivity() {
		XMLRequestBodyers.ActivityXml actXml = new XMLRequestBodyers.ActivityXml(getApplication(),circelID);
		actXml.tel = phone_number;
		actXml.circelID = circelID;
		// The update sends circelID as both circelID and groupId, plus actID from the "a_id"
		// extra, using handler 3.
		actXml.groupId=circelID;
		actXml.actID = actID;
		actXml.s_address = address.getText().toString();
		actXml.s_detail = detail.getText().toString();
		actXml.s_theme = theme.getText().toString();
		actXml.s_time = getDateAndTime2();
		if (place!=null){
			try {
				actXml.la_lo=new double[]{Double.valueOf(place.w),Double.valueOf(place.j)}; 
			} catch (Exception e) {
				e.printStackTrace();
			}
			actXml.placeName=place.name;
		}
		HDefaultDialog hd=new HDefaultDialog() {
			@Override
			public void hit() {
				if (!updatecol.isCancle()) {
					removeLoading();
					try {
						BaseData tempData = dataCreator.getRegDataInstance();
						if (tempData.isOk()) {
							showToast(R.string.update_activity_success);
							resultFinish();
						} else {
							// A status containing "15" shows the server message and a status
							// containing "28" shows the beyond-time message; both still close the
							// screen. Any other failure keeps the screen open.
							if(tempData.srsh_s3.contains("15")){
								showToast(tempData.srsh_s4);
								resultFinish();
							}else if (tempData.srsh_s3.contains("28")){
								showToast(getString(R.string.activity_beyondtime));
								resultFinish();
							} else {
								showToast(R.string.edit_vote_failed);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					action_doing = false;
				}
			}
			
			@Override
			public void error() {
				removeLoading();
				showToast(R.string.net_error);
				if (updatecol.isCancle()) return;
				action_doing = false;
			}
		};
		if (updatecol == null) {
			updatecol = new XmlProtocol(HandlerFactory.creator(
					3, this), actUrl, actXml
					.toUpdateACTXml().getBytes(), hd, this);
		} else {
			updatecol.reset(HandlerFactory.creator(
					3, this), actUrl, actXml
					.toUpdateACTXml().getBytes());
		}
		try {
			GroupsAppliction ap = (GroupsAppliction) getApplication();
			ap.addTask(updatecol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void resultFinish(){
		// Flags the group main and group list screens to refresh, and returns result code 200 to
		// the caller.
		dataCreator.getFlagPOJO().groupMainRef=true;
		dataCreator.getFlagPOJO().groupListRef=true;
		setResult(200);
		this.finish();
	}
	
	private void getHistoryTheme2() {
		showLoading();
		XMLRequestBodyers.ActivityXml actXml = new XMLRequestBodyers.ActivityXml(this.getApplication(),circelID);
		actXml.tel = phone_number;
		HDefaultDialog hd=new HDefaultDialog() {
			@Override
			public void hit() {
				removeLoading();
				if (!col2.isCancle()) {
					try {
						ThemeData data = dataCreator.getThemeDataInstance();
						if (data != null) {
							if (data.isOk()) {
								List<String> list = dataCreator.getThemeDataInstance().themes;
								if (list.size() > 0) {
									// Passing the empty array makes toArray allocate a new one
									// sized to the list. The dialog is then shown, and the method
									// returns without re-enabling img_theme; every other outcome
									// re-enables it.
									historyThemes = list.toArray(historyThemes);
									showDialogInner(DLG_THEME);
									return;
								}
							} else {
								showToast(R.string.operation_failed);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					img_theme.setEnabled(true);
				}
			}
			
			@Override
			public void error() {
				removeLoading();
				img_theme.setEnabled(true);
				showToast(R.string.net_error);
				if (col2.isCancle()) return;
			}
		};
		if (col2 == null) {
			col2 = new XmlProtocol(HandlerFactory.creator(4, this),
					actUrl, actXml.toACTThemeXml().getBytes(), hd, this);
		} else {
			col2.reset(HandlerFactory.creator(4, this),
					actUrl, actXml.toACTThemeXml().getBytes());
		}
		try {
			GroupsAppliction ap = (GroupsAppliction) this.getApplication();
			ap.addTask(col2.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean preBackPressed() {
		return true;
	}

	
	private XmlProtocol col_groupMember;

	/**
	 * The group id comes from the group main data, falling back to circelID when it is missing or
	 * unreadable. The request asks for a g1 of 10, and ReadySkip returns the protocol that
	 * GroupMemberDialog then checks for cancellation.
	 */
	public void goGroupMemberACT(BaseAdapter adapter) throws Exception {
		showLoading();
		GroupsAppliction appliction = (GroupsAppliction) getApplication();
		String id = null;
		try {
			id = dataCreator.getGroupMainData().group_id;
		} catch (Exception e) {
		}
		if (id == null)
			id = circelID;
		XMLRequestBodyers.GroupMemberXML groupXML = new XMLRequestBodyers.GroupMemberXML(this, id);
		groupXML.g1 = 10;
		ReadySkip readySkip = new ReadySkip(new GroupMemberDialog(), groupXML,
				col_groupMember, appliction);
		col_groupMember = readySkip.getGroupMember(id);
		tempcol=col_groupMember;
	}
	
	/**
	 * When true, a member response only refreshes the participant count; when false, it opens
	 * GroupMemberACT.
	 */
	private boolean reGetPartNum=false;
	
	 class GroupMemberDialog implements HDialog {
		 
		/**
		 * Rebuilds the label in the same way as onCreate, with the first two characters colored.
		 */
		private void setPartcipantNum(int l1) throws Exception{
				participant_num=String.valueOf(l1);
				SpannableStringBuilder sp= new SpannableStringBuilder(getText(R.string.participator)+"("+participant_num+")");
				sp.setSpan(new ForegroundColorSpan(Color.parseColor("#365B94")), 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				label_participant.setText(sp);
		}

		@Override
		public void error() {
			if (!col_groupMember.isCancle()) {
				removeLoading();
				action_doing = false;
			}
		}

		@Override
		public void hit() {
			if (!col_groupMember.isCancle()) {
				removeLoading();
				try {
					if (dataCreator.getGroupMemberData().isOk()) {
						// The count-only path returns before action_doing is cleared.
						if (reGetPartNum){
							log.d("member num:"+dataCreator.getGroupMemberData().l1);
							setPartcipantNum(dataCreator.getGroupMemberData().l1);
							return;
						}else{
							// Renames members via Hutils, then opens GroupMemberACT in "look" mode
							// for the same id fallback used in goGroupMemberACT.
							Hutils.changeMemberNameNew(StartACT.this);
							String id = null;
							try {
								id = dataCreator.getGroupMainData().group_id;
							} catch (Exception e) {
							}
							if (id == null)
								id = circelID;
							Intent i=new Intent();
							i.putExtra("look", "look");
							i.putExtra("groupId", id);
							i.setClass(StartACT.this, GroupMemberACT.class);
							startActivity(i);
						}
					} else {
						showToast(R.string.group_error);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				action_doing = false;
			}
		}

		@Override
		public void setPercent(int percent) {
		}

		@Override
		public void show() {
		}
	}
	 
	 
	 class ACTDialog extends HDDialog
	 {
	 @Override
		public void hit() {
			removeLoading();
			if (!startcol.isCancle()) {
				try {
					ActivityData data = dataCreator
							.getActivityDataInstance();
					if (data.isOk()) {
						// Members are notified only when Util.needNotify decides the returned
						// users require it. The screen then closes with result 200; on failure,
						// the server message is shown and the screen stays open.
						if (Util.needNotify(data.users, phones, StartACT.this)){
							Util.notifyMember(phones, phone_number, StartACT.this,data.mc,data.mc2);
						}
						resultFinish();
					} else {
						showToast(data.srsh_s4);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				action_doing = false;
			}
		}
		
		@Override
		public void error() {
			removeLoading();
			showToast(R.string.net_error);
			if (startcol.isCancle()) return;
			action_doing = false;
		}
		
	 }

	@Override
	protected void dlg_left() {
		// In speed mode, phones2 and sms are passed to Util.notifyMember before the screen closes.
		if (speed_start){
			Util.notifyMember(StartACT.this, phones2,sms);
		}
		this.finish();
	}

	@Override
	protected void dlg_right() {
		this.finish();
		
	}
	
	class ACTDialog2 extends HDDialog
	{
	 @Override
		public void hit() {
			// Closes the screen when the ActivityData response is ok; in every case it removes the
			// loading indicator.
			if (!col.isCancle()) {
				try {
					ActivityData data = dataCreator
							.getActivityDataInstance();
					if (data.isOk()) {
						removeLoading();
						StartACT.this.finish();
					} else {
						removeLoading();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				action_doing = false;
			}

		}
		
		@Override
		public void error() {
			removeLoading();
			showToast(R.string.net_error);
			if (col.isCancle()) return;
			action_doing = false;
		}
		
	 }

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// action_doing is cleared for every returned result. When no data Intent comes back,
		// nothing else runs, including super.
		action_doing=false;
		if (data!=null){
			switch (requestCode) {
			case 50:
				if (resultCode==RESULT_OK){
					// Request 50 returns the chosen group ids and names from group selection; only
					// RESULT_OK applies them.
					circelID=data.getStringExtra("ids");
					groupnames.setText(data.getStringExtra("names"));
				}
				break;
			case 102:
				Bundle bundle=data.getExtras();
				if (bundle!=null){
					place=(FoursquarePlace)bundle.getSerializable("place");
				}
				updatePlace();
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void doSubmit(){
		XmlProtocol col_=null;
		if (type != null
				&& type.equals("edit")) {
			col_=updatecol;
		}else{
			col_=startcol;
		}
		// A new request starts only when the protocol for the current mode is absent, stopped or
		// cancelled, so taps during an in-flight request are ignored.
		if (col_ == null || col_.isStoped() || col_.isCancle()) {
			String dateAndTime2 = getDateAndTime2();
			long l = TimeUtil.getCurrentSecond(dateAndTime2);
			// The start time must not be earlier than now, as computed by TimeUtil from the
			// dash-form date and time; field validation runs only after this check.
			if (l < System.currentTimeMillis()) {
				showToast(R.string.act_time);
				return;
			}
			if (checkData())
				return;
			GroupsAppliction.IafterLogin ia=new GroupsAppliction.IafterLogin() {
				@Override
				public void onSucceed() {
					if (type != null
							&& type.equals("edit")) {
						showLoading();
						updateActivity();
					}else if (speed_start){
						// Speed mode needs at least one chosen group (circelID from request 50)
						// before sending.
						if (circelID==null||circelID.length()==0){
							showToast(R.string.no_select_group);
							action_doing=false;
							return;
						}
						showLoading();
						HDefaultDialog hd=new HDefaultDialog() {
							@Override
							public void hit() {
								removeLoading();
								action_doing = false;
								if (!startcol.isCancle())
								{
									try {
										CommonData data = dataCreator
												.getCommonDataInstance();
										if (data.isOk()) {
											// Speed-mode success notifies members from CommonData,
											// then closes via refFinish, which sets no result
											// code.
											Util.notifyMember(data, StartACT.this, loginData.telephonyNumber);
											refFinish();
										}else{
											showToast(data.srsh_s4);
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
								if (startcol.isCancle()) return;
							}
						};
						sendActivity(hd, 1);
					}
					else {
						showLoading();
						// Normal start: ACTDialog handles the response and sendActivity uses type
						// 0.
						actdlg = new ACTDialog();
						sendActivity(actdlg,0);
					}
				}
				
				@Override
				public void onFall() {
					
				}
				
				@Override
				public void onError() {
					
				}
			};
			GroupsAppliction app=(GroupsAppliction) this.getApplication();
			app.addAfterLoginTask(ia);
		}
	}
	
	@Override
	public void drawScroll(int width, int currX, int mCurScreen) {}

	
	@Override
	protected void doResume() throws Exception {
		// A count of "0" (also the value for a missing extra) triggers a count-only member fetch
		// on every resume.
		if ("0".equals(participant_num)){
			reGetPartNum=true;
			goGroupMemberACT(null);
			log.d("reStart set member num");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the same unsaved-input check as the left header button.
		if (KeyEvent.KEYCODE_BACK==keyCode){
			showDlg();
		}
		return false;
	}
	
	/**
	 * Same refresh flags as resultFinish, but the screen closes without setting a result.
	 */
	private void refFinish(){
		dataCreator.getFlagPOJO().groupMainRef=true;
		dataCreator.getFlagPOJO().groupListRef=true;
		this.finish();
	}
	
	/**start date and time**/
	private void initDateAndTime() {
		// One Calendar supplies both defaults. When no date is set, it is advanced three days, so
		// the default time is the current time of day on that date.
		Calendar c = Calendar.getInstance(Locale.getDefault());
		int year,monthOfYear,dayOfMonth,hourOfDay,minute;
		if (temp_year != 0) {
			year = temp_year;
			monthOfYear = temp_month;
			dayOfMonth = temp_day;
			
		} else {
			c.add(Calendar.DAY_OF_MONTH, 3);
			year = c.get(Calendar.YEAR);
			monthOfYear = c.get(Calendar.MONTH);
			dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		}
		if (temp_h != -1){
			hourOfDay=temp_h;
			minute=temp_m;
		}else {
			hourOfDay=c.get(Calendar.HOUR_OF_DAY);
			minute=c.get(Calendar.MINUTE);
		}
		setDate(year, monthOfYear, dayOfMonth);
		setTime(hourOfDay, minute);
	}
	
	/**
	 * Only writes the text and leaves temp_year at 0, so the date picker computes its own
	 * three-day default.
	 */
	private void setDate(int year, int monthOfYear, int dayOfMonth){
		String s=dayOfMonth<10?"0"+dayOfMonth:""+dayOfMonth;
		date.setText(year + s_year + (monthOfYear + 1) + month + s + day);
	}
	
	private void setTime(int hourOfDay,int minute){
		// Records the values so the time picker opens at the same time shown in the field.
		temp_h=hourOfDay;
		temp_m=minute;
		String h=hourOfDay<10?"0"+hourOfDay:""+hourOfDay;
		String m=minute<10?"0"+minute:""+minute;
		time.setText(h+":"+m);
	}


}
