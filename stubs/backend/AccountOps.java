/*
 * Stand-in for the groups service's account operations, part of the backend replacement (see
 * Backend): registration and login, on the users in Store.
 */
package backend;

import backend.Backend.Part;
import backend.Store.User;

public class AccountOps {
	/** the host the app's later requests go to (login's sip); the proxy brings them back here */
	static final String SIP = "api.groups.example";
	/** minutes between heartbeats */
	static final String HEARTBEAT_GAP = "5";

	private final Store store;

	AccountOps(Backend b) {
		store = b.store;
		b.op("reg", this::reg);
		b.op("logon", this::logon);
		b.op("sendcode", r -> sendCode(r.get("mo")));
		b.op("sendemail", r -> sendCode(r.get("em")));
		b.op("forpass", r -> forpass(r.get("mo"), r));
		b.op("forpassemail", r -> forpass(r.get("em"), r));
	}

	/** reg: ni and p1 in Base64, em the e-mail or phone; an optional photo part pic or pho */
	Xml.Reply reg(Backend.Request r) {
		String login = r.get("em");
		String password = r.b64("p1");
		if (login.isEmpty() || password.isEmpty()) {
			return Xml.Reply.error("E01", "帐号和密码不能为空");
		}
		User u;
		synchronized (store) {
			if (store.byLogin(login) != null) {
				return Xml.Reply.error("E02", "该帐号已注册");
			}
			u = store.addUser(login, password, r.b64("ni"));
			u.sex = r.get("sex").isEmpty() ? "0" : r.get("sex");
			u.bi = r.get("bi");
			Part photo = r.files.containsKey("pic") ? r.files.get("pic") : r.files.get("pho");
			if (photo != null) {
				u.ns = "u" + u.uid;
				store.pictures.put(u.ns, photo.data);
			}
		}
		// ns: the avatar's name, under which the app keeps its own copy of the photo
		return Xml.Reply.ok().add("ns", u.ns.isEmpty() ? null : u.ns);
	}

	/** logon: em as typed (e-mail, phone or account number), p1 the password in Base64 */
	Xml.Reply logon(Backend.Request r) {
		User u = store.byLogin(r.get("em"));
		if (u == null || !u.password.equals(r.b64("p1"))) {
			return Xml.Reply.error("E03", "帐号或密码错误");
		}
		u.ldt = String.valueOf(System.currentTimeMillis() / 1000);
		return UserOps.profile(u)
				.add("sip", SIP)
				.raw("<hea><gap>" + HEARTBEAT_GAP + "</gap><url>http://" + SIP + "/quan/real/heartbeat</url></hea>")
				.add("us", u.us);
	}

	/** sendcode (mo) / sendemail (em): a 4-digit code for a known account, kept in Store.codes as the SMS or mail it stands for */
	Xml.Reply sendCode(String login) {
		if (store.byLogin(login) == null) {
			return Xml.Reply.error("E05", "该帐号不存在");
		}
		store.codes.put(login, String.format("%04d", new java.util.Random().nextInt(10000)));
		return Xml.Reply.ok();
	}

	/** forpass (mo) / forpassemail (em): no the code sent there, np the new password in Base64 */
	Xml.Reply forpass(String login, Backend.Request r) {
		User u = store.byLogin(login);
		if (u == null || !r.get("no").equals(store.codes.get(login))) {
			return Xml.Reply.error("E04", "验证码错误");
		}
		store.codes.remove(login);
		u.password = r.b64("np");
		return Xml.Reply.ok();
	}
}
