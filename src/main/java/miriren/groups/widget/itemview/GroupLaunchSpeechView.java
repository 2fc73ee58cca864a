/*
 * Binds one voice entry to a list row and keeps its play, pause and download-spinner icons in step
 * with the host activity that plays the audio. setObject sizes the play area, reads the clip
 * length, and restores the spinner. It then asks the host (HMainACT, GroupMainACT or MyHomeACT)
 * whether this entry is the one now playing and how far it has got. play hands playback to that
 * same host, and sendMsg lets playback code flip the icons through the handler. closeAnim ties the
 * spinner to the shared pojo's isDowning flag, so later binds do not show it again.
 */
package miriren.groups.widget.itemview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.HMainACT;
import miriren.groups.R;
import miriren.groups.act.GroupMainACT;
import miriren.groups.act.MyHomeACT;
import miriren.groups.listener.ViewHolderInterface;
import miriren.groups.po.GroupMainPOJO;
import miriren.groups.po.Speech;
import miriren.groups.util.Tools;
import miriren.groups.widget.item.GroupLaunchSpeechItem;
import miriren.groups.widget.item.Item;

public class GroupLaunchSpeechView extends GroupLaunchItemView implements ViewHolderInterface {
	private Speech speech;
	/**
	 * Total clip length in seconds, parsed from pojo.vl; when vl is empty the value from the
	 * previous bind stays.
	 */
	private int voiceSeconds;
	private ImageView start, pause;
	private LinearLayout playRL1;
	private RelativeLayout playRL;
	private GroupMainPOJO pojo;
	private String id;
	public int click_position;
	/**
	 * Created without a looper argument, so it runs change on the thread that built this view;
	 * sendMsg goes through it to update the icons.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			change(msg.what);
			super.handleMessage(msg);
		};
	};
	private boolean isPlaying;
	private Activity instance;
	private Context context;
	private ImageView downloading;
	private GroupLaunchSpeechItem speechItem;
	private Animation rotateAnim;
	private TextView voiceTime;
	
	public GroupLaunchSpeechView(Context context) {
		this(context, null);
	}

	/**
	 * Shows remaining seconds, rounded: with voiceSeconds 10 and pt 3.4 this shows round(6.6) = 7.
	 */
	public void synchTime(float pt) {
		voiceTime.setText(String.format(context.getString(R.string.voice_time), Math.round(voiceSeconds - pt)));
	}

	public GroupLaunchSpeechView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void prepareItemView() {
		super.prepareItemView();
		playRL1 = (LinearLayout) commentView.findViewById(R.id.playRL1);
		playRL = (RelativeLayout) commentView.findViewById(R.id.playRL);
		map = ((ImageView) commentView.findViewById(R.id.map));
		start = ((ImageView) commentView.findViewById(R.id.start));
		pause = ((ImageView) commentView.findViewById(R.id.pause));
		downloading = ((ImageView) commentView.findViewById(R.id.downloading));
		voiceTime = (TextView) commentView.findViewById(R.id.voiceTime);
	}

	protected View getFromInflate() {
		return LayoutInflater.from(context).inflate(R.layout.group_launch_speech_detail, null, false);
	}

	public void setObject(Item item) {
		super.setObject(item);
		speechItem = ((GroupLaunchSpeechItem) item);
		pojo = speechItem.pojo;
		log.d("voice:" + pojo);
		// 设置宽
		playRL1.setLayoutParams(new FrameLayout.LayoutParams(speechItem.lc, LayoutParams.FILL_PARENT));
		playRL.setLayoutParams(new LinearLayout.LayoutParams(speechItem.lc, LayoutParams.WRAP_CONTENT));
		playRL1.setOnClickListener(listener);
		speech = new Speech();
		speech.ns1 = pojo.img;
		speech.w2 = pojo.id;
		id = pojo.w;

		String vl = pojo.vl;
		// The guard keeps Integer.valueOf off an empty string; any non-numeric text would still
		// throw NumberFormatException.
		if (!Tools.isEmpty(vl)) {
			voiceSeconds = Integer.valueOf(vl);
		}
		click_position = speechItem.position;
		instance = speechItem.instance;
		rotateAnim = speechItem.rotateAnim;
		from.setVisibility(pojo.i == 0 ? View.GONE : View.VISIBLE);
		icon.setOnClickListener(listener);
		// Resets every icon to the idle state before the checks below, so nothing from the row
		// this view showed before carries over.
		playRL.setVisibility(View.VISIBLE);
		start.setVisibility(View.VISIBLE);
		pause.setVisibility(View.GONE);
		downloading.setVisibility(View.GONE);
		downloading.clearAnimation();
		// The spinner is restarted only while the shared pojo is flagged as downloading.
		if (pojo.isDowning && Tools.stringEquals(id, speechItem.pojo.w)) {
			downloading.setVisibility(View.VISIBLE);
			downloading.startAnimation(rotateAnim);
		}
		// Only the recognised hosts update the state: the row shows as playing, with the host's
		// elapsed pt, when the host's playId equals speechItem.w. Any other host leaves the idle
		// icons set above.
		if (instance instanceof HMainACT) {
			if (Tools.stringEquals(((HMainACT) instance).playId, speechItem.w)) {
				change(0);
				synchTime(((HMainACT) instance).pt);
			} else {
				change(1);
				synchTime(0);
			}
		} else if (instance instanceof GroupMainACT) {
			if (Tools.stringEquals(((GroupMainACT) instance).playId, speechItem.w)) {
				change(0);
				synchTime(((GroupMainACT) instance).pt);
			} else {
				change(1);
				synchTime(0);
			}
		} else if (instance instanceof MyHomeACT) {
			// MyHomeACT also requires a matching playPosition, so only the one row at that
			// position shows as playing.
			if (Tools.stringEquals(((MyHomeACT) instance).playId, speechItem.w) && ((MyHomeACT) instance).playPosition == speechItem.position) {
				change(0);
				synchTime(((MyHomeACT) instance).pt);
			} else {
				change(1);
				synchTime(0);
			}
		}
	}

	public void sendMsg(int what) {
		Message msg = myHandler.obtainMessage();
		msg.what = what;
		myHandler.sendMessage(msg);
	}

	public void change(int what) {
		// Any value other than 0 means stopped: start is shown when stopped and pause when
		// playing.
		isPlaying = what == 0 ? true : false;
		start.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		pause.setVisibility(!isPlaying ? View.GONE : View.VISIBLE);
	}

	public void play(int callPosotion) {
		// Clears the spinner and pojo.isDowning before delegating; MyHomeACT gets the item's own
		// position instead of callPosotion.
		closeAnim();
		if (instance instanceof HMainACT) {
			((HMainACT) instance).play(callPosotion, speechItem);
		} else if (instance instanceof GroupMainACT) {
			((GroupMainACT) instance).play(callPosotion, speechItem);
		} else if (instance instanceof MyHomeACT) {
			((MyHomeACT) instance).play(speechItem.position, speechItem);
		}
	}

	public void ref() {
		// Runs after a failed audio download: stops the spinner and shows a long toast.
		closeAnim();
		Toast.makeText(context, R.string.down_audio_failure, Toast.LENGTH_LONG).show();
	}

	public Object getSTag() {
		return speech;
	}

	public String getNs1() {
		// Before the first setObject speech is null, so this returns "".
		return speech != null ? speech.ns1 : "";
	}

	public ImageView getStartView() {
		return start;
	}

	public ImageView getPauseView() {
		return pause;
	}

	@Override
	public boolean isPlaying() {
		return isPlaying;
	}

	/**
	 * getTT and getPosition both return a constant 0.
	 */
	@Override
	public int getTT() {
		return 0;
	}

	@Override
	public int getPosition() {
		return 0;
	}

	@Override
	public String getSId() {
		return id;
	}

	private void closeAnim() {
		downloading.clearAnimation();
		downloading.setVisibility(View.GONE);
		// Clearing the shared flag stops the next bind from restarting the spinner.
		pojo.isDowning = false;
	}

	public void startDownAnimation() {
		// Does not set pojo.isDowning, so a rebind hides this spinner again.
		downloading.setVisibility(View.VISIBLE);
		downloading.startAnimation(rotateAnim);
	}

}
