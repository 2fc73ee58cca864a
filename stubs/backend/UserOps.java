/*
 * Stand-in for the groups service's user-home operations, part of the backend replacement (see
 * Backend): a user's profile and posts, the groups the user created or joined, and inviting a
 * user into the signed-in user's groups, on the users, groups and posts in Store.
 */
package backend;

import backend.Store.Group;
import backend.Store.Post;
import backend.Store.User;

import java.util.ArrayList;
import java.util.List;

public class UserOps {
	private final Store store;

	UserOps(Backend b) {
		store = b.store;
		b.signedIn("my", this::profile);
		b.signedIn("he", this::profile);
		b.signedIn("evfo", this::evfo);
		b.signedIn("gmqd", this::gmqd);
		b.signedIn("gqwlst", this::gqwlst);
		b.signedIn("gbulkaddhe", this::gbulkaddhe);
	}

	/** my (own, uid may be left out) / he (someone else's): the profile MyInfoHandler reads */
	Xml.Reply profile(Backend.Request r) {
		String uid = r.get("uid").isEmpty() ? r.uid() : r.get("uid");
		User u = store.user(uid);
		if (u == null) {
			return Xml.Reply.error("E06", "该用户不存在");
		}
		store.lastCard.put(r.uid(), u.uid);
		return profile(u);
	}

	/** the user's details as MyInfoHandler reads them, and LoginHandler at login */
	static Xml.Reply profile(User u) {
		return Xml.Reply.ok()
				.add("uid", u.uid)
				.add("ni", Xml.enc(u.ni))
				.add("mo", u.mo)
				.add("au", u.au)
				.add("rp", u.rp)
				.add("em", u.em)
				.add("ns", u.ns)
				.add("idn", Xml.enc(u.idn))
				.add("sex", u.sex)
				.add("cdt", u.cdt)
				.add("ldt", u.ldt)
				.add("swh", u.swh)
				.add("adf", u.adf)
				.add("mn", u.mn);
	}

	/** evfo: uid's posts, newest first, from k1, g1 of them (g1 arrives garbled: 10), with cg/jg the created/joined counts */
	Xml.Reply evfo(Backend.Request r) {
		String uid = r.get("uid");
		if (store.user(uid) == null) {
			return Xml.Reply.error("E06", "该用户不存在");
		}
		List<Post> his;
		int created = 0, joined = 0;
		synchronized (store) {
			his = store.posts(p -> p.uid.equals(uid) && store.group(p.gid) != null);
			for (Group g : store.groupsOf(uid)) {
				if (uid.equals(g.owner)) {
					created++;
				} else {
					joined++;
				}
			}
		}
		return GroupOps.rows(Xml.Reply.ok().add("k1", GroupOps.next(r, his.size(), 10)).add("l1", his.size())
				.add("cg", created).add("jg", joined), r, his, 10, this::post);
	}

	/** one post <v> as MyHomeGroupHandler reads it: w and w2 both the group id, ns the picture or voice */
	private String post(Post p) {
		Group g = store.group(p.gid);
		User u = store.user(p.uid);
		StringBuilder v = PostOps.row(p);
		GroupOps.tag(v, "w2", p.gid);
		GroupOps.tag(v, "gn", Xml.enc(g.name));
		GroupOps.tag(v, "uid", p.uid);
		if (u != null) {
			GroupOps.tag(v, "ni", Xml.enc(u.ni));
		}
		GroupOps.tag(v, "to", Xml.enc(p.text));
		GroupOps.tag(v, "ti", p.time);
		if (!p.file().isEmpty()) {
			GroupOps.tag(v, "ns", p.file());
		}
		if (!p.vl.isEmpty()) {
			GroupOps.tag(v, "vl", p.vl);
		}
		// est 1: a multi-group send (its share list is gsgs)
		GroupOps.tag(v, "est", p.shared.isEmpty() ? "0" : "1");
		return v.append("</v>").toString();
	}

	/** gmqd: the groups uid created (gd 0) or joined without creating (gd 1), from k1, g1 of them */
	Xml.Reply gmqd(Backend.Request r) {
		String viewer = r.uid();
		String uid = r.get("uid");
		boolean created = "0".equals(r.get("gd"));
		List<Group> list = new ArrayList<>();
		for (Group g : store.groupsOf(uid)) {
			if (uid.equals(g.owner) == created) {
				list.add(g);
			}
		}
		Xml.Reply reply = Xml.Reply.ok().add("l1", list.size()).add("k1", GroupOps.next(r, list.size(), 10));
		synchronized (store) {
			return GroupOps.rows(reply, r, list, 10, g -> {
				User owner = store.user(g.owner);
				StringBuilder v = GroupListOps.w(new StringBuilder("<v>"), g);
				GroupOps.tag(v, "to", Xml.enc(g.name));
				GroupOps.tag(v, "zo", String.valueOf(g.members.size()));
				GroupOps.tag(v, "ns", g.ns);
				GroupOps.tag(v, "ni", Xml.enc(owner == null ? "" : owner.ni));
				GroupOps.tag(v, "sy", g.sy);
				GroupOps.tag(v, "swh", g.swh);
				GroupOps.tag(v, "uid", g.owner);
				// the viewer's standing: 0 member, 1 not joined
				GroupOps.tag(v, "at", g.members.contains(viewer) ? "0" : "1");
				return v.append("</v>").toString();
			});
		}
	}

	/** gqwlst: the signed-in user's groups, ing 0 where uid (the one to invite) is already a member */
	Xml.Reply gqwlst(Backend.Request r) {
		String uid = r.get("uid");
		List<Group> mine = store.groupsOf(r.uid());
		synchronized (store) {
			return GroupOps.page(r, mine, 10, g -> {
				StringBuilder v = GroupListOps.listed(store, g);
				GroupOps.tag(v, "ing", g.members.contains(uid) ? "0" : "1");
				GroupOps.tag(v, "sy", g.sy);
				return v.append("</v>").toString();
			});
		}
	}

	/** gbulkaddhe: w the group ids joined by '#', uid the user the signed-in member adds to each */
	Xml.Reply gbulkaddhe(Backend.Request r) {
		String me = r.uid();
		User he = store.user(r.get("uid"));
		if (he == null) {
			return Xml.Reply.error("E06", "该用户不存在");
		}
		synchronized (store) {
			List<Group> to = new ArrayList<>();
			for (String gid : r.get("w").split("#")) {
				Group g = store.group(gid.trim());
				if (g == null || !g.members.contains(me)) {
					return Xml.Reply.error("E07", "不是该群成员");
				}
				to.add(g);
			}
			for (Group g : to) {
				if (!g.members.contains(he.uid)) {
					g.members.add(he.uid);
				}
			}
		}
		return Xml.Reply.ok();
	}
}
