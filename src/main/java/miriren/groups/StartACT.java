/*
 * Entry screen with two buttons that share one listener; each button opens its own screen, and the
 * page then closes itself.
 */
package miriren.groups;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import miriren.groups.login.LoginACT;
import miriren.groups.login.RegisterByWaysACT;

/**
 * 开始页: log in or register. Both screens come back here on Back, so this one finishes; Back
 * here quits.
 */
public class StartACT extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_page);
		findViewById(R.id.btn_login).setOnClickListener(clickListener);
		findViewById(R.id.btn_register).setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_login:
				startActivity(new Intent(StartACT.this, LoginACT.class));
				break;
			case R.id.btn_register:
				startActivity(new Intent(StartACT.this, RegisterByWaysACT.class));
				break;
			}
			// Runs after either button, so this page closes as soon as the login or register
			// screen has been launched.
			finish();
		}
	};
}
