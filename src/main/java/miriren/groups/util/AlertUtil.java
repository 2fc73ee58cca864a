/*
 * Builds and shows alert dialogs and toasts for an Activity. showDialog and showDialog2 put an
 * AlertDialog around a custom view and add each button only when its label is non-empty.
 * showErrorDialog gets its view from getAlertView and can reopen another dialog when OK is
 * pressed. getAlertView and getEditPasswordView inflate the same alert layout and switch which of
 * its parts are visible.
 */
package miriren.groups.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.R;

public class AlertUtil {

	/**
	 * Returns a dialog that is already showing. A null or empty ok label drops the positive
	 * button, and a null or empty cancle label drops the negative one, whose click only cancels
	 * the dialog.
	 */
	public static AlertDialog showDialog(Activity activity,
			String title, View view, String ok, DialogInterface.OnClickListener okListener, String cancle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);                      
		builder.setTitle(title);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setView(view);
		
		if(ok != null && !"".equals(ok)){
			builder.setPositiveButton(ok,okListener);
		}
		if(cancle != null && !"".equals(cancle)){
			builder.setNegativeButton(cancle, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		}
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
	
	/**
	 * Works like showDialog, except that a non-empty mess is also set as the dialog's message,
	 * next to the custom view.
	 */
	public static AlertDialog showDialog2(Activity activity, String title, View view, String ok, DialogInterface.OnClickListener okListener, String cancle, String mess) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);                      
		builder.setTitle(title);
		if(mess != null && !"".equals(mess)){
			builder.setMessage(mess);
		}
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setView(view);
		
		if(ok != null && !"".equals(ok)){
			builder.setPositiveButton(ok,okListener);
		}
		if(cancle != null && !"".equals(cancle)){
			builder.setNegativeButton(cancle, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		}
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
	
	/**
	 * Shows msg in a dialog with only an OK button. Pressing OK first shows alertDialog, if one
	 * was given, and then cancels this dialog, so the caller can return to an earlier dialog after
	 * the error.
	 */
	public static AlertDialog showErrorDialog(Activity activity, String title, String msg, final AlertDialog alertDialog) {
		View view = getAlertView(activity, msg, false, false, null);
		DialogInterface.OnClickListener okListener = null;
		okListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (alertDialog != null)
				{
					alertDialog.show();
				}
				dialog.cancel();
			}
			
		};
		AlertDialog dialog = showDialog(activity,
				title,
				view, 
				activity.getResources().getString(R.string.ok),
				okListener,
				null
				);
		return dialog;
		
	}
	
	/**
	 * The progress and edit fields appear only when their flags are true, and the bottom text only
	 * when bottomStr is non-empty; otherwise each keeps the visibility set in the layout.
	 */
	public static View getAlertView(Activity activity,String topStr,boolean showProgress,boolean showEdit,String bottomStr){
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.alert, null);
        TextView topText = (TextView) layout.findViewById(R.id.alert_top_text);
        topText.setText(topStr);
        if(showProgress){
        	layout.findViewById(R.id.alert_progress).setVisibility(View.VISIBLE);
        }
        if(showEdit){
        	layout.findViewById(R.id.alert_edit_text).setVisibility(View.VISIBLE);
        }
        if(bottomStr != null && !"".equals(bottomStr)){
        	TextView bottomText = (TextView) layout.findViewById(R.id.alert_bottom_text);
        	bottomText.setVisibility(View.VISIBLE);
        	bottomText.setText(bottomStr);
        }
		return layout;
	}

	/**
	 * Reuses the alert layout, hiding its top text and showing the old and new password fields
	 * instead.
	 */
	public static View getEditPasswordView(Activity activity) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.alert, null);
        layout.findViewById(R.id.alert_top_text).setVisibility(View.GONE);
        layout.findViewById(R.id.alert_old_password).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.alert_new_password).setVisibility(View.VISIBLE);
        return layout;
	}

	public static void showToast(Activity activity, String msg, boolean showLong) {
		int duration = showLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		Toast.makeText(activity, msg, duration).show();
	}
}
