/*
 * Shared base for the app's screens. onCreate sets up the context helpers, measures the display,
 * loads the stored login through DataCreator and only then sets getLayoutID() as the content view,
 * so every field is ready once super.onCreate() returns. It also provides dialog and toast
 * helpers, the big-picture viewer, navigation to the start page or HMainACT, and two static entry
 * points that start StatisticsTask when StatisticsUtil allows it.
 */
package miriren.groups.act;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import miriren.groups.HMainACT;
import miriren.groups.R;
import miriren.groups.StartACT;
import miriren.groups.listener.MulitPointTouchDialogListener;
import miriren.groups.parser.DataCreator;
import miriren.groups.parser.LoginData;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.task.AsyncBigImageProgressTask;
import miriren.groups.task.StatisticsTask;
import miriren.groups.util.DialogUtils;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HLog;
import miriren.groups.util.Hutils;
import miriren.groups.util.SettingHelper;
import miriren.groups.util.StatisticsUtil;

import java.io.File;

/**
 * Base of every screen: sets getLayoutID() as the content view and holds the shared fields,
 * dialogs and toasts. Subclasses put their resume work in doResume.
 */
public abstract class ParentACT extends ScrollACT {
	protected DataCreator dataCreator;
	/** Never null: a new empty LoginData when none is stored. */
	public LoginData loginData;
	protected Activity instance;
	protected HLog log;
	protected LayoutInflater inflater;
	protected DialogUtils dialogUtils;
	protected ProgressDialog progressDialog;
	/**
	 * Filled in place by getMetrics(), which onCreate calls once; call it again to pick up a later
	 * change of display size.
	 */
	protected DisplayMetrics dm = new DisplayMetrics();
	protected InputMethodManager imm;
	/** the latest request, cancelled by the loading dialogs */
	protected XmlProtocol tempCol;
	protected SharedPreferences syn_weibos;
	/** guards against a second tap while an item is being opened */
	protected boolean itemclicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		log = new HLog(this);
		inflater = LayoutInflater.from(this);
		dialogUtils = new DialogUtils(this);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		syn_weibos = getSharedPreferences(SettingHelper.SYN_WEIBOS, MODE_PRIVATE);
		getMetrics();
		dataCreator = Hutils.getDataCreator(this);
		try {
			// A failure to load the login is only logged and falls through to the empty LoginData
			// below.
			loginData = dataCreator.getLoginDataInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (loginData == null)
			loginData = new LoginData();
		// Set last, so a subclass must call super.onCreate() before findViewById() or any use of
		// the shared fields.
		setContentView(getLayoutID());
	}

	protected abstract int getLayoutID();

	protected abstract void doResume() throws Exception;

	/** The login is lost: back to the start page. */
	protected void reLogin() {
		Intent intent = new Intent(this, StartACT.class);
		// CLEAR_TOP finishes every activity above an existing StartACT in the task, so Back from
		// the start page does not return to a logged-out screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	public void myDismissDialog(int id) {
		try {
			// dismissDialog() throws when the dialog was never shown with showDialog(), so this
			// can be called without checking first.
			dismissDialog(id);
		} catch (Exception e) {
		}
	}

	protected void showDialogInner(int id) {
		// Removing first makes onCreateDialog() build a new dialog, instead of the cached one
		// coming back with its old state.
		removeDialog(id);
		showDialog(id);
	}

	public void dismissProgress() {
		// progressDialog stays null until a subclass assigns it, so this is a no-op on screens
		// that never showed one.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/** Shows the big picture ns in a dialog: download with progress, then pinch zoom. */
	public void createMTDLG(String ns) {
		View view = inflater.inflate(R.layout.big_image_dlg, null);
		view.findViewById(R.id.imageView).setOnTouchListener(new MulitPointTouchDialogListener());
		Dialog dlg = new Dialog(this, R.style.creategroupdialog1);
		dlg.setContentView(view);
		dlg.show();
		// Started after the dialog is shown, with the inflated view passed in so the task can fill
		// its image and progress in place.
		new AsyncBigImageProgressTask(instance, view, ns, 3, new BigImageProgressDialog(ns)).doExecute();
	}

	public class BigImageProgressDialog extends HDDialog {
		private String imageName;

		public BigImageProgressDialog(String imageName) {
			this.imageName = imageName;
		}

		@Override
		public void hit() {
		}

		/** A broken download is removed, so the next look loads it again. */
		@Override
		public void error() {
			// Deleting a file that is missing only returns false, so this is harmless when the
			// download never wrote anything.
			new File("/sdcard/DCIM/Camera/.big", imageName + ".jpg").delete();
		}
	}

	public DisplayMetrics getMetrics() {
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/** Makes HMainACT reload its group list. */
	public void refreshGroupReceiver() {
		// Any receiver registered for this action is notified; the broadcast carries no extras.
		sendBroadcast(new Intent("IS_PUSH_STARTED_FRESH_GROUP"));
	}

	public void toHMainACT() {
		startActivity(new Intent(this, HMainACT.class));
		finish();
	}

	/** Called by ScrollLayout on every page change; screens with page dots override it. */
	@Override
	public void drawScroll(int width, int currX, int mCurScreen) {
	}

	public static void requestActviateStatistics(Activity c, DataCreator dataCreator, LoginData data) {
		// The activation request is sent only when StatisticsUtil.isContinue() returns false, with
		// the task's final flag set to true.
		if (!StatisticsUtil.isContinue(c)) {
			new StatisticsTask(data, c, dataCreator, true)
					.execute(new Void[] {});
		}
	}

	public static void requestStatistics(Activity c, DataCreator dataCreator, LoginData data) {
		// The regular request runs when StatisticsUtil.next() returns true, with the final flag
		// set to false; both tasks run through AsyncTask-style execute().
		if (StatisticsUtil.next(c)) {
			new StatisticsTask(data, c, dataCreator, false)
					.execute(new Void[] {});
		}
	}
}
