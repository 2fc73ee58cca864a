/*
 * Opened from the heartbeat notification. It cancels that notification and shows a dialog with the
 * message text. Pressing the button works in one of two ways. If HService.RUNING is set, it ends
 * that heartbeat by its hid and brings HMainACT forward. Otherwise it launches SplashACT as a
 * launcher start. Back closes the activity.
 */
package miriren.groups;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import miriren.groups.interfaces.HDialog;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.util.Hutils;

/**
 * 通知提示显示activity
 */
public class HnotifyShowACT extends Activity {
	Button close, look;
	TextView content;
	AlertDialog notifyD;

	DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// HService.RUNING chooses between resuming the running app and starting it from the
			// splash screen.
			if(HService.RUNING){
				Intent in = new Intent();
				in.setClass(HnotifyShowACT.this, HMainACT.class);
				// SINGLE_TOP reuses an HMainACT that is already at the top instead of stacking a
				// new one.
				in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The end request goes to the DOWN pool, which drops it unless login data reports
				// ok.
				pacemakerEnd(getIntent().getStringExtra("hid"));
				startActivity(in);
			}
			else{
				Intent intent = new Intent();          
		        intent.setAction("android.intent.action.MAIN");    
		        intent.addCategory("android.intent.category.LAUNCHER");
		        intent.setClassName("miriren.groups", "miriren.groups.SplashACT");
		        startActivityIfNeeded(intent, 0);
			}
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
				.cancel(0);
		notifyD = new AlertDialog.Builder(this)
				.setTitle(R.string.newmsg)
				.setMessage(getIntent().getStringExtra("content"))
				.setNegativeButton(getResources().getString(R.string.look),
						clickListener).create();
		notifyD.setOnKeyListener(onKeyListener);
		notifyD.show();

	}
	DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean fl = false;
			// Only the back key is consumed; it closes the activity, and other keys pass through.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				HnotifyShowACT.this.finish();
				fl = true;
			}
			return fl;
		}
	};

	//根据服务器返回的hid终止心跳
	HDialog pendDialog = new HDialog() {

		@Override
		public void show() {}

		@Override
		public void setPercent(int s) {}

		@Override
		public void hit() {}

		@Override
		public void error() {}
	};
	/**
	 * 清除指定的心跳
	 * @param hid
	 */
	public void pacemakerEnd(String hid) {
		try {
			XMLRequestBodyers.EndHeartRequestXml ex = new XMLRequestBodyers.EndHeartRequestXml(
					this, hid);
			XmlProtocol endp = new XmlProtocol(HandlerFactory.creator(
					155, this), Hutils
					.getDataCreator(this).getLoginDataInstance().hea_url, ex
					.toXml().getBytes(), pendDialog, this);
			((GroupsAppliction) getApplication()).addTask(endp.asTask(),GroupsAppliction.TASKTYPE_DOWN);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here stops the dialog's window from outliving the activity.
		if (notifyD != null)
			notifyD.dismiss();
	}
}
