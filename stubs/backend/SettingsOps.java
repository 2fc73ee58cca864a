/*
 * Stand-in for the groups service's settings and account operations, part of the backend
 * replacement (see Backend): the user's profile and switches (setup), the update check, the
 * password change, phone verification, linked social accounts with their OAuth consent page, and
 * the feedback service, on the users and the state in Store.
 */
package backend;

import backend.Backend.Part;
import backend.Store.User;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class SettingsOps {
	/** the social sites the service links to (7 is left out, as the app hides it) */
	static final String[] SITES = { "1", "2", "3", "4", "5", "6", "8" };

	private final Store store;

	SettingsOps(Backend b) {
		store = b.store;
		b.signedIn("setup", this::setup);
		b.op("checkupd", this::checkupd);
		b.signedIn("modify", this::modify);
		b.signedIn("sendauth", this::sendauth);
		b.signedIn("auth", this::auth);
		b.signedIn("wblt", this::wblt);
		b.signedIn("reqwboa", this::reqwboa);
		b.signedIn("wbbd", this::wbbd);
		b.route("/oauth/authorize", (ex, body) -> authorize(ex));
		b.route("/wap/FeedbackService", (ex, body) -> feedback(ex, body));
	}

	/** setup: applies each field given (ni and idn in Base64, sex, us, adf, rp, swh, mo) and an optional photo part pho or pic */
	Xml.Reply setup(Backend.Request r) {
		User u = store.user(r.uid());
		synchronized (store) {
			if (r.xml.find("ni") != null) {
				u.ni = r.b64("ni");
			}
			if (r.xml.find("idn") != null) {
				u.idn = r.b64("idn");
			}
			if (r.xml.find("sex") != null) {
				u.sex = r.get("sex");
			}
			if (r.xml.find("us") != null) {
				u.us = r.get("us");
			}
			if (r.xml.find("adf") != null) {
				u.adf = r.get("adf");
			}
			if (r.xml.find("rp") != null) {
				u.rp = r.get("rp");
			}
			if (r.xml.find("swh") != null) {
				u.swh = r.get("swh");
			}
			if (r.xml.find("mo") != null) {
				u.mo = r.get("mo");
			}
			Part photo = r.files.containsKey("pho") ? r.files.get("pho") : r.files.get("pic");
			if (photo != null) {
				// a new name for each photo, so no one keeps showing a copy of the old one
				u.ns = "u" + u.uid + "_" + store.nextId();
				store.pictures.put(u.ns, photo.data);
			}
		}
		return Xml.Reply.ok()
				.add("ni", Xml.enc(u.ni))
				.add("idn", Xml.enc(u.idn))
				.add("sex", u.sex)
				.add("mo", u.mo)
				.add("au", u.au)
				.add("us", u.us)
				.add("adf", u.adf)
				.add("rp", u.rp)
				.add("swh", u.swh)
				.add("ns", u.ns);
	}

	/** checkupd: the version on offer, with its address and notes when it is newer than the app's own (srqh c1) */
	Xml.Reply checkupd(Backend.Request r) {
		Xml.Reply reply = Xml.Reply.ok().add("ver", store.appVersion);
		if (newer(store.appVersion, r.get("c1"))) {
			reply.add("url", store.appUrl).add("des", Xml.enc(store.appNotes)).add("fce", 0);
		}
		return reply;
	}

	/** whether dotted version a is above b */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int n = 0; n < Math.max(x.length, y.length); n++) {
			int p = n < x.length ? GroupOps.number(x[n], 0) : 0;
			int q = n < y.length ? GroupOps.number(y[n], 0) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}

	/** modify: op the old password, np the new one, both in Base64 */
	Xml.Reply modify(Backend.Request r) {
		User u = store.user(r.uid());
		synchronized (store) {
			if (!u.password.equals(r.b64("op"))) {
				return Xml.Reply.error("E08", "原密码错误");
			}
			u.password = r.b64("np");
		}
		return Xml.Reply.ok();
	}

	/** sendauth: mo the number to verify; a 4-digit code, kept in Store.codes as the SMS it stands for */
	Xml.Reply sendauth(Backend.Request r) {
		String mo = r.get("mo");
		if (mo.isEmpty()) {
			return Xml.Reply.error("E09", "请输入手机号");
		}
		store.codes.put(mo, String.format("%04d", new java.util.Random().nextInt(10000)));
		return Xml.Reply.ok();
	}

	/** auth: no the code sent to the number in srqh e1; a match verifies that number as the user's */
	Xml.Reply auth(Backend.Request r) {
		User u = store.user(r.uid());
		String mo = r.xml.find("srqh").get("e1");
		if (mo.isEmpty() || !r.get("no").equals(store.codes.get(mo))) {
			return Xml.Reply.error("E04", "验证码错误");
		}
		store.codes.remove(mo);
		synchronized (store) {
			u.mo = mo;
			u.au = 1;
		}
		return Xml.Reply.ok();
	}

	/** wblt: each site with the user's account name there and oa 1 where it is linked */
	Xml.Reply wblt(Backend.Request r) {
		User u = store.user(r.uid());
		StringBuilder wbs = new StringBuilder("<wbs>");
		synchronized (store) {
			for (String id : SITES) {
				String name = u.links.get(id);
				wbs.append("<wb id=\"").append(id).append("\" na=\"").append(name == null ? "" : name)
						.append("\" oa=\"").append(name == null ? 0 : 1).append("\"/>");
			}
		}
		return Xml.Reply.ok().raw(wbs.append("</wbs>").toString());
	}

	/** reqwboa: wb the site; the address (Base64) of the consent page that links it once the user agrees in the browser */
	Xml.Reply reqwboa(Backend.Request r) {
		User u = store.user(r.uid());
		String wb = r.get("wb");
		if (!java.util.Arrays.asList(SITES).contains(wb)) {
			return Xml.Reply.error("E10", "不支持该网站");
		}
		String token = java.util.UUID.randomUUID().toString().replace("-", "");
		store.grants.put(token, new String[] { u.uid, wb });
		return Xml.Reply.ok().add("url", Xml.enc("http://" + AccountOps.SIP + "/oauth/authorize?st=" + token)).add("oa", 0);
	}

	/** wbbd: wb the site whose link the user drops */
	Xml.Reply wbbd(Backend.Request r) {
		User u = store.user(r.uid());
		synchronized (store) {
			if (u.links.remove(r.get("wb")) == null) {
				return Xml.Reply.error("E11", "未绑定该帐号");
			}
		}
		return Xml.Reply.ok();
	}

	/** the consent page the browser opens (GET ?st=token): the user agrees, the site is linked under the user's nickname */
	void authorize(com.sun.net.httpserver.HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getQuery();
		String token = query == null ? "" : query.replaceFirst("^.*\\bst=([^&]*).*$", "$1");
		String[] grant = store.grants.remove(token);
		User u = grant == null ? null : store.user(grant[0]);
		if (u == null) {
			Backend.send(ex, 400, "text/html; charset=utf-8", "授权已失效".getBytes(StandardCharsets.UTF_8));
			return;
		}
		synchronized (store) {
			u.links.put(grant[1], u.ni);
		}
		Backend.send(ex, 200, "text/html; charset=utf-8", "授权成功".getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The feedback service: a <b> document whose <c> is the text as util.HChanger encodes it with
	 * the app's empty key (Base64 of the UTF-8 bytes, which XOR with no key leaves as they are), <m>
	 * the sender's phone. Answers the standard envelope FeedBackHandler reads.
	 */
	void feedback(com.sun.net.httpserver.HttpExchange ex, byte[] body) throws IOException {
		Xml doc = Xml.parse(new String(body, StandardCharsets.UTF_8));
		String text;
		try {
			text = new String(Base64.getMimeDecoder().decode(doc.get("c")), StandardCharsets.UTF_8).trim();
		} catch (IllegalArgumentException e) {
			text = "";
		}
		Xml.Reply reply;
		if (text.isEmpty()) {
			reply = Xml.Reply.error("E12", "反馈内容为空");
		} else {
			Store.Feedback f = new Store.Feedback();
			f.phone = doc.get("m");
			f.text = text;
			store.feedback.add(f);
			reply = Xml.Reply.ok();
		}
		Backend.send(ex, 200, "text/xml; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}
}
