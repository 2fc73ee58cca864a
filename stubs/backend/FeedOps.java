/*
 * Stand-in for the groups service's main-screen operations, part of the backend replacement (see
 * Backend): the side menu's group list, the groups a shared post went to and deleting a post, on the
 * groups and posts in Store.
 */
package backend;

import backend.Store.Group;
import backend.Store.Post;
import backend.Store.User;

import java.util.ArrayList;
import java.util.List;

public class FeedOps {
	private final Store store;

	FeedOps(Backend b) {
		store = b.store;
		b.op("glst", this::glst);
		b.op("gsgs", this::gsgs);
		b.op("gdelself", this::gdelself);
	}

	/** glst: the signed-in user's groups from k1, g1 of them, with jg/cg the joined/created counts */
	Xml.Reply glst(Backend.Request r) {
		String me = r.uid();
		if (store.user(me) == null) {
			return Xml.Reply.error("E05", "请先登录");
		}
		List<Group> mine = store.groupsOf(me);
		int created = 0;
		for (Group g : mine) {
			if (me.equals(g.owner)) {
				created++;
			}
		}
		int start = GroupOps.number(r.get("k1"), 0);
		int end = Math.min(mine.size(), start + GroupOps.number(r.get("g1"), 10));
		Xml.Reply reply = Xml.Reply.ok().add("k1", Math.max(start, end)).add("l1", mine.size())
				.add("jg", mine.size() - created).add("cg", created);
		synchronized (store) {
			for (int n = start; n < end; n++) {
				Group g = mine.get(n);
				User owner = store.user(g.owner);
				StringBuilder v = new StringBuilder("<v>");
				v.append("<w t=\"").append(g.t).append("\">").append(g.gid).append("</w>");
				// GroupListHandler decodes to, ni and ev at their end tags: an empty one would throw
				filled(v, "to", Xml.enc(g.name));
				filled(v, "ni", Xml.enc(owner == null ? "" : owner.ni));
				GroupOps.tag(v, "ti", g.created);
				GroupOps.tag(v, "ct", String.valueOf(g.members.size()));
				GroupOps.tag(v, "ns", g.ns);
				GroupOps.tag(v, "at", "0");
				filled(v, "ev", Xml.enc(g.description));
				reply.raw(v.append("</v>").toString());
			}
		}
		return reply;
	}

	/** gsgs: the groups the post w went to (its own and those a multi-group send added), from k1, g1 */
	Xml.Reply gsgs(Backend.Request r) {
		if (store.user(r.uid()) == null) {
			return Xml.Reply.error("E05", "请先登录");
		}
		List<Group> to = new ArrayList<>();
		synchronized (store) {
			Post p = post(r.get("w"));
			if (p == null) {
				return Xml.Reply.error("E29", "该内容已删除");
			}
			List<String> gids = new ArrayList<>();
			gids.add(p.gid);
			gids.addAll(p.shared);
			for (String gid : gids) {
				Group g = store.group(gid);
				if (g != null) {
					to.add(g);
				}
			}
		}
		int start = GroupOps.number(r.get("k1"), 0);
		int end = Math.min(to.size(), start + GroupOps.number(r.get("g1"), 10));
		Xml.Reply reply = Xml.Reply.ok().add("k1", Math.max(start, end)).add("l1", to.size());
		synchronized (store) {
			for (int n = start; n < end; n++) {
				Group g = to.get(n);
				User owner = store.user(g.owner);
				StringBuilder v = new StringBuilder("<v>");
				GroupOps.tag(v, "w", g.gid);
				GroupOps.tag(v, "gn", Xml.enc(g.name));
				GroupOps.tag(v, "ni", Xml.enc(owner == null ? "" : owner.ni));
				GroupOps.tag(v, "ns", g.ns);
				GroupOps.tag(v, "zo", String.valueOf(g.members.size()));
				reply.raw(v.append("</v>").toString());
			}
		}
		return reply;
	}

	/** gdelself: id the post the signed-in user removes, one they wrote or one in a group they own */
	Xml.Reply gdelself(Backend.Request r) {
		synchronized (store) {
			Post p = post(r.get("id"));
			if (p == null) {
				return Xml.Reply.error("E29", "该内容已删除");
			}
			Group g = store.group(p.gid);
			if (!p.uid.equals(r.uid()) && (g == null || !r.uid().equals(g.owner))) {
				return Xml.Reply.error("E15", "只能删除自己发布的内容");
			}
			store.posts.remove(p);
		}
		return Xml.Reply.ok();
	}

	private static void filled(StringBuilder v, String tag, String value) {
		if (!value.isEmpty()) {
			GroupOps.tag(v, tag, value);
		}
	}

	private Post post(String id) {
		for (Post p : store.posts) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}
}
