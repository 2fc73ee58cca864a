/*
 * Runs a screen for recording a voice message of up to 60 seconds by holding a button, then
 * sending it to a chosen discussion group. The flow is: MyRepeatListener starts the recorder and
 * the per-second timer handler on press; release, the timer reaching zero, or a cancel ends the
 * take. An incoming call or screen-off throws the take away, and confirm sends the finished file
 * through ReadySkip. The shared flags isFinish, isCountTimer, isOverTime and isTel carry the state
 * between the button callbacks, the handler, the phone listener and the screen-off receiver.
 */
package miriren.groups.comment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.login.BaseACT;
import miriren.groups.parser.CommonData;
import miriren.groups.parser.GroupListData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.ui.LongPressButton;
import miriren.groups.ui.LongPressListener;
import miriren.groups.ui.SoundView;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.MyMediaPlayer;
import miriren.groups.util.MyMediaRecorder;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SpeechFastLaunchACT extends BaseACT {

	/**
	 * While true, a finished take is waiting to be sent, so new presses are ignored and the
	 * confirm button is allowed to send.
	 */
	boolean isFinish; // 录音完毕,该变量用来控制背景样式切换用
	boolean isCountTimer; // 是否计时要开始计时标识
	boolean isOverTime;

	/**
	 * Set from the "ids" extra returned to onActivityResult, and cleared after a successful send;
	 * confirm refuses to send while it is empty.
	 */
	String circelID; // 讨论组ID

	/**
	 * Filled together with phones2 by Util.needNotify after a send, then handed to
	 * Util.notifyMember if the user chooses to notify.
	 */
	List<String> sms;

	// inited objects
	private LinearLayout select_group, actLL;
	private TextView count_time, groups;
	private LongPressButton recordBtn;
	private GroupUtil groupUtil;
	private AlertDialog buildGLD;

	TelephonyManager telManager;
	private MyMediaRecorder mRecorder;
	private Vibrator mVibrator;

	int second;
	long mOverInterval = 10000;

	/**
	 * 录音时间
	 */
	int recordT;
	private String recordFPath, maxSecond, phone_number;

	/**
	 * 录音是否被来电或锁屏打断
	 */
	boolean isTel;

	/**
	 * 是否锁屏
	 */
	boolean isLocked;

	private SoundView soundV;

	long pressInterval;

	XmlProtocol sentcol, grouplistcol;

	/**
	 * Handles the back button, the confirm button (which needs both a finished take and a chosen
	 * group) and the group picker row.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_right_2:
				if (isFinish) {
					if (Tools.isEmpty(circelID)) {
						Toast.makeText(SpeechFastLaunchACT.this, getText(R.string.group_no), 0).show();
						return;
					}
					sendComment();
				} else
					Toast.makeText(SpeechFastLaunchACT.this, getText(R.string.speech_no), 0).show();
				break;
			case R.id.select_group:
				laodingGroupList();
				break;
			}
		}
	};

	/**
	 * Turns each amplitude reading into a meter level by integer division, e.g. 9000 / 4500 gives
	 * level 2.
	 */
	private MyMediaRecorder.LisMaxAmp lisMaxAmp = new MyMediaRecorder.LisMaxAmp() {

		public void setMaxAmp(int maxAmp) {
			soundV.setIndex(maxAmp / 4500);
		}

	};

	List<String> phones2;
	/**
	 * Drives one recording from the long-press button; the 300 ms passed in setUpViews is handed
	 * to the button with this listener.
	 */
	private class MyRepeatListener implements LongPressListener {

		public MyRepeatListener() {
		}

		@Override
		public void onPress() {
			// A finished take blocks new recordings until it is sent or turned down, or until the
			// retry dialog is cancelled and isFinish is reset.
			if (!isFinish) {
				if (!Hutils.isHasMounted())
					Toast.makeText(SpeechFastLaunchACT.this, getString(R.string.sdcard_exception), 1).show();
				else {
					setBackGroud(false);
					// Repeat index 1 keeps the pattern going until mVibrator.cancel() in onCancel
					// or recordDeal.
					mVibrator.vibrate(new long[] { 100, 80 }, 1);
					// Deletes any earlier take first, so only one recording file exists at a time.
					mRecorder.delRecorder(recordFPath);
					try {
						isTel = false;
						isCountTimer = true;
						recordT = 0;
						// The first message fires at once and shows "60/60S"; the handler then
						// reschedules itself every second while isCountTimer stays true.
						mCountTimerHandler.sendEmptyMessage(0);
						recordFPath = mRecorder.recorderStart(null, lisMaxAmp);
					} catch (Exception e) {
						// One retry: stop whatever the recorder holds and start again; if that
						// also fails, only a log line is written and recordFPath keeps its old
						// value.
						try {
							mRecorder.recorderOver();
							recordFPath = mRecorder.recorderStart(null, lisMaxAmp);
						} catch (Exception e1) {
							log.e("recorderStart Failure:" + e1.getMessage());
						}
					}
				}
			}
		}

		@Override
		public void onUp() {

			recordDeal();
		}

		@Override
		public void onCancel() {
			// A cancelled press discards the take and restores the idle look, unless a take is
			// already finished.
			if (!isFinish) {
				mVibrator.cancel();
				setBackGroud(true);
				initCountTimer();
				mRecorder.delRecorder(recordFPath);
			}
		}

		@Override
		public boolean isLocked() {

			return isLocked;
		}

		/**
		 * Becomes true when the timer reaches zero, so the button can tell that the take was ended
		 * by time.
		 */
		@Override
		public boolean isOverTime() {
			return isOverTime;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			loginData = dataCreator.getLoginDataInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mVibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Registered here and cleared with LISTEN_NONE in onDestroy; likewise setUpViews registers
		// the screen-off receiver that onDestroy unregisters.
		telManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		mRecorder = new MyMediaRecorder();
		groupUtil = new GroupUtil();
		setUpViews();
		setPreBack(true);

		sms = new ArrayList<String>();
		phones2 = new ArrayList<String>();
	}

	

	@Override
	protected void doResume() throws Exception {
		initCountTimer();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		mRecorder.delRecorder(recordFPath);
		// This stops phone-state and screen-off callbacks after destroy.
		telManager.listen(listener, PhoneStateListener.LISTEN_NONE);
		unregisterReceiver(screenOffReceiver);
	}

	@Override
	protected void SetUpHeaderViews() {

		center_txt.setText(R.string.speech);
		btn_right_2.setBackgroundResource(R.drawable.confirm_bg);

		center_txt.setOnClickListener(clickListener);
		btn_right_2.setOnClickListener(clickListener);
	}

	@Override
	protected int getLayoutID() {

		return R.layout.speech_fast_launch;
	}

	@Override
	protected void setUpViews() {

		soundV = (SoundView) findViewById(R.id.soundV);

		count_time = (TextView) findViewById(R.id.count_time);
		groups = (TextView) findViewById(R.id.groups);

		select_group = (LinearLayout) findViewById(R.id.select_group);

		actLL = (LinearLayout) findViewById(R.id.actLL);

		recordBtn = (LongPressButton) findViewById(R.id.recordBtn);

		select_group.setOnClickListener(clickListener);
		recordBtn.setRepeatListener(new MyRepeatListener(), 300);
		recordBtn.setOnClickListener(clickListener);

		initListener();
	}

	/***
	 * 读取讨论组列表
	 */
	private void laodingGroupList() {
		phone_number = loginData.telephonyNumber;
		if (!action_doing) {
			action_doing = true;
			HDefaultDialog hd = new HDefaultDialog() {
				@Override
				public void hit() {
					removeLoading();
					action_doing = false;
					// A cancelled request is ignored, so no picker opens after the user backs out.
					if (!grouplistcol.isCancle()) {
						GroupListData data;
						try {
							data = dataCreator.getGroupListData2();
							if (data.isOk()) {
								fowardSelectGroup(circelID);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

				public void error() {
					removeLoading();
					Toast.makeText(SpeechFastLaunchACT.this, getText(R.string.net_error), Toast.LENGTH_SHORT).show();
					action_doing = false;
					if (grouplistcol.isCancle()) {
						return;
					}
				};
			};
			try {
				GroupListData data = dataCreator.getGroupListData2();
				if (data.isOk()) {
					fowardSelectGroup(circelID);
				}else{
					String url = loginData.getUrl_group();
					showLoading();
					grouplistcol = Util.getGroupList(hd, grouplistcol, this, phone_number, url, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				String url = loginData.getUrl_group();
				showLoading();
				grouplistcol = Util.getGroupList(hd, grouplistcol, this, phone_number, url, 0);
			}

		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Progress dialog shown while sending. Every key is consumed, but back on release
		// dismisses it, cancels tempcol and sets taskCanceled.
		case 0:
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getText(R.string.releasing));
			pd.setIndeterminate(false);
			pd.setCancelable(false);
			pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							pd.setCancelable(true);
							try {
								dismissDialog(0);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (tempcol != null) {
								tempcol.cancle();
							}
							taskCanceled = true;

						}
					}
					return true;
				}
			});
			return pd;
		// Retry dialog shown after a network error. Confirm sends the same file again; cancel or
		// dismiss deletes the take and clears isFinish so a new recording can start.
		case 1:
			buildGLD = new AlertDialog.Builder(this).setTitle(R.string.send_failure).setMessage(R.string.try_again).setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					buildGLD.dismiss();
					sendComment();
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					buildGLD.dismiss();
					groupUtil.delete(recordFPath);
					isFinish = false;
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					buildGLD.dismiss();
					groupUtil.delete(recordFPath);
					isFinish = false;
				}
			}).create();
			return buildGLD;
		}

		return super.onCreateDialog(id);
	}

	/**
	 * 发送评论
	 */
	protected void sendComment() {
		showDialog(0);
		HDefaultDialog dlg = new HDefaultDialog() {
			@Override
			public void hit() {
				try {
					dismissDialog(0);
				} catch (Exception e) {
					e.printStackTrace();
				}

				initCountTimer();
				if (!sentcol.isCancle()) {
					CommonData data;
					try {
						data = dataCreator.getCommonDataInstance();
						// On success all take state is reset, then the screen either offers to
						// notify members by SMS or closes.
						if (data.isOk()) {
							recordT = 0;
							circelID = "";
							groups.setText("");
							recordFPath = "";
							isFinish = false;
							setBackGroud(true);
							initCountTimer();
							Toast.makeText(SpeechFastLaunchACT.this, getText(R.string.speech_succ), Toast.LENGTH_SHORT).show();

							if (Util.needNotify(data, SpeechFastLaunchACT.this, phones2, sms, loginData.telephonyNumber)) {
								showCommonDialog(R.string.sms_notify, R.string.discuss);
							} else {
								finish();
							}
						} else {
							// A rejected or unreadable reply deletes the take and unlocks
							// recording; unlike the network-error path, no retry is offered.
							groupUtil.delete(recordFPath);
							isFinish = false;
							Toast.makeText(SpeechFastLaunchACT.this, getText(R.string.operation_failed), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						groupUtil.delete(recordFPath);
						isFinish = false;
						Toast.makeText(SpeechFastLaunchACT.this, getText(R.string.operation_failed), Toast.LENGTH_SHORT).show();
					}

				}
			}

			public void error() {
				try {
					dismissDialog(0);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					initCountTimer();
					showDialog(1);
					if (sentcol.isCancle()) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				Toast.makeText(SpeechFastLaunchACT.this, getText(R.string.net_error), Toast.LENGTH_SHORT).show();
			};

		};
		XMLRequestBodyers.NewYuXin groupXML = new XMLRequestBodyers.NewYuXin(this, recordFPath, circelID, new MyMediaPlayer().getDuration(recordFPath));
		groupXML.gq = 1;
		ReadySkip rsSkip = new ReadySkip(dlg, groupXML, sentcol, (GroupsAppliction) getApplication());
		sentcol = rsSkip.newYuXin2();


	}

	@Override
	protected void dlg_left() {
		Util.notifyMember(this, phones2, sms);
		finish();
	};

	@Override
	protected void dlg_right() {
		finish();
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		action_doing = false;
		// Request 50 carries the picked group IDs and display names; a cancel or a missing intent
		// leaves the current choice as it is.
		if (requestCode == 50) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					circelID = data.getStringExtra("ids");
					groups.setText(data.getStringExtra("names"));
				}
			}
		}
	}

	/**
	 * Stops the counter and resets it to 60 seconds. The label shows the remaining time, e.g.
	 * "60/60S", or the length of a finished take, e.g. "12S".
	 */
	private void initCountTimer() {
		isCountTimer = false;
		isOverTime = false;
		second = 60;
		maxSecond = "/" + second + "S";
		if (isFinish) {
			count_time.setText(recordT + "S");
		} else
			count_time.setText(second + maxSecond);
	}

	/**
	 * Ends a take on release or on timeout. When isTel is set, the call or screen-off handler has
	 * already deleted the file, so recorderOver is skipped.
	 */
	private void recordDeal() {
		isCountTimer = false;
		if (!isFinish) {
			mVibrator.cancel();
			if (!Hutils.isHasMounted())
				Toast.makeText(this, getString(R.string.sdcard_exception), 1).show();
			else {
				isFinish = true;
				setBackGroud(true);
				initCountTimer();
				if (!isTel)
					mRecorder.recorderOver();
			}
		}
	}

	/**
	 * Tick k after a press shows second = 60 - k, and recordT equals k before the tick. At k = 60,
	 * recordDeal marks the take finished and shows "60S". The recordT-- there cancels the
	 * recordT++ that follows, so recordT stays 60, and recordDeal has already cleared
	 * isCountTimer, so the next message does nothing.
	 */
	Handler mCountTimerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (isCountTimer) {
				if (second >= 0) {
					count_time.setText(second + maxSecond);
					if (second == 0) {
						isOverTime = true;
						isCountTimer = false;
						recordDeal();
						recordT--;
					}
					second--;
					recordT++;
					sendEmptyMessageDelayed(0, 1000);
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Only the ringing state is handled: an unfinished take is deleted and isTel is set, so the
	 * later release skips recorderOver.
	 */
	PhoneStateListener listener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				if (!isFinish) {
					isTel = true;
					setBackGroud(true);
					initCountTimer();
					mRecorder.delRecorder(recordFPath);
				}
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}

	};

	private ScreenOffReceiver screenOffReceiver;

	/**
	 * 锁屏事件监听器
	 */
	private void initListener() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		screenOffReceiver = new ScreenOffReceiver();
		registerReceiver(screenOffReceiver, filter);
	}

	/**
	 * Screen-off is treated like an incoming call: an unfinished take is discarded and isTel is
	 * set.
	 */
	public class ScreenOffReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isFinish) {
				isTel = true;
				setBackGroud(true);
				initCountTimer();
				mRecorder.delRecorder(recordFPath);
			}
		}

	}

	/**
	 * true gives the idle look and false the recording look. The label shows "finished" whenever
	 * isFinish is set, and otherwise start or end according to flag.
	 */
	private void setBackGroud(boolean flag) {
		actLL.setBackgroundResource(flag ? R.drawable.bottom : R.drawable.speech_sent_x);
		recordBtn.setBackgroundResource(!flag ? R.drawable.speech_sent_x : R.drawable.bottom);
		recordBtn.setText(isFinish ? R.string.record_finish : (flag ? R.string.record_start : R.string.record_end));
	}

	@Override
	public void drawScroll(int screenWidth, int currX, int mCurScreen) {

	}
}
