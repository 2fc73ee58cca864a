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
		b.signedIn("gkglst", this::gkglst);
		b.signedIn("gnew", this::create);
		b.signedIn("new", this::create);
		b.signedIn("exa", this::exa);
		b.signedIn("gserall", this::gserall);
	}

	/** gkglst: the signed-in user's groups, from k1, g1 of them (t1 1, the "add to group" mode, lists the same) */
	Xml.Reply gkglst(Backend.Request r) {
		List<Group> mine = store.groupsOf(r.uid());
		synchronized (store) {
			return GroupOps.page(r, mine, 10, g -> listed(store, g).append("</v>").toString());
		}
	}

	/** Appends group g's id as the group rows have it: <w t="its type">gid</w>. */
	static StringBuilder w(StringBuilder v, Group g) {
		return v.append("<w t=\"").append(g.t).append("\">").append(g.gid).append("</w>");
	}

	/** group g as a row of the group pickers, left open: w, to, ni the owner, ns, zo the member count */
	static StringBuilder listed(Store store, Group g) {
		User owner = store.user(g.owner);
		StringBuilder v = w(new StringBuilder("<v>"), g);
		GroupOps.tag(v, "to", Xml.enc(g.name));
		GroupOps.tag(v, "ni", Xml.enc(owner == null ? "" : owner.ni));
		GroupOps.tag(v, "ns", g.ns);
		GroupOps.tag(v, "zo", String.valueOf(g.members.size()));
		return v;
	}

	/**
	 * Writes group g into the open row v as the group search and recommendations show it: to, cr the
	 * owner, ni, ti, zo, ns when it has an icon, at the viewer's standing, cm the viewer (left out when
	 * null), sy, tl how many members the viewer knows (left out when null), de when it has an intro.
	 */
	static StringBuilder found(Store store, StringBuilder v, Group g, String at, String cm, String tl) {
		User owner = store.user(g.owner);
		GroupOps.tag(v, "to", Xml.enc(g.name));
		GroupOps.tag(v, "cr", g.owner);
		GroupOps.tag(v, "ni", Xml.enc(owner == null ? "" : owner.ni));
		GroupOps.tag(v, "ti", g.created);
		GroupOps.tag(v, "zo", String.valueOf(g.members.size()));
		if (!g.ns.isEmpty()) {
			GroupOps.tag(v, "ns", g.ns);
		}
		GroupOps.tag(v, "at", at);
		if (cm != null) {
			GroupOps.tag(v, "cm", cm);
		}
		GroupOps.tag(v, "sy", g.sy);
		if (tl != null) {
			GroupOps.tag(v, "tl", tl);
		}
		if (!g.description.isEmpty()) {
			GroupOps.tag(v, "de", Xml.enc(g.description));
		}
		return v;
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
		String key = r.b64("to").trim();
		List<Group> found = new ArrayList<>();
		synchronized (store) {
			for (Group g : store.groups) {
				if (!"1".equals(g.swh) && g.name.contains(key)) {
					found.add(g);
				}
			}
		}
		synchronized (store) {
			return GroupOps.page(r, found, 10, g -> found(store, w(new StringBuilder("<v>"), g), g,
					me.equals(g.owner) ? "0" : g.members.contains(me) ? "1" : "2", me, null).append("</v>").toString());
		}
	}
}
