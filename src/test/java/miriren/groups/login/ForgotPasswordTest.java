/*
 * Drives the forgotten-password flow against the in-process Backend. The flow runs from LoginACT's
 * link through the ways and form screens to VerifyACT, which sends the code and the new password.
 * Each test starts from cleared app folders and a fresh backend holding one user, who logs in by
 * phone and has a mail address. askCode, fill and reset are the shared steps, and ops reads back
 * the operations that reached the backend, in order. Assertions check both the screens and the
 * backend's stored passwords and codes.
 */
package miriren.groups.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;

import backend.Backend;
import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** S7: forgotten password, from LoginACT's link: code sent, code and new password, then automatic login. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
	private static final String PHONE = "13812345678";
	private static final String MAIL = "li@mail.example";
	private Backend backend;

	@Before
	public void start() throws Exception {
		TestSupport.clearAppFolders();
		backend = new Backend().start();
		// The user is added under the phone number and gets the mail only through em afterwards,
		// so the mail test's byLogin(MAIL) relies on Store also finding users by em.
		backend.store.addUser(PHONE, "secret1", "小李").em = MAIL;
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void resetByPhoneThenLogsInWithTheNewPassword() throws Exception {
		VerifyACT verify = askCode(R.id.phone_id, PHONE);
		String code = backend.store.codes.get(PHONE);
		// The backend keeps the code in codes instead of delivering it, and AccountOps formats it
		// as four digits with leading zeros.
		assertEquals(4, code.length());

		LoginACT login = reset(verify, code, "newpass1");
		assertEquals("newpass1", backend.store.byLogin(PHONE).password);
		assertEquals(PHONE, ((EditText) login.findViewById(R.id.eml)).getText().toString());
		GroupsAppliction app = (GroupsAppliction) RuntimeEnvironment.getApplication();
		String welcome = login.getString(R.string.login_success);
		// The automatic login is detected by login_success becoming the latest toast; the uid
		// comparison below then checks the login data it filled.
		TestSupport.idleUntil("automatic login", () -> welcome.equals(ShadowToast.getTextOfLatestToast()));
		// Index 2 because the phone flow's first two named ops are the code request and the reset,
		// so the third must be the automatic logon.
		assertEquals("logon", ops().get(2));
		assertEquals(backend.store.byLogin(PHONE).uid, app.getDataCreator().getLoginDataInstance().uid);
	}

	@Test
	public void resetByMailSetsTheNewPassword() throws Exception {
		VerifyACT verify = askCode(R.id.emailid, MAIL);
		reset(verify, backend.store.codes.get(MAIL), "newpass2");
		// The mail path must use the mail variants of both operations, sendemail then
		// forpassemail, not the phone ones.
		assertEquals("[sendemail, forpassemail]", ops().subList(0, 2).toString());
		assertEquals("newpass2", backend.store.byLogin(MAIL).password);
	}

	@Test
	public void wrongCodeShowsTheServersMessageAndKeepsThePassword() throws Exception {
		VerifyACT verify = askCode(R.id.phone_id, PHONE);
		// Picks a code that cannot match: 1111 when the random code happens to be 0000, otherwise
		// 0000.
		String wrong = backend.store.codes.get(PHONE).equals("0000") ? "1111" : "0000";
		fill(verify, wrong, "newpass1");
		TestSupport.idleUntil("reply", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// After the refused code VerifyACT stays open for another try, and forpass changes the
		// password only on a matching code, so the old one remains.
		assertFalse(verify.isFinishing());
		assertEquals("secret1", backend.store.byLogin(PHONE).password);
	}

	/** LoginACT as StartACT opens it → "forget_pwd" → phone or e-mail → the number → confirm → VerifyACT. */
	private VerifyACT askCode(int way, String login) {
		// Starts LoginACT with an explicit intent, as StartACT does, then idles so its start-up
		// work settles before the link is tapped.
		LoginACT loginAct = Robolectric.buildActivity(LoginACT.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginACT.class)).setup().get();
		TestSupport.idle();
		loginAct.findViewById(R.id.forget_pwd).performClick();
		ForgetPasswordWaysACT ways = TestSupport.next(loginAct, ForgetPasswordWaysACT.class);
		ways.findViewById(way).performClick();
		ForgetPasswordACT form = TestSupport.next(ways, ForgetPasswordACT.class);
		((EditText) form.findViewById(R.id.phone)).setText(login);
		form.findViewById(R.id.btn_right_2).performClick();
		// ForgetPasswordACT finishing stands for the server's reply to the code request. Only
		// after that is the started VerifyACT read, and the code checked in the store.
		TestSupport.idleUntil("code sent", () -> form.isFinishing());
		assertNotNull(backend.store.codes.get(login));
		return TestSupport.next(form, VerifyACT.class);
	}

	private void fill(VerifyACT verify, String code, String password) {
		((EditText) verify.findViewById(R.id.code)).setText(code);
		((EditText) verify.findViewById(R.id.new_password)).setText(password);
		((EditText) verify.findViewById(R.id.rp_new_password)).setText(password);
		verify.findViewById(R.id.btn_right_2).performClick();
	}

	private LoginACT reset(VerifyACT verify, String code, String password) {
		fill(verify, code, password);
		// VerifyACT finishes once the reset is accepted, and the LoginACT it then starts is
		// returned with the login field filled in.
		TestSupport.idleUntil("password reset", () -> verify.isFinishing());
		return TestSupport.next(verify, LoginACT.class);
	}

	/** the ops the app sent, in order */
	private List<String> ops() {
		List<String> out = new ArrayList<>();
		// Copies the list while holding its monitor. Requests with an empty op are left out, so
		// list indexes count only named operations.
		synchronized (backend.requests) {
			for (Backend.Request r : backend.requests) {
				if (!r.op().isEmpty()) {
					out.add(r.op());
				}
			}
		}
		return out;
	}
}
