/*
 * Shows the SMS registration screen and opens RegisterACT from one view. When the result is 2, it
 * opens the recommended-group list, hands the result back to its own caller and closes.
 */
package miriren.groups.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import miriren.groups.R;
import miriren.groups.act.GuidGroupListACT;

/**
 * 手机注册: RegisterByWaysACT's SMS way. Leads to RegisterACT with what was filled in there (ni,
 * uri, isman); after its registration and login (result 2) the recommended groups follow, as after
 * an e-mail registration.
 */
public class RegisterBySMessageACT extends Activity {
	private static final int REQ_REGISTER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_by_smessage);
		findViewById(R.id.mobile_rigister_des).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Passes on every extra this activity received, so RegisterACT sees the same
				// input.
				startActivityForResult(new Intent(RegisterBySMessageACT.this, RegisterACT.class)
						.putExtras(getIntent()), REQ_REGISTER);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as going back from RegisterACT, leaves this screen open.
		if (requestCode == REQ_REGISTER && resultCode == 2) {
			startActivity(new Intent(this, GuidGroupListACT.class));
			// Forwards RegisterACT's result intent unchanged, so the caller gets the same extras.
			setResult(2, data);
			finish();
		}
	}
}
