/*
 * Stand-in for the groups service's group-home operations, part of the backend replacement (see
 * Backend): a group's feed, posting discussions and voice posts into it, asking to join it, and
 * the picture and voice downloads the feed refers to, on the groups and posts in Store.
 */
package backend;

import static backend.GroupOps.next;
import static backend.GroupOps.rows;
import static backend.GroupOps.tag;

import backend.Backend.Part;
import backend.Store.Cover;
import backend.Store.Group;
import backend.Store.Post;
import backend.Store.User;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

public class PostOps {
	private final Store store;

	PostOps(Backend b) {
		store = b.store;
		b.signedIn("ghom", this::ghom);
		b.signedIn("tnew", this::tnew);
		b.signedIn("ynew", this::ynew);
		b.signedIn("reqgroup", this::reqgroup);
		b.route("/quan/real/pic", (ex, body) -> download(ex, store.pictures, "image/jpeg", GroupAdminOps.picture(store, body)));
		b.route("/quan/real/vio", (ex, body) -> download(ex, store.voices, "audio/amr", null));
	}

	/** ghom: the group's header (at 0 owner, 1 member, 2 not in it) and its posts, newest first, from k1, g1 of them */
	Xml.Reply ghom(Backend.Request r) {
		String uid = r.uid();
		Group g = store.group(r.get("w"));
		if (g == null) {
			return Xml.Reply.error("E29", "该群组不存在");
		}
		List<Post> feed = store.posts(p -> p.gid.equals(g.gid) || p.shared.contains(g.gid));
		int at = uid.equals(g.owner) ? 0 : g.members.contains(uid) ? 1 : 2;
		StringBuilder head = new StringBuilder();
		tag(head, "k1", String.valueOf(next(r, feed.size(), 10)));
		tag(head, "l1", String.valueOf(feed.size()));
		GroupListOps.w(head, g);
		tag(head, "to", Xml.enc(g.name));
		tag(head, "at", String.valueOf(at));
		tag(head, "zo", String.valueOf(g.members.size()));
		tag(head, "rp", g.pushOff.contains(uid) ? "1" : "0");
		tag(head, "sy", g.sy);
		tag(head, "gn", g.gid);
		for (Cover c : g.covers) {
			head.append("<cov>");
			tag(head, "cid", c.cid);
			tag(head, "cnc", Xml.enc(c.caption));
			tag(head, "cns", c.picture);
			head.append("</cov>");
		}
		tag(head, "gzd", "0");
		return rows(Xml.Reply.ok().raw(head.toString()), r, feed, 10, p -> item(p, uid, g));
	}

	/** a post's row, left open: <v>, i its type, id, w its group */
	static StringBuilder row(Post p) {
		StringBuilder v = new StringBuilder("<v>");
		tag(v, "i", String.valueOf(p.i));
		tag(v, "id", p.id);
		tag(v, "w", p.gid);
		return v;
	}

	/** one post <v> as GroupMainHandler reads it: ns the picture or voice, ns2 the avatar, cd 0 when the user may delete it */
	private String item(Post p, String uid, Group g) {
		User u = store.user(p.uid);
		StringBuilder v = row(p);
		tag(v, "uid", p.uid);
		tag(v, "ni", Xml.enc(u == null ? "" : u.ni));
		if (!p.text.isEmpty()) {
			tag(v, "to", Xml.enc(p.text));
		}
		tag(v, "ti", p.time);
		if (!p.file().isEmpty()) {
			tag(v, "ns", p.file());
		}
		if (u != null && !u.ns.isEmpty()) {
			tag(v, "ns2", u.ns);
		}
		if (!p.vl.isEmpty()) {
			tag(v, "vl", p.vl);
		}
		tag(v, "cd", uid.equals(p.uid) || uid.equals(g.owner) ? "0" : "1");
		return v.append("</v>").toString();
	}

	/** the signed-in member's new post of type i in the group, or null when the user is not in it */
	private Post post(Backend.Request r, String gid, int i) {
		synchronized (store) {
			Group g = store.group(gid);
			if (g == null || !g.members.contains(r.uid())) {
				return null;
			}
			return store.addPost(gid, r.uid(), i);
		}
	}

	/**
	 * A post of type i by the signed-in member in every group of w (ids joined by #), each filled in
	 * by fill; gq 1 (several groups) is answered for CommonHandler, 0 with the last one as answer
	 * gives it.
	 */
	static Xml.Reply inEach(Store store, Backend.Request r, int i, Consumer<Post> fill, Function<Post, Xml.Reply> answer) {
		String uid = r.uid();
		Post last = null;
		synchronized (store) {
			for (String gid : r.get("w").split("#")) {
				Group g = store.group(gid.trim());
				if (g == null || !g.members.contains(uid)) {
					return Xml.Reply.error("E07", "你不在该群组中");
				}
				last = store.addPost(g.gid, uid, i);
				fill.accept(last);
			}
			if ("1".equals(r.get("gq"))) {
				return Xml.Reply.ok();
			}
			return answer.apply(last);
		}
	}

	/** the groups of w (ids joined by # or ,), or null when the signed-in user is not in each of them */
	private List<String> groups(Backend.Request r) {
		List<String> out = new ArrayList<>();
		synchronized (store) {
			for (String gid : r.get("w").split("[#,]")) {
				Group g = store.group(gid.trim());
				if (g == null || !g.members.contains(r.uid())) {
					return null;
				}
				out.add(g.gid);
			}
		}
		return out;
	}

	/**
	 * tnew: a discussion, to (Base64) with an optional picture part pic and place <jw j w>name</jw>,
	 * posted in the first group of w (ids joined by # or ,) and shared to the others, and sent on to
	 * the linked sites of <wbs><wb>; gq 1 (several groups) is answered for CommonHandler, 0 with the
	 * new discussion for DiscussHandler.
	 */
	Xml.Reply tnew(Backend.Request r) {
		List<String> gids = groups(r);
		if (gids == null) {
			return Xml.Reply.error("E07", "你不在该群组中");
		}
		Part pic = r.files.get("pic");
		Post p = post(r, gids.get(0), 3);
		p.shared.addAll(gids.subList(1, gids.size()));
		p.text = r.b64("to");
		Xml jw = r.xml.find("jw");
		if (jw != null) {
			p.lng = jw.attrs.getOrDefault("j", "");
			p.lat = jw.attrs.getOrDefault("w", "");
			p.place = jw.text.toString().trim();
		}
		if (pic != null) {
			p.picture = "t" + p.id;
			store.pictures.put(p.picture, pic.data);
		}
		User u = store.user(r.uid());
		for (Xml wb : r.xml.all("wb")) {
			String site = wb.text.toString().trim();
			if (u.links.containsKey(site) && !p.synced.contains(site)) {
				p.synced.add(site);
			}
		}
		if ("1".equals(r.get("gq"))) {
			return Xml.Reply.ok();
		}
		return Xml.Reply.ok()
				.add("id", p.id)
				.add("w", p.gid)
				.add("to", Xml.enc(p.text))
				.add("ti", p.time)
				.add("uid", u.uid)
				.add("ni", Xml.enc(u.ni))
				.add("ns", p.picture);
	}

	/** ynew: a voice post in the first group of w (ids joined by # or ,), shared to the others, the recording in the file part aio, vl its length in seconds */
	Xml.Reply ynew(Backend.Request r) {
		User u = store.user(r.uid());
		Part aio = r.files.get("aio");
		if (aio == null) {
			return Xml.Reply.error("E08", "没有收到语音");
		}
		List<String> gids = groups(r);
		if (gids == null) {
			return Xml.Reply.error("E07", "你不在该群组中");
		}
		Post p = post(r, gids.get(0), 4);
		p.shared.addAll(gids.subList(1, gids.size()));
		p.voice = "y" + p.id;
		p.vl = r.get("vl");
		store.voices.put(p.voice, aio.data);
		return Xml.Reply.ok()
				.add("id", p.id)
				.add("w", p.gid)
				.add("vl", p.vl)
				.add("ti", p.time)
				.add("ns", p.voice)
				.add("uid", u.uid)
				.add("ni", Xml.enc(u.ni));
	}

	/** reqgroup: ask to join group id (uid the asker), ly the reason in Base64; the owner decides later, in the notices */
	Xml.Reply reqgroup(Backend.Request r) {
		synchronized (store) {
			if (r.get("id").isEmpty()) {
				// no group named: the asker wants the one whose card they were shown last to add them to a group of theirs
				boolean sent = store.addTrend("groupmsg", store.lastCard.get(r.uid()), r.uid(), 0, "2", "", "", r.b64("ly")) != null;
				return sent ? Xml.Reply.ok() : Xml.Reply.error("E06", "该用户不存在");
			}
			Group g = store.group(r.get("id"));
			if (g == null) {
				return Xml.Reply.error("E29", "该群组不存在");
			}
			if (g.members.contains(r.get("uid"))) {
				return Xml.Reply.error("E09", "你已在该群组中");
			}
			g.applicants.put(r.get("uid"), r.b64("ly"));
			store.addTrend("groupmsg", g.owner, r.get("uid"), 0, "5", g.gid, "", r.b64("ly"));
		}
		return Xml.Reply.ok();
	}

	/** GET …?n=name (or a POST asking for the file asked): the stored file, with its exact length; 404 when there is none */
	private static void download(HttpExchange ex, java.util.Map<String, byte[]> files, String type, String asked) throws IOException {
		String name = asked;
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("n=")) {
				name = java.net.URLDecoder.decode(pair.substring(2), "UTF-8");
			}
		}
		byte[] data = name == null ? null : files.get(name);
		if (data == null) {
			Backend.send(ex, 404, "text/plain", new byte[0]);
		} else {
			Backend.send(ex, 200, type, data);
		}
	}
}
