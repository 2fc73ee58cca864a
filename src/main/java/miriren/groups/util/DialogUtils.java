/*
 * Builds and shows the app's standard dialogs and popups from one stored Context: spinner progress
 * dialogs, alert dialogs with a confirm button and an optional cancel button, single- and
 * multi-choice lists, a date picker and a PopupWindow. Button and list clicks come back through
 * the nested DialogCallBack or ProcessDialogCallBack interfaces. Each call carries the caller's
 * resultCode, so one listener can tell several dialogs apart. Most methods show the dialog at once
 * and catch and print any exception, so a failure is never thrown to the caller. keepDialog and
 * distoryDialog flip a field by reflection and are meant to be used as a pair.
 */
package miriren.groups.util;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import miriren.groups.R;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * 对话框助手类
 * 
 */
public class DialogUtils {

	protected final String TAG = DialogUtils.class.getSimpleName();

	/**
	 * Creates every dialog and loads every resource except in the choice lists, which build on
	 * their own Context argument.
	 */
	private Context mContext;

	public DialogUtils(Context context) {
		this.mContext = context;
	}

	/**
	 * The dialog is cancelable, and the message resource is parsed as HTML, so tags in the string
	 * show as formatting.
	 */
	public ProgressDialog showProgress(int sourseId) {
		return showProgress(sourseId, true);
	}

	public ProgressDialog showProgress(int sourseId,boolean isCancel) {
		ProgressDialog progressDialog = new ProgressDialog(mContext);
		try {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(Html.fromHtml(mContext.getString(sourseId)));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(isCancel);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return progressDialog;
	}

	/**
	 * A non-null dialog is reused, so repeated calls update one window. Unlike the other
	 * overloads, the message is set as plain text. When isCancel is false, indeterminate and
	 * cancelable are left untouched, so a reused dialog keeps whatever settings it had before.
	 */
	public ProgressDialog showProgress(ProgressDialog progressDialog,int sourseId,boolean isCancel) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
		}
		try {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(mContext.getString(sourseId));
			if(isCancel){
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(true);
			}
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return progressDialog;
	}
	
	public ProgressDialog showProgress(String msg) {
		ProgressDialog progressDialog = new ProgressDialog(mContext);
		try {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(msg);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return progressDialog;
	}
	
	
	/**
	 * processBack must be non-null whenever isCancel or isKey is true, because the listeners call
	 * it without a check. resultCode is captured and passed back on every callback.
	 */
	public ProgressDialog showProcessDialog(String msg,
			final ProcessDialogCallBack processBack, final int resultCode,
			boolean isCancel, boolean isKey) {
		ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		// Back can always cancel this dialog; isCancel only decides whether that cancel is
		// reported to processBack.
		dialog.setCancelable(true);
		if (isCancel) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					processBack.doCancelClick(dialog, resultCode);
				}
			});
		}
		if (isKey) {
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// The callback's return value becomes the listener's result: true consumes the
					// key, while false lets the dialog handle it as usual, so back still cancels.
					return processBack.doKeyClick(dialog, keyCode, event,
							resultCode);
				}
			});
		}
		dialog.show();
		return dialog;
	}

	/**
	 * Uses the shared confirm and cancel string resources as the button labels.
	 */
	public void showAlertDialog(int titleId, int msgId, View view,
			final DialogCallBack back, final int resultCode, boolean hasCancel) {
		showAlertDialog(titleId, msgId, R.string.confirm, R.string.cancel, view, back, resultCode, hasCancel);
	}
	
	public void showAlertDialog(int titleId, int msgId, int confirmId,int cancelId, View view,
			final DialogCallBack back, final int resultCode, boolean hasCancel) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			// Resource ids are positive, so passing 0 leaves out the title; msgId below works the
			// same way.
			if (titleId > 0)
				builder.setTitle(mContext.getString(titleId));
			if (msgId > 0)
				builder.setMessage(msgId);
			// view supplies custom content; passing null adds none.
			builder.setView(view);
			// The positive button is always added. AlertDialog dismisses itself after either
			// button's listener runs, so callbacks need not dismiss it.
			builder.setPositiveButton(confirmId, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (back != null) {
						back.doPositiveClick(dialog, which, resultCode);
					}
				}
			});
			
			// Without hasCancel the dialog has only the confirm button, and cancelId is ignored.
			if (hasCancel) {
				builder.setNegativeButton(cancelId, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (back != null) {
							back.doNegativeClick(dialog, which, resultCode);
						} 
					}
				});
			}
			// Any failure while building or showing is printed and swallowed, and the caller gets
			// no signal.
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Resolves the shared confirm and cancel labels to strings before delegating.
	 */
	public void showAlertDialog(String title, String msg, View view,
			final DialogCallBack back, final int resultCode, boolean hasCancel) {
		showAlertDialog(title, msg, mContext.getString(R.string.confirm), 
				mContext.getString(R.string.cancel), view, back, resultCode, hasCancel);
	}
	
	/**
	 * Text counterpart of the resource-id overload: a title or message for which Tools.isEmpty is
	 * true is left out rather than shown blank.
	 */
	public void showAlertDialog(String title, String msg, String confirm, String cancel, View view,
			final DialogCallBack back, final int resultCode, boolean hasCancel) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			if (!Tools.isEmpty(title))
				builder.setTitle(title);
			if (!Tools.isEmpty(msg))
				builder.setMessage(msg);
			builder.setView(view);
			builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (back != null) {
						back.doPositiveClick(dialog, which, resultCode);
					}
				}
			});
			
			if (hasCancel) {
				builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (back != null) {
							back.doNegativeClick(dialog, which, resultCode);
						} 
					}
				});
			}
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 单选对话框
	 * 
	 * @param stringId
	 *            标题
	 * @param dialogContext
	 *            上下文
	 * @param singleChoiceDataArray
	 *            数据数组
	 * @param callBack
	 *            回调接口
	 * @param resultCode
	 *            回调码，区分每个回调
	 */
	public Dialog showChoiceAlertDialog(int stringId, Context dialogContext,
			String[] singleChoiceDataArray, final DialogCallBack callBack,
			final int resultCode) {
		// Passes hasCancel as false, so the list has no cancel button and the 0 given as its label
		// is never used.
		return showChoiceAlertDialog(stringId, dialogContext,
				singleChoiceDataArray, callBack, resultCode, 0, false);
	}

	/**
	 * Builds one plain text row per array entry, and a title only when stringId is positive, then
	 * hands the shared work to buildSingleChoice. dialogContext, not mContext, backs both the
	 * adapter and the builder.
	 */
	public Dialog showChoiceAlertDialog(int stringId, Context dialogContext,
			String[] singleChoiceDataArray, final DialogCallBack callBack,
			final int resultCode, int cancel, boolean hasCancel) {
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, singleChoiceDataArray);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		if (stringId > 0)
			builder.setTitle(stringId);
		return buildSingleChoice(callBack, resultCode, cancel, hasCancel,
				adapter, builder);
	}

	public Dialog showChoiceAlertDialog(String title, Context dialogContext,
			String[] singleChoiceDataArray, final DialogCallBack callBack,
			final int resultCode, int cancel, boolean hasCancel) {
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, singleChoiceDataArray);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		if (!Tools.isEmpty(title))
			builder.setTitle(title);
		return buildSingleChoice(callBack, resultCode, cancel, hasCancel,
				adapter, builder);
	}
	
	/**
	 * Returns null if building fails before create(). If only show() fails, the created but
	 * unshown dialog is returned.
	 */
	private Dialog buildSingleChoice(final DialogCallBack callBack,
			final int resultCode, int cancel, boolean hasCancel,
			ListAdapter adapter, AlertDialog.Builder builder) {
		Dialog dialog = null;
		try {
			// Checked index -1 starts with no row selected. Tapping a row dismisses the dialog
			// first and then reports the row's position as which; for example, the third entry
			// arrives as 2 along with the caller's resultCode.
			builder.setSingleChoiceItems(adapter, -1,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (callBack != null) {
								callBack.doPositiveClick(dialog, which,
										resultCode);
							}
						}
					});
			if (hasCancel) {
				// Here which is the negative-button constant, not a row index, so callbacks can
				// tell a cancel from a selection.
				builder.setNegativeButton(cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (callBack != null)
									callBack.doNegativeClick(dialog, which,
											resultCode);
							}
						});
			}
			dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dialog;
	}
	
	/**
	 * 多项选择框
	 */
	public void showMultiChoiceAlertDialog(int stringId, String[] multiChoiceDataArray, boolean[] isSelect,
			DialogInterface.OnMultiChoiceClickListener mutiListener,
			DialogInterface.OnClickListener btnListener) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			// isSelect gives the starting checked state of each entry and must match
			// multiChoiceDataArray in length. Toggles go to mutiListener, and only a confirm
			// button, wired to btnListener, is added.
			builder.setTitle(stringId);
			builder.setMultiChoiceItems(multiChoiceDataArray, isSelect,
					mutiListener);
			builder.setPositiveButton(R.string.confirm, btnListener);
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 时间选择对话框
	 */
	public void showDatePickerDialog(DatePickerDialog.OnDateSetListener dateListener) {
		// Opens on today's date. Calendar.MONTH is zero-based, which is also what DatePickerDialog
		// expects.
		Calendar calendar = Calendar.getInstance();
		new DatePickerDialog(mContext, dateListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * 使列表对话框一直显示且可取消
	 */
	public void keepDialog(DialogInterface dialog) {
		try {
			// getDeclaredField looks only at the dialog's direct superclass, so this works only
			// when that class declares mShowing; otherwise NoSuchFieldException is printed and
			// nothing changes. setAccessible lifts Java access checks so the field can be written
			// whatever its visibility.
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 一直取消前面的保持shoing设置
	 */
	public void distoryDialog(DialogInterface dialog) {
		try {
			// Writes true to the same field that keepDialog set to false, so call it on a kept
			// dialog before expecting it to close normally.
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param common
	 *            View
	 * @param animStyleId
	 *            PopupWindow显示的动画
	 * @param bgId
	 *            Drawable.id
	 */
	public PopupWindow initPopWindow(View common, int animStyleId, int bgId) {
		// The window wraps its content view and is only configured here; the caller positions and
		// shows it. bgId is loaded through mContext.
		PopupWindow mPopupWindow = new PopupWindow(common, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				bgId));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(animStyleId);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		return mPopupWindow;
	}
	
	/**
	 * dialog回调
	 */
	public interface DialogCallBack {

		/**
		 * which is the clicked button constant, or the row index for single-choice lists.
		 * resultCode is the value the caller passed when showing the dialog.
		 */
		public void doPositiveClick(DialogInterface dialog, int which,
				int resultCode);

		public void doNegativeClick(DialogInterface dialog, int which,
				int resultCode);

	}
	
	public interface ProcessDialogCallBack{
		/**
		 * Return true to consume the key event, or false to let the dialog handle it.
		 */
		public boolean doKeyClick(DialogInterface dialog, int keyCode,
				KeyEvent event, int resultCode);
        public void doCancelClick(DialogInterface dialog, int resultCode);
	}
}
