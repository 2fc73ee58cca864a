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
		b.signedIn("glst", this::glst);
		b.signedIn("gsgs", this::gsgs);
		b.op("gdelself", this::gdelself);
	}

	/** glst: the signed-in user's groups from k1, g1 of them, with jg/cg the joined/created counts */
	Xml.Reply glst(Backend.Request r) {
		String me = r.uid();
		List<Group> mine = store.groupsOf(me);
		int created = 0;
		for (Group g : mine) {
			if (me.equals(g.owner)) {
				created++;
			}
		}
		Xml.Reply reply = Xml.Reply.ok().add("k1", GroupOps.next(r, mine.size(), 10)).add("l1", mine.size())
				.add("jg", mine.size() - created).add("cg", created);
		synchronized (store) {
			return GroupOps.rows(reply, r, mine, 10, g -> {
				User owner = store.user(g.owner);
				StringBuilder v = GroupListOps.w(new StringBuilder("<v>"), g);
				// GroupListHandler decodes to, ni and ev at their end tags: an empty one would throw
				filled(v, "to", Xml.enc(g.name));
				filled(v, "ni", Xml.enc(owner == null ? "" : owner.ni));
				GroupOps.tag(v, "ti", g.created);
				GroupOps.tag(v, "ct", String.valueOf(g.members.size()));
				GroupOps.tag(v, "ns", g.ns);
				GroupOps.tag(v, "at", "0");
				filled(v, "ev", Xml.enc(g.description));
				return v.append("</v>").toString();
			});
		}
	}

	/** gsgs: the groups the post w went to (its own and those a multi-group send added), from k1, g1 */
	Xml.Reply gsgs(Backend.Request r) {
		List<Group> to = new ArrayList<>();
		synchronized (store) {
			Post p = store.post(r.get("w"));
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
		synchronized (store) {
			return GroupOps.page(r, to, 10, g -> {
				User owner = store.user(g.owner);
				StringBuilder v = new StringBuilder("<v>");
				GroupOps.tag(v, "w", g.gid);
				GroupOps.tag(v, "gn", Xml.enc(g.name));
				GroupOps.tag(v, "ni", Xml.enc(owner == null ? "" : owner.ni));
				GroupOps.tag(v, "ns", g.ns);
				GroupOps.tag(v, "zo", String.valueOf(g.members.size()));
				return v.append("</v>").toString();
			});
		}
	}

	/** gdelself: id the post the signed-in user removes, one they wrote or one in a group they own */
	Xml.Reply gdelself(Backend.Request r) {
		synchronized (store) {
			Post p = store.post(r.get("id"));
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
}
