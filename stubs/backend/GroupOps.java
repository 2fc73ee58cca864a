/*
 * Stand-in for the groups service's group operations, part of the backend replacement (see
 * Backend): feeds and lists over the groups and posts in Store.
 */
package backend;

import backend.Store.Group;
import backend.Store.Post;
import backend.Store.Trend;
import backend.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class GroupOps {
	private final Store store;

	GroupOps(Backend b) {
		store = b.store;
		b.signedIn("gconagg", this::gconagg);
		b.op("gydtjg", this::recommend);
		b.op("ydtjg", this::recommend);
		b.op("gbulkadd", this::bulkAdd);
	}

	/** gconagg: the posts of every group the user is in, newest first, from k1, g1 of them */
	Xml.Reply gconagg(Backend.Request r) {
		String uid = r.uid();
		List<Post> mine = store.posts(p -> {
			Group g = store.group(p.gid);
			return g != null && g.members.contains(uid);
		});
		return page(r, mine, 10, p -> item(p, uid));
	}

	/** gydtjg / ydtjg: groups to recommend to the user, those they are not in and not hidden, most members first, from k1, g1 of them (all when no g1) */
	Xml.Reply recommend(Backend.Request r) {
		String uid = r.uid();
		List<Group> out = new ArrayList<>();
		synchronized (store) {
			for (Group g : store.groups) {
				if (!g.members.contains(uid) && !"1".equals(g.swh)) {
					out.add(g);
				}
			}
		}
		out.sort((a, c) -> c.members.size() - a.members.size());
		return page(r, out, out.size(), g -> {
			// v2: the hot groups section
			StringBuilder v = new StringBuilder("<v2>");
			tag(v, "w", g.gid);
			return GroupListOps.found(store, v, g, "2", null, null).append("</v2>").toString();
		});
	}

	/**
	 * gbulkadd: w the gids joined by '#'; the user in uid joins them (a card names the user by number
	 * in <v><mo> instead), or the signed-in user when there is none; did the join request it answers,
	 * whose asker joins when uid and number name no one
	 */
	Xml.Reply bulkAdd(Backend.Request r) {
		String uid = r.get("uid").isEmpty() ? r.uid() : r.get("uid");
		if (store.user(uid) == null && store.byLogin(r.get("mo")) != null) {
			uid = store.byLogin(r.get("mo")).uid;
		}
		Trend notice = store.trend(r.get("did"), r.uid());
		if (store.user(uid) == null && notice != null) {
			uid = notice.uid;
		}
		if (store.user(uid) == null) {
			return Xml.Reply.error("E05", "请先登录");
		}
		synchronized (store) {
			for (String gid : r.get("w").split("#")) {
				Group g = store.group(gid.trim());
				if (g != null && !g.members.contains(uid)) {
					g.members.add(uid);
				}
			}
			store.trends.remove(notice);
		}
		return Xml.Reply.ok();
	}

	/** one timeline item <v>, as GroupSummaryHandler reads it */
	private String item(Post p, String viewer) {
		Group g = store.group(p.gid);
		User u = store.user(p.uid);
		StringBuilder v = PostOps.row(p);
		tag(v, "gn", Xml.enc(g.name));
		tag(v, "uid", p.uid);
		tag(v, "to", Xml.enc(p.text));
		tag(v, "ti", p.time);
		if (u != null) {
			tag(v, "ni", Xml.enc(u.ni));
			if (!u.ns.isEmpty()) {
				tag(v, "uns", u.ns);
			}
		}
		if (!p.picture.isEmpty()) {
			tag(v, "ns", p.picture);
		}
		// cd 0: the viewer wrote it and may delete it; est 1: a multi-group send (its share list is gsgs)
		tag(v, "cd", p.uid.equals(viewer) ? "0" : "1");
		tag(v, "est", p.shared.isEmpty() ? "0" : "1");
		return v.append("</v>").toString();
	}

	static void tag(StringBuilder sb, String tag, String value) {
		sb.append('<').append(tag).append('>').append(value == null ? "" : value).append("</").append(tag).append('>');
	}

	/** where the app asks for the next page after the one from k1, g1 items (otherwise when no g1) of a list of size */
	static int next(Backend.Request r, int size, int otherwise) {
		int start = number(r.get("k1"), 0);
		return Math.max(start, Math.min(size, start + number(r.get("g1"), otherwise)));
	}

	/** Adds the rows of the list from k1, g1 of them (otherwise when no g1), each as row writes it. */
	static <T> Xml.Reply rows(Xml.Reply reply, Backend.Request r, List<T> list, int otherwise, Function<T, String> row) {
		int start = number(r.get("k1"), 0);
		int end = Math.min(list.size(), start + number(r.get("g1"), otherwise));
		for (int n = start; n < end; n++) {
			reply.raw(row.apply(list.get(n)));
		}
		return reply;
	}

	/** the page from k1, g1 rows (otherwise when no g1): k1 where the next starts, l1 how many in all, then the rows */
	static <T> Xml.Reply page(Backend.Request r, List<T> list, int otherwise, Function<T, String> row) {
		return rows(Xml.Reply.ok().add("k1", next(r, list.size(), otherwise)).add("l1", list.size()), r, list, otherwise, row);
	}

	/** a paging number; the app sends "null" or nothing when a caller left it unset */
	static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
