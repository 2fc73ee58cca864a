/*
 * Stand-in for the groups service's contact operations, part of the backend replacement (see
 * Backend): the friend list, the people search, the address-book upload and its matches, Weibo
 * friends and their invitation, and adding people to a group, on the users, groups and address
 * books in Store.
 */
package backend;

import backend.Backend.Part;
import backend.Store.BookEntry;
import backend.Store.Group;
import backend.Store.User;
import backend.Store.WeiboFriend;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ContactOps {
	/** the Sina Weibo site id of User.links */
	static final String SINA = "1";

	private final Store store;

	ContactOps(Backend b) {
		store = b.store;
		b.signedIn("gf", this::gf);
		b.op("gseruser", this::gseruser);
		b.signedIn("backup", this::backup);
		b.signedIn("ff", this::ff);
		b.signedIn("wbff", this::wbff);
		b.signedIn("wbyq", this::wbyq);
		b.op("gadd", this::gadd);
	}

	/** gf: the user's friends, the people who share a group with them, from k1, g1 of them */
	Xml.Reply gf(Backend.Request r) {
		String uid = r.uid();
		List<User> friends = new ArrayList<>();
		synchronized (store) {
			Set<String> seen = new LinkedHashSet<>();
			for (Group g : store.groupsOf(uid)) {
				seen.addAll(g.members);
			}
			seen.remove(uid);
			for (String f : seen) {
				if (store.user(f) != null) {
					friends.add(store.user(f));
				}
			}
		}
		return GroupOps.page(r, friends, 10, u -> {
			StringBuilder v = new StringBuilder("<v>");
			GroupOps.tag(v, "ni", Xml.enc(u.ni));
			GroupOps.tag(v, "uid", u.uid);
			GroupOps.tag(v, "ns", u.ns);
			GroupOps.tag(v, "mn", u.mn);
			GroupOps.tag(v, "adf", u.adf);
			return v.append("</v>").toString();
		});
	}

	/** gseruser: the other users whose nickname holds the keyword (to, Base64) or whose account number, phone or e-mail it is */
	Xml.Reply gseruser(Backend.Request r) {
		String uid = r.uid();
		String key = r.b64("to").trim();
		List<User> found = new ArrayList<>();
		synchronized (store) {
			for (User u : store.users) {
				if (!u.uid.equals(uid) && !key.isEmpty() && (u.ni.contains(key) || key.equals(u.mn)
						|| key.equals(u.mo) || key.equalsIgnoreCase(u.em))) {
					found.add(u);
				}
			}
		}
		return GroupOps.page(r, found, 10, u -> user(u, null).toString());
	}

	/** backup (multipart, part zip): backup.xml in the zip holds the phone's contacts, <v><n>name, Base64</n><m>number</m><e>e-mail</e></v> */
	Xml.Reply backup(Backend.Request r) {
		User me = store.user(r.uid());
		Part zip = r.files.get("zip");
		if (zip == null) {
			return Xml.Reply.error("E20", "没有收到通讯录");
		}
		String xml = null;
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.data))) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				if ("backup.xml".equals(e.getName())) {
					xml = new String(Backend.readAll(in), StandardCharsets.UTF_8);
				}
			}
		} catch (IOException e) {
			xml = null;
		}
		if (xml == null) {
			return Xml.Reply.error("E21", "通讯录文件损坏");
		}
		List<BookEntry> book = new ArrayList<>();
		for (Xml v : Xml.parse(xml).all("v")) {
			BookEntry b = new BookEntry();
			b.name = v.b64("n");
			b.mo = v.get("m");
			b.em = v.get("e");
			book.add(b);
		}
		store.addressBooks.put(me.uid, book);
		return Xml.Reply.ok();
	}

	/**
	 * ff: the user's uploaded address book matched against the users' phone numbers: those
	 * registered (st 0) first, then with f 0 also the others (st 1) to invite, from k1, g1 of them.
	 */
	Xml.Reply ff(Backend.Request r) {
		User me = store.user(r.uid());
		List<StringBuilder> joined = new ArrayList<>(), others = new ArrayList<>();
		synchronized (store) {
			List<BookEntry> book = store.addressBooks.get(me.uid);
			Set<String> seen = new LinkedHashSet<>();
			for (BookEntry b : book == null ? new ArrayList<BookEntry>() : book) {
				String mo = number(b.mo);
				if (mo.isEmpty() || mo.equals(number(me.mo)) || !seen.add(mo)) {
					continue;
				}
				User u = byNumber(mo);
				if (u != null) {
					joined.add(user(u, b.name));
				} else if (!"1".equals(r.get("f"))) {
					StringBuilder v = new StringBuilder("<v>");
					GroupOps.tag(v, "mo", mo);
					GroupOps.tag(v, "st", "1");
					GroupOps.tag(v, "bni", Xml.enc(b.name));
					GroupOps.tag(v, "em", b.em);
					others.add(v.append("</v>"));
				}
			}
		}
		joined.addAll(others);
		return GroupOps.page(r, joined, 10, StringBuilder::toString).add("us", me.us);
	}

	/** wbff: the user's Weibo friends, each as the user here (st 0) whose linked Weibo account it is, or (st 1) to invite */
	Xml.Reply wbff(Backend.Request r) {
		User me = store.user(r.uid());
		if (!me.links.containsKey(SINA)) {
			return Xml.Reply.error("E22", "请先绑定新浪微博");
		}
		List<StringBuilder> rows = new ArrayList<>();
		synchronized (store) {
			List<WeiboFriend> friends = store.weiboFriends.get(me.uid);
			for (WeiboFriend f : friends == null ? new ArrayList<WeiboFriend>() : friends) {
				User u = null;
				for (User o : store.users) {
					if (f.nc.equals(o.links.get(SINA))) {
						u = o;
					}
				}
				StringBuilder v = u != null ? user(u, null) : new StringBuilder("<v><st>1</st></v>");
				v.setLength(v.length() - "</v>".length());
				GroupOps.tag(v, "wbid", f.wbid);
				GroupOps.tag(v, "wbnc", Xml.enc(f.nc));
				GroupOps.tag(v, "wbimg", f.img);
				rows.add(v.append("</v>"));
			}
		}
		return GroupOps.page(r, rows, 10, StringBuilder::toString).add("us", me.us);
	}

	/** wbyq: invites the Weibo friend wbid (wbni its nickname, as typed) through Weibo */
	Xml.Reply wbyq(Backend.Request r) {
		User me = store.user(r.uid());
		String wbid = r.get("wbid");
		List<WeiboFriend> friends = store.weiboFriends.get(me.uid);
		boolean known = false;
		for (WeiboFriend f : friends == null ? new ArrayList<WeiboFriend>() : friends) {
			known |= f.wbid.equals(wbid);
		}
		if (!me.links.containsKey(SINA) || !known) {
			return Xml.Reply.error("E23", "不是你的微博好友");
		}
		store.weiboInvites.computeIfAbsent(me.uid, k -> new ArrayList<>()).add(wbid);
		return Xml.Reply.ok();
	}

	/**
	 * gadd: w the group, each <v> a person by uid or, from the phone's contacts, by number (mo).
	 * Users whose join way is direct (adf 0) join at once; the others, and numbers no one has
	 * registered, wait in Store.memberInvites (a user finds the invitation in their trends).
	 */
	Xml.Reply gadd(Backend.Request r) {
		String uid = r.uid();
		Group g = store.group(r.get("w"));
		if (g == null) {
			return Xml.Reply.error("E06", "群组不存在");
		}
		synchronized (store) {
			if (!g.members.contains(uid)) {
				return Xml.Reply.error("E07", "你不是该群成员");
			}
			List<String> waiting = store.memberInvites.computeIfAbsent(g.gid, k -> new ArrayList<>());
			for (Xml v : r.xml.all("v")) {
				User u = store.user(v.get("uid"));
				String mo = number(v.get("mo"));
				if (u == null && !mo.isEmpty()) {
					u = byNumber(mo);
				}
				String who = u != null ? u.uid : mo;
				if (who.isEmpty() || g.members.contains(who) || waiting.contains(who)) {
					continue;
				}
				if (g.members.size() >= 200) {
					return Xml.Reply.error("E24", "群成员总数不能超过200人");
				}
				if (u != null && "0".equals(u.adf)) {
					g.members.add(u.uid);
				} else {
					waiting.add(who);
					store.addTrend("postmsg", u == null ? null : u.uid, uid, 0, "1", g.gid, "", "");
				}
			}
		}
		return Xml.Reply.ok();
	}

	/** a user as a <v> of the friend lists (st 0), with bni the name the address book gives them */
	private static StringBuilder user(User u, String bookName) {
		StringBuilder v = new StringBuilder("<v>");
		GroupOps.tag(v, "uid", u.uid);
		GroupOps.tag(v, "st", "0");
		GroupOps.tag(v, "ni", Xml.enc(u.ni));
		GroupOps.tag(v, "ns", u.ns);
		GroupOps.tag(v, "mn", u.mn);
		GroupOps.tag(v, "adf", u.adf);
		if (bookName != null) {
			GroupOps.tag(v, "mo", u.mo);
			GroupOps.tag(v, "bni", Xml.enc(bookName));
		}
		return v.append("</v>");
	}

	/** a mobile number as the last 11 digits of what was written ("+86 138-0000-0000" → 13800000000) */
	static String number(String written) {
		String digits = written == null ? "" : written.replaceAll("\\D", "");
		return digits.length() > 11 ? digits.substring(digits.length() - 11) : digits;
	}

	private User byNumber(String mo) {
		for (User u : store.users) {
			if (!mo.isEmpty() && mo.equals(number(u.mo))) {
				return u;
			}
		}
		return null;
	}
}
