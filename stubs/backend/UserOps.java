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
		b.op("my", this::profile);
		b.op("he", this::profile);
		b.op("evfo", this::evfo);
		b.op("gmqd", this::gmqd);
		b.op("gqwlst", this::gqwlst);
		b.op("gbulkaddhe", this::gbulkaddhe);
	}

	/** my (own, uid may be left out) / he (someone else's): the profile MyInfoHandler reads */
	Xml.Reply profile(Backend.Request r) {
		if (store.user(r.uid()) == null) {
			return Xml.Reply.error("E05", "请先登录");
		}
		String uid = r.get("uid").isEmpty() ? r.uid() : r.get("uid");
		User u = store.user(uid);
		if (u == null) {
			return Xml.Reply.error("E06", "该用户不存在");
		}
		store.lastCard.put(r.uid(), u.uid);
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
		if (store.user(r.uid()) == null) {
			return Xml.Reply.error("E05", "请先登录");
		}
		if (store.user(uid) == null) {
			return Xml.Reply.error("E06", "该用户不存在");
		}
		List<Post> his = new ArrayList<>();
		int created = 0, joined = 0;
		synchronized (store) {
			for (int n = store.posts.size() - 1; n >= 0; n--) {
				Post p = store.posts.get(n);
				if (p.uid.equals(uid) && store.group(p.gid) != null) {
					his.add(p);
				}
			}
			for (Group g : store.groupsOf(uid)) {
				if (uid.equals(g.owner)) {
					created++;
				} else {
					joined++;
				}
			}
		}
		int start = GroupOps.number(r.get("k1"), 0);
		int end = Math.min(his.size(), start + GroupOps.number(r.get("g1"), 10));
		Xml.Reply reply = Xml.Reply.ok().add("k1", Math.max(start, end)).add("l1", his.size())
				.add("cg", created).add("jg", joined);
		for (int n = start; n < end; n++) {
			reply.raw(post(his.get(n)));
		}
		return reply;
	}

	/** one post <v> as MyHomeGroupHandler reads it: w and w2 both the group id, ns the picture or voice */
	private String post(Post p) {
		Group g = store.group(p.gid);
		User u = store.user(p.uid);
		StringBuilder v = new StringBuilder("<v>");
		GroupOps.tag(v, "i", String.valueOf(p.i));
		GroupOps.tag(v, "id", p.id);
		GroupOps.tag(v, "w", p.gid);
		GroupOps.tag(v, "w2", p.gid);
		GroupOps.tag(v, "gn", Xml.enc(g.name));
		GroupOps.tag(v, "uid", p.uid);
		if (u != null) {
			GroupOps.tag(v, "ni", Xml.enc(u.ni));
		}
		GroupOps.tag(v, "to", Xml.enc(p.text));
		GroupOps.tag(v, "ti", p.time);
		String file = p.i == 4 ? p.voice : p.picture;
		if (!file.isEmpty()) {
			GroupOps.tag(v, "ns", file);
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
		if (store.user(viewer) == null) {
			return Xml.Reply.error("E05", "请先登录");
		}
		String uid = r.get("uid");
		boolean created = "0".equals(r.get("gd"));
		List<Group> list = new ArrayList<>();
		for (Group g : store.groupsOf(uid)) {
			if (uid.equals(g.owner) == created) {
				list.add(g);
			}
		}
		int start = GroupOps.number(r.get("k1"), 0);
		int end = Math.min(list.size(), start + GroupOps.number(r.get("g1"), 10));
		Xml.Reply reply = Xml.Reply.ok().add("l1", list.size()).add("k1", Math.max(start, end));
		synchronized (store) {
			for (int n = start; n < end; n++) {
				Group g = list.get(n);
				User owner = store.user(g.owner);
				StringBuilder v = new StringBuilder("<v><w t=\"").append(g.t).append("\">").append(g.gid).append("</w>");
				GroupOps.tag(v, "to", Xml.enc(g.name));
				GroupOps.tag(v, "zo", String.valueOf(g.members.size()));
				GroupOps.tag(v, "ns", g.ns);
				GroupOps.tag(v, "ni", Xml.enc(owner == null ? "" : owner.ni));
				GroupOps.tag(v, "sy", g.sy);
				GroupOps.tag(v, "swh", g.swh);
				GroupOps.tag(v, "uid", g.owner);
				// the viewer's standing: 0 member, 1 not joined
				GroupOps.tag(v, "at", g.members.contains(viewer) ? "0" : "1");
				reply.raw(v.append("</v>").toString());
			}
		}
		return reply;
	}

	/** gqwlst: the signed-in user's groups, ing 0 where uid (the one to invite) is already a member */
	Xml.Reply gqwlst(Backend.Request r) {
		String me = r.uid();
		if (store.user(me) == null) {
			return Xml.Reply.error("E05", "请先登录");
		}
		String uid = r.get("uid");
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
				GroupOps.tag(v, "ing", g.members.contains(uid) ? "0" : "1");
				GroupOps.tag(v, "sy", g.sy);
				reply.raw(v.append("</v>").toString());
			}
		}
		return reply;
	}

	/** gbulkaddhe: w the group ids joined by '#', uid the user the signed-in member adds to each */
	Xml.Reply gbulkaddhe(Backend.Request r) {
		String me = r.uid();
		User he = store.user(r.get("uid"));
		if (store.user(me) == null) {
			return Xml.Reply.error("E05", "请先登录");
		}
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
