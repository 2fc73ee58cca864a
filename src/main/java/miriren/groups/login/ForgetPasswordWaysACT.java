/*
 * Lets the user pick how to recover a password. The phone row and the email row each open
 * ForgetPasswordACT with "getPwd_type" set to "0" or "1". One shared listener dispatches every
 * click by view id, and the back button closes the screen.
 */
package miriren.groups.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import miriren.groups.R;

public class ForgetPasswordWaysACT extends Activity {

	LinearLayout emailid;// 邮箱
	LinearLayout find_pwd_byphone;// 手机重置密码
	TextView top_title;// 标题

	LinearLayout rightlayout_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgetpasswordways);
		setUpViews();
	}

	private void setUpViews() {

		rightlayout_title = (LinearLayout) findViewById(R.id.right_layout);
		// This screen has no right-hand header actions, so that area is removed from layout.
		rightlayout_title.setVisibility(View.GONE);

		find_pwd_byphone = (LinearLayout) findViewById(R.id.phone_id);
		emailid = (LinearLayout) findViewById(R.id.emailid);

		find_pwd_byphone.setOnClickListener(listener);

		emailid.setOnClickListener(listener);
		top_title = (TextView) findViewById(R.id.title);
		top_title.setText(getText(R.string.forget_pwd2));
		findViewById(R.id.btn_left).setOnClickListener(listener);
	}

	/**
	 * As a field initializer this runs at construction, before onCreate, so the listener exists
	 * when setUpViews attaches it.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.phone_id:
				Intent intent = new Intent();
				// "0" is the only value ForgetPasswordACT validates as a phone number.
				intent.putExtra("getPwd_type", "0");
				intent.setClass(ForgetPasswordWaysACT.this,
						ForgetPasswordACT.class);
				startActivity(intent);
				break;
			
			case R.id.emailid:
				Intent eintent = new Intent();
				// "1" makes ForgetPasswordACT show email hints and send the mail-code request.
				eintent.putExtra("getPwd_type", "1");
				eintent.setClass(ForgetPasswordWaysACT.this,
						ForgetPasswordACT.class);
				startActivity(eintent);
				break;
			case R.id.btn_left:
				finish();
				break;
			default:
				break;
			}
		}
	};

}
