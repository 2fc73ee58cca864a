/*
 * Stand-in for the groups service's comment operations, part of the backend replacement (see
 * Backend): a post's detail with a page of its comments, sending a comment with text, a picture or
 * a voice recording, deleting one's own comment, for every kind of post that takes comments (events
 * d*, votes v*, discussions t*, speeches y*), on the posts in Store. Also the static map picture
 * the discussion detail asks an outside map service for.
 */
package backend;

import static backend.GroupOps.number;
import static backend.GroupOps.tag;

import backend.Backend.Part;
import backend.Store.Comment;
import backend.Store.Group;
import backend.Store.Post;
import backend.Store.User;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

public class CommentOps {

	/**
	 * A kind of post that takes comments: its type (Post.i), the key that lists its comments and the
	 * key that sends one. The event, vote and speech screens take k1 as the index of the last
	 * comment sent (they ask for k1 + 1 next); the discussion screen as the offset to ask for next.
	 */
	enum Kind {
		EVENT(1, "dvpo", "dnpo", true), VOTE(2, "vvpo", "vnpo", true), TOPIC(3, "tvpo", "tnpo", false),
		SPEECH(4, "yvpo", "ynpo", true);

		final int type;
		final String list, send;
		final boolean lastIndex;

		Kind(int type, String list, String send, boolean lastIndex) {
			this.type = type;
			this.list = list;
			this.send = send;
			this.lastIndex = lastIndex;
		}
	}

	private final Store store;

	CommentOps(Backend b) {
		store = b.store;
		for (Kind k : Kind.values()) {
			b.signedIn(k.list, r -> list(r, k));
			b.signedIn(k.send, r -> send(r, k));
		}
		b.signedIn("tdet", r -> list(r, Kind.TOPIC));
		b.signedIn("ydet", r -> list(r, Kind.SPEECH));
		b.op("udelpl", this::udelpl);
		b.route("/maps/api/staticmap", this::map);
	}

	/** dvpo / vvpo / tvpo / yvpo (and tdet, ydet): post w of that kind (any kind with tp 4), its comments newest first from k1, g1 of them */
	Xml.Reply list(Backend.Request r, Kind k) {
		synchronized (store) {
			Post p = store.post(r.get("w"));
			for (Kind o : Kind.values()) {
				// tp 4: opened from the message centre, which asks with tvpo whatever the post's kind
				if (p != null && o.type == p.i && "4".equals(r.get("tp"))) {
					k = o;
				}
			}
			if (p == null || p.i != k.type) {
				return Xml.Reply.error("E29", "该内容已删除");
			}
			return page(p, k, number(r.get("k1"), 0), number(r.get("g1"), 10));
		}
	}

	/**
	 * dnpo / vnpo / tnpo / ynpo: a comment on post w by the signed-in member, z its text (Base64),
	 * pid the comment it answers, with a picture part pic or a voice part aio (vl its seconds);
	 * answered with the post and its first g1 comments, the new one first
	 */
	Xml.Reply send(Backend.Request r, Kind k) {
		User u = store.user(r.uid());
		Part pic = r.files.get("pic");
		Part aio = r.files.get("aio");
		String text = r.b64("z");
		if (text.isEmpty() && pic == null && aio == null) {
			return Xml.Reply.error("E10", "评论内容为空");
		}
		synchronized (store) {
			Post p = store.post(r.get("w"));
			if (p == null || p.i != k.type) {
				return Xml.Reply.error("E29", "该内容已删除");
			}
			Group g = store.group(p.gid);
			if (g == null || !g.members.contains(u.uid)) {
				return Xml.Reply.error("E07", "你不在该群组中");
			}
			Comment c = new Comment();
			c.id = store.nextId();
			c.uid = u.uid;
			c.text = text;
			c.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			c.pid = r.get("pid");
			if (pic != null) {
				c.picture = "cp" + c.id;
				store.pictures.put(c.picture, pic.data);
			}
			if (aio != null) {
				c.voice = "cv" + c.id;
				c.vl = r.get("vl");
				store.voices.put(c.voice, aio.data);
			}
			p.comments.add(c);
			store.addTrend("postmsg", p.uid, u.uid, p.i, "", p.gid, p.id, text);
			return page(p, k, 0, number(r.get("g1"), 10));
		}
	}

	/** udelpl: w the signed-in user's own comment, removed with its picture or recording */
	Xml.Reply udelpl(Backend.Request r) {
		String id = r.get("w");
		synchronized (store) {
			for (Post p : store.posts) {
				for (Comment c : p.comments) {
					if (c.id.equals(id)) {
						if (!c.uid.equals(r.uid())) {
							return Xml.Reply.error("E15", "只能删除自己的评论");
						}
						p.comments.remove(c);
						store.pictures.remove(c.picture);
						store.voices.remove(c.voice);
						return Xml.Reply.ok().add("w", id);
					}
				}
			}
		}
		return Xml.Reply.error("E29", "该评论已删除");
	}

	/**
	 * The head of post p (id its group, w the post; ns the picture, or for a speech the recording;
	 * jw the place; fo where it was posted) read by CommentHandler, DiscussHandler and SpeechHandler
	 * alike, then comments start to start + size as <v>: ns the avatar, ns1 with nt 1 a picture or
	 * nt 2 a recording of vl seconds, w2 the comment's id.
	 */
	private Xml.Reply page(Post p, Kind k, int start, int size) {
		Group g = store.group(p.gid);
		User author = store.user(p.uid);
		List<Comment> all = new ArrayList<>(p.comments);
		Collections.reverse(all);
		int end = Math.min(all.size(), start + size);
		StringBuilder head = new StringBuilder();
		tag(head, "id", p.gid);
		tag(head, "w", p.id);
		tag(head, "to", Xml.enc(p.text));
		tag(head, "ti", p.time);
		tag(head, "uid", p.uid);
		tag(head, "ni", Xml.enc(author == null ? "" : author.ni));
		String file = k == Kind.SPEECH ? p.voice : p.picture;
		if (!file.isEmpty()) {
			tag(head, "ns", file);
		}
		if (k == Kind.SPEECH && !p.vl.isEmpty()) {
			tag(head, "vl", p.vl);
		}
		if (!p.lat.isEmpty()) {
			head.append("<jw j=\"").append(p.lng).append("\" w=\"").append(p.lat).append("\">").append(p.place)
					.append("</jw>");
		}
		tag(head, "fo", g == null ? "" : g.name);
		tag(head, "rc", String.valueOf(all.size()));
		tag(head, "k1", String.valueOf(k.lastIndex ? Math.max(0, end - 1) : Math.max(start, end)));
		tag(head, "l1", String.valueOf(all.size()));
		Xml.Reply reply = Xml.Reply.ok().raw(head.toString());
		for (int n = start; n < end; n++) {
			Comment c = all.get(n);
			User u = store.user(c.uid);
			StringBuilder v = new StringBuilder("<v>");
			tag(v, "w2", c.id);
			tag(v, "uid", c.uid);
			tag(v, "ni", Xml.enc(u == null ? "" : u.ni));
			tag(v, "ti", c.time);
			if (u != null && !u.ns.isEmpty()) {
				tag(v, "ns", u.ns);
			}
			if (!c.text.isEmpty()) {
				tag(v, "z", Xml.enc(c.text));
			}
			if (!c.picture.isEmpty()) {
				tag(v, "ns1", c.picture);
				tag(v, "nt", "1");
			} else if (!c.voice.isEmpty()) {
				tag(v, "ns1", c.voice);
				tag(v, "nt", "2");
				if (!c.vl.isEmpty()) {
					tag(v, "vl", c.vl);
				}
			}
			reply.raw(v.append("</v>").toString());
		}
		return reply;
	}

	/**
	 * The static map picture of a place (Hutils.getSelfLocationMap, size=WxH). The real one comes
	 * from an outside map service that can't be reached here: this stand-in answers with a plain
	 * generated picture of that size, a grey ground with a blue dot in the middle.
	 */
	private void map(HttpExchange ex, byte[] body) throws IOException {
		int w = 400, h = 400;
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("size=") && pair.contains("x")) {
				String[] wh = pair.substring(5).split("x");
				w = Math.max(1, Math.min(1024, number(wh[0], 400)));
				h = Math.max(1, Math.min(1024, number(wh[1], 400)));
			}
		}
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xE5E3DF));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.BLUE);
		g.fillOval(w / 2 - 6, h / 2 - 6, 12, 12);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		Backend.send(ex, 200, "image/png", png.toByteArray());
	}
}
