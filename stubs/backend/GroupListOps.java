/*
 * Stand-in for the groups service's group lists and group creation, part of the backend replacement
 * (see Backend): the group picker's list, creating a group (with its icon), suggested group names and
 * the group search, on the users and groups in Store. The people search (gseruser) is ContactOps'.
 */
package backend;

import backend.Backend.Part;
import backend.Store.Group;
import backend.Store.User;

import java.util.ArrayList;
import java.util.List;

public class GroupListOps {
	private final Store store;

	GroupListOps(Backend b) {
		store = b.store;
		b.op("gkglst", this::gkglst);
		b.op("gnew", this::create);
		b.op("new", this::create);
		b.op("exa", this::exa);
		b.op("gserall", this::gserall);
	}

	/** gkglst: the signed-in user's groups, from k1, g1 of them (t1 1, the "add to group" mode, lists the same) */
	Xml.Reply gkglst(Backend.Request r) {
		String me = r.uid();
		if (store.user(me) == null) {
			return Xml.Reply.error("E05", "请先登录");
		}
		List<Group> mine = store.groupsOf(me);
		int start = GroupOps.number(r.get("k1"), 0);
		int end = Math.min(mine.size(), start + GroupOps.number(r.get("g1"), 10));
		Xml.Reply reply = Xml.Reply.ok().add("k1", Math.max(start, end)).add("l1", mine.size());
		synchronized (store) {
			for (int n = start; n < end; n++) {
				Group g = mine.get(n);
				User owner = store.user(g.owner);
				StringBuilder v = new StringBuilder("<v><w t=\"").append(g.t).append("\">").append(g.gid).append("</w>");
				GroupOps.tag(v, "to", Xml.enc(g.name));
				GroupOps.tag(v, "ni", Xml.enc(owner == null ? "" : owner.ni));
				GroupOps.tag(v, "ns", g.ns);
				GroupOps.tag(v, "zo", String.valueOf(g.members.size()));
				reply.raw(v.append("</v>").toString());
			}
		}
		return reply;
	}

	/**
	 * gnew (members by uid) / new (members by number, mo): the signed-in user creates group to
	 * (Base64), with the icon of the part pic when there is one. Members whose join way is direct
	 * (adf 0) are in at once; the others, and numbers no one has registered, wait in
	 * Store.memberInvites (cn counts them).
	 */
	Xml.Reply create(Backend.Request r) {
		String me = r.uid();
		String name = r.b64("to").trim();
		if (store.user(me) == null) {
			return Xml.Reply.error("E05", "请先登录");
		}
		if (name.isEmpty()) {
			return Xml.Reply.error("E09", "群组名称不能为空");
		}
		Part pic = r.files.get("pic");
		Group g;
		List<String> waiting = new ArrayList<>();
		synchronized (store) {
			g = store.addGroup(name, me);
			if (pic != null) {
				g.ns = "g" + store.nextId();
				store.pictures.put(g.ns, pic.data);
			}
			for (Xml v : r.xml.all("v")) {
				User u = store.user(v.get("uid"));
				String mo = ContactOps.number(v.get("mo"));
				if (u == null && !mo.isEmpty()) {
					for (User o : store.users) {
						if (mo.equals(ContactOps.number(o.mo))) {
							u = o;
						}
					}
				}
				String who = u != null ? u.uid : mo;
				if (who.isEmpty() || g.members.contains(who) || waiting.contains(who)) {
					continue;
				}
				if (u != null && "0".equals(u.adf)) {
					g.members.add(u.uid);
				} else {
					waiting.add(who);
				}
			}
			if (!waiting.isEmpty()) {
				store.memberInvites.put(g.gid, waiting);
			}
		}
		return Xml.Reply.ok()
				.add("w", g.gid)
				.add("to", Xml.enc(g.name))
				.add("ns", g.ns)
				.add("k1", 0)
				.add("l1", 0)
				.add("at", 0)
				.add("zo", g.members.size())
				.add("rp", 0)
				.add("sy", g.sy)
				.add("cn", waiting.size());
	}

	/** exa: up to num names to suggest for a new group: the names of the groups with most members */
	Xml.Reply exa(Backend.Request r) {
		if (store.user(r.uid()) == null) {
			return Xml.Reply.error("E05", "请先登录");
		}
		List<Group> all;
		synchronized (store) {
			all = new ArrayList<>(store.groups);
		}
		all.sort((a, c) -> c.members.size() - a.members.size());
		List<String> names = new ArrayList<>();
		for (Group g : all) {
			if (names.size() < GroupOps.number(r.get("num"), 10) && !names.contains(g.name)) {
				names.add(g.name);
			}
		}
		Xml.Reply reply = Xml.Reply.ok();
		for (String n : names) {
			reply.raw("<v><to>" + Xml.enc(n) + "</to></v>");
		}
		return reply;
	}

	/**
	 * gserall: the groups not hidden from search whose name holds the keyword to (Base64; all of
	 * them without one), from k1, g1 of them. at is the user's standing: 0 the owner, 1 a member,
	 * 2 may join; cm names the user, for a join request sent from the row.
	 */
	Xml.Reply gserall(Backend.Request r) {
		String me = r.uid();
		if (store.user(me) == null) {
			return Xml.Reply.error("E05", "请先登录");
		}
		String key = r.b64("to").trim();
		List<Group> found = new ArrayList<>();
		synchronized (store) {
			for (Group g : store.groups) {
				if (!"1".equals(g.swh) && g.name.contains(key)) {
					found.add(g);
				}
			}
		}
		int start = GroupOps.number(r.get("k1"), 0);
		int end = Math.min(found.size(), start + GroupOps.number(r.get("g1"), 10));
		Xml.Reply reply = Xml.Reply.ok().add("k1", Math.max(start, end)).add("l1", found.size());
		synchronized (store) {
			for (int n = start; n < end; n++) {
				Group g = found.get(n);
				User owner = store.user(g.owner);
				StringBuilder v = new StringBuilder("<v><w t=\"").append(g.t).append("\">").append(g.gid).append("</w>");
				GroupOps.tag(v, "to", Xml.enc(g.name));
				GroupOps.tag(v, "cr", g.owner);
				GroupOps.tag(v, "ni", Xml.enc(owner == null ? "" : owner.ni));
				GroupOps.tag(v, "ti", g.created);
				GroupOps.tag(v, "zo", String.valueOf(g.members.size()));
				if (!g.ns.isEmpty()) {
					GroupOps.tag(v, "ns", g.ns);
				}
				GroupOps.tag(v, "at", me.equals(g.owner) ? "0" : g.members.contains(me) ? "1" : "2");
				GroupOps.tag(v, "cm", me);
				GroupOps.tag(v, "sy", g.sy);
				if (!g.description.isEmpty()) {
					GroupOps.tag(v, "de", Xml.enc(g.description));
				}
				reply.raw(v.append("</v>").toString());
			}
		}
		return reply;
	}
}
