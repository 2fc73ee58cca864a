/*
 * Stand-in for the groups service's group-management operations, part of the backend replacement
 * (see Backend): a group's members and profile, the owner's settings (name, intro, announcement,
 * join way, searchable, icon), each member's push switch, removing members, leaving and disbanding,
 * joining, and the owner's answer to join requests, on the groups and users in Store.
 */
package backend;

import static backend.GroupOps.page;
import static backend.GroupOps.tag;

import backend.Backend.Part;
import backend.Store.Group;
import backend.Store.Trend;
import backend.Store.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupAdminOps {
	private final Store store;

	GroupAdminOps(Backend b) {
		store = b.store;
		b.signedIn("gmem", this::gmem);
		b.signedIn("gdet", this::gdet);
		b.op("gdel", this::gdel);
		b.op("gmod", r -> edit(r, "to"));
		b.op("gmoddesc", r -> edit(r, "dec"));
		b.op("gmodcmt", r -> edit(r, "cmt"));
		b.op("grpsys", r -> edit(r, "sy"));
		b.op("grpswh", r -> edit(r, "swh"));
		b.op("gagr", this::gagr);
		b.op("grps", this::grps);
		b.op("gdis", this::gdis);
		b.op("gexi", this::gexi);
		b.signedIn("gjrq", this::gjrq);
		b.signedIn("gtyjrg", this::gjrq);
		b.op("decjrg", this::decjrg);
	}

	/**
	 * gmem: group w's members from k1, g1 of them, the owner first (is 0), then the people asked in
	 * who have not agreed yet (is 5); sm 1 for a user, 0 for a number no one has registered.
	 */
	Xml.Reply gmem(Backend.Request r) {
		List<String> rows = new ArrayList<>();
		synchronized (store) {
			Group g = store.group(r.get("w"));
			if (g == null) {
				return Xml.Reply.error("E29", "该群组不存在");
			}
			for (String uid : g.members) {
				rows.add(member(store.user(uid), uid, "0"));
			}
			List<String> waiting = store.memberInvites.get(g.gid);
			for (String who : waiting == null ? new ArrayList<String>() : waiting) {
				rows.add(member(store.user(who), who, "5"));
			}
		}
		return page(r, rows, 10, String::toString);
	}

	/** one member <v>: a user, or (u null) a number asked in */
	private static String member(User u, String who, String is) {
		StringBuilder v = new StringBuilder("<v>");
		tag(v, "ni", Xml.enc(u == null ? who : u.ni));
		tag(v, "mo", u == null ? who : u.mo);
		if (u != null && !u.ns.isEmpty()) {
			tag(v, "ns", u.ns);
		}
		tag(v, "sm", u == null ? "0" : "1");
		tag(v, "is", is);
		if (u != null) {
			tag(v, "mn", u.mn);
			tag(v, "uid", u.uid);
		}
		return v.append("</v>").toString();
	}

	/**
	 * gdet: group w's profile as the signed-in user sees it: at 0 owner, 1 member, 2 not in it; cr
	 * the day it was created, gn its number, sy the join way, swh 1 when hidden from search, rp 1
	 * when the user turned its pushes off.
	 */
	Xml.Reply gdet(Backend.Request r) {
		String uid = r.uid();
		synchronized (store) {
			Group g = store.group(r.get("w"));
			if (g == null) {
				return Xml.Reply.error("E29", "该群组不存在");
			}
			User owner = store.user(g.owner);
			StringBuilder d = GroupListOps.w(new StringBuilder(), g);
			tag(d, "to", Xml.enc(g.name));
			tag(d, "cr", new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(g.created) * 1000)));
			tag(d, "cnc", owner == null ? "" : owner.ni);
			tag(d, "ni", Xml.enc(owner == null ? "" : owner.ni));
			tag(d, "zo", String.valueOf(g.members.size()));
			if (!g.ns.isEmpty()) {
				tag(d, "ns", g.ns);
			}
			tag(d, "at", uid.equals(g.owner) ? "0" : g.members.contains(uid) ? "1" : "2");
			tag(d, "sy", g.sy);
			tag(d, "gn", g.gid);
			tag(d, "rp", g.pushOff.contains(uid) ? "1" : "0");
			tag(d, "swh", g.swh);
			if (!g.description.isEmpty()) {
				tag(d, "de", Xml.enc(g.description));
			}
			if (!g.announcement.isEmpty()) {
				tag(d, "cmt", Xml.enc(g.announcement));
			}
			return Xml.Reply.ok().raw(d.toString());
		}
	}

	/** the group w when the signed-in user owns it, else null */
	private Group owned(Backend.Request r) {
		Group g = store.group(r.get("w"));
		return g != null && g.owner.equals(r.uid()) ? g : null;
	}

	/** gdel: the owner of group w removes member uid (or a number asked in) */
	Xml.Reply gdel(Backend.Request r) {
		synchronized (store) {
			Group g = owned(r);
			if (g == null) {
				return Xml.Reply.error("E15", "只有群主可以删除成员");
			}
			String who = r.get("uid");
			List<String> waiting = store.memberInvites.get(g.gid);
			if (who.equals(g.owner) || !g.members.remove(who) && (waiting == null || !waiting.remove(who))) {
				return Xml.Reply.error("E10", "该用户不是群成员");
			}
			g.pushOff.remove(who);
		}
		return Xml.Reply.ok();
	}

	/**
	 * The owner's settings of group w, field: to the name, dec the intro, cmt the announcement
	 * (all Base64), or in f the join way sy (0 anyone, 1 approved) or swh (1 hidden from search).
	 */
	Xml.Reply edit(Backend.Request r, String field) {
		synchronized (store) {
			Group g = owned(r);
			if (g == null) {
				return Xml.Reply.error("E15", "只有群主可以修改");
			}
			String f = r.get("f");
			switch (field) {
			case "to":
				if (r.b64("to").trim().isEmpty()) {
					return Xml.Reply.error("E11", "群组名称不能为空");
				}
				g.name = r.b64("to");
				break;
			case "dec":
				g.description = r.b64("dec");
				break;
			case "cmt":
				g.announcement = r.b64("cmt");
				break;
			default:
				if (!"0".equals(f) && !"1".equals(f)) {
					return Xml.Reply.error("E12", "设置无效");
				}
				if ("sy".equals(field)) {
					g.sy = f;
				} else {
					g.swh = f;
				}
				return Xml.Reply.ok().add("f", f);
			}
		}
		return Xml.Reply.ok();
	}

	/** gagr (multipart, the picture in part pho): the owner's new icon for group w; ns its name */
	Xml.Reply gagr(Backend.Request r) {
		Part pho = r.files.containsKey("pho") ? r.files.get("pho") : r.files.get("pic");
		synchronized (store) {
			Group g = owned(r);
			if (g == null) {
				return Xml.Reply.error("E15", "只有群主可以修改");
			}
			if (pho == null) {
				return Xml.Reply.error("E08", "没有收到图片");
			}
			g.ns = "g" + store.nextId();
			store.pictures.put(g.ns, pho.data);
			return Xml.Reply.ok().add("ns", g.ns);
		}
	}

	/** grps: a member turns group w's pushes on (f 0) or off (f 1) for themself */
	Xml.Reply grps(Backend.Request r) {
		String f = r.get("f");
		synchronized (store) {
			Group g = store.group(r.get("w"));
			if (g == null || !g.members.contains(r.uid())) {
				return Xml.Reply.error("E07", "你不是该群成员");
			}
			g.pushOff.remove(r.uid());
			if ("1".equals(f)) {
				g.pushOff.add(r.uid());
			}
		}
		return Xml.Reply.ok().add("rp", f);
	}

	/** gdis: the owner disbands group w; its posts go with it */
	Xml.Reply gdis(Backend.Request r) {
		synchronized (store) {
			Group g = owned(r);
			if (g == null) {
				return Xml.Reply.error("E15", "只有群主可以解散群组");
			}
			store.groups.remove(g);
			store.posts.removeIf(p -> p.gid.equals(g.gid));
			store.memberInvites.remove(g.gid);
		}
		return Xml.Reply.ok();
	}

	/** gexi: a member (not the owner) leaves group w */
	Xml.Reply gexi(Backend.Request r) {
		synchronized (store) {
			Group g = store.group(r.get("w"));
			if (g == null || g.owner.equals(r.uid()) || !g.members.remove(r.uid())) {
				return Xml.Reply.error("E07", "你不是该群成员");
			}
			g.pushOff.remove(r.uid());
		}
		return Xml.Reply.ok();
	}

	/**
	 * gjrq / gtyjrg: into group w go the people of <v> (uid: a uid, phone or account number) or,
	 * when it names no one, the one who asked to join in notice did. A user naming themself joins a
	 * group anyone may join (sy 0) or one they were asked into; a member lets in the others, who
	 * leave its join requests.
	 */
	Xml.Reply gjrq(Backend.Request r) {
		String me = r.uid();
		synchronized (store) {
			Group g = store.group(r.get("w"));
			if (g == null) {
				return Xml.Reply.error("E29", "该群组不存在");
			}
			List<String> who = new ArrayList<>();
			for (Xml u : r.xml.all("uid")) {
				User found = known(u.text.toString().trim());
				if (found != null) {
					who.add(found.uid);
				}
			}
			Trend notice = store.trend(r.get("did"), me);
			if (who.isEmpty() && notice != null && g.gid.equals(notice.gid)) {
				who.add(notice.uid);
			}
			if (who.isEmpty()) {
				return Xml.Reply.error("E06", "该用户不存在");
			}
			List<String> waiting = store.memberInvites.get(g.gid);
			boolean asked = waiting != null && waiting.contains(me);
			for (String uid : who) {
				if (uid.equals(me) ? !g.members.contains(me) && !"0".equals(g.sy) && !asked : !g.members.contains(me)) {
					return Xml.Reply.error("E16", uid.equals(me) ? "该群需要群主验证" : "你不是该群成员");
				}
			}
			for (String uid : who) {
				g.applicants.remove(uid);
				if (waiting != null) {
					waiting.remove(uid);
				}
				if (!g.members.contains(uid)) {
					g.members.add(uid);
				}
			}
		}
		return Xml.Reply.ok();
	}

	/** decjrg: the owner of group w turns down the join request of notice did */
	Xml.Reply decjrg(Backend.Request r) {
		synchronized (store) {
			Group g = owned(r);
			if (g == null) {
				return Xml.Reply.error("E15", "只有群主可以审核");
			}
			Trend notice = store.trend(r.get("did"), r.uid());
			if (notice == null || g.applicants.remove(notice.uid) == null) {
				return Xml.Reply.error("E17", "该申请已处理");
			}
		}
		return Xml.Reply.ok();
	}

	/**
	 * The picture a POST to the picture path asks for: gro a group's icon (w the group, or the
	 * icon's own name), mys a user's avatar (mo their phone number); null for anything else.
	 */
	static String picture(Store store, byte[] body) {
		Xml x = Xml.parse(new String(body, java.nio.charset.StandardCharsets.UTF_8));
		if ("gro".equals(x.get("k"))) {
			Group g = store.group(x.get("w"));
			return g != null ? g.ns : x.get("w");
		}
		User u = "mys".equals(x.get("k")) ? store.byLogin(x.get("mo")) : null;
		return u == null ? null : u.ns;
	}

	/** the user with that uid, phone number or account number */
	private User known(String id) {
		User u = store.user(id);
		return u != null ? u : store.byLogin(id);
	}
}
