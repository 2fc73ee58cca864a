/*
 * Stand-in for the groups service's event operations, part of the backend replacement (see
 * Backend): starting and editing an event, its detail, joining, refusing and cancelling it, and the
 * starter's past themes, on the posts in Store (an event is a Post of type 1, its invited members
 * those of its group).
 */
package backend;

import static backend.GroupOps.number;
import static backend.GroupOps.tag;

import backend.Store.Group;
import backend.Store.Post;
import backend.Store.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class EventOps {
	private final Store store;

	EventOps(Backend b) {
		store = b.store;
		b.signedIn("dnew", this::dnew);
		b.op("dupd", this::dupd);
		b.op("dexa", this::dexa);
		b.signedIn("ddet", r -> answer(r, null));
		b.signedIn("dacc", r -> answer(r, true));
		b.signedIn("ddec", r -> answer(r, false));
		b.op("dcan", this::dcan);
	}

	/**
	 * dnew: an event in every group of w (ids joined by #): to the theme, as the address, de the
	 * details (Base64), se its start "yyyy-MM-dd HH:mm", jw the place (j longitude, w latitude, its
	 * name as text); gq 1 (several groups) is answered for CommonHandler, 0 with the new event
	 */
	Xml.Reply dnew(Backend.Request r) {
		return PostOps.inEach(store, r, 1, p -> fill(p, r), p -> detail(p, r.uid(), 0, 20));
	}

	/** dupd: the starter's new theme, start, place, address and details of event w, for RegHandler */
	Xml.Reply dupd(Backend.Request r) {
		synchronized (store) {
			Post p = event(r.get("w"));
			if (p == null) {
				return Xml.Reply.error("E29", "该活动已删除");
			}
			if (!p.uid.equals(r.uid())) {
				return Xml.Reply.error("E15", "只有发起人可以修改活动");
			}
			fill(p, r);
		}
		return Xml.Reply.ok();
	}

	/** dexa: the themes of the user's past events, newest first, each once */
	Xml.Reply dexa(Backend.Request r) {
		Set<String> themes = new LinkedHashSet<>();
		for (Post p : store.posts(e -> e.i == 1 && e.uid.equals(r.uid()))) {
			themes.add(p.text);
		}
		StringBuilder v = new StringBuilder();
		for (String t : themes) {
			v.append("<v>");
			tag(v, "to", Xml.enc(t));
			v.append("</v>");
		}
		return Xml.Reply.ok().raw(v.toString());
	}

	/**
	 * ddet (join null), dacc (true), ddec (false): event w with its invited members from k1, g1 of
	 * them, after the signed-in member's answer; an answer to a cancelled or started event is refused
	 */
	Xml.Reply answer(Backend.Request r, Boolean join) {
		String uid = r.uid();
		synchronized (store) {
			Post p = event(r.get("w"));
			Group g = p == null ? null : store.group(p.gid);
			if (g == null) {
				return Xml.Reply.error("E29", "该活动已删除");
			}
			if (!g.members.contains(uid)) {
				return Xml.Reply.error("E07", "你不在该群组中");
			}
			if (join != null) {
				if (p.cancelled) {
					return Xml.Reply.error("E32", "活动已取消");
				}
				if (started(p)) {
					return Xml.Reply.error("E28", "活动已过期");
				}
				p.joined.remove(uid);
				p.refused.remove(uid);
				(join ? p.joined : p.refused).add(uid);
			}
			return detail(p, uid, number(r.get("k1"), 0), number(r.get("g1"), 20));
		}
	}

	/** dcan: the starter cancels event w */
	Xml.Reply dcan(Backend.Request r) {
		synchronized (store) {
			Post p = event(r.get("w"));
			if (p == null || store.group(p.gid) == null) {
				return Xml.Reply.error("E29", "该活动已删除");
			}
			if (!p.uid.equals(r.uid())) {
				return Xml.Reply.error("E15", "只有发起人可以取消活动");
			}
			p.cancelled = true;
			return detail(p, r.uid(), number(r.get("k1"), 0), number(r.get("g1"), 20));
		}
	}

	private void fill(Post p, Backend.Request r) {
		p.text = r.b64("to");
		p.se = r.get("se");
		p.address = r.b64("as");
		p.detail = r.b64("de");
		Xml jw = r.xml.find("jw");
		if (jw != null && jw.attrs.containsKey("j")) {
			p.lng = jw.attrs.get("j");
			p.lat = jw.attrs.getOrDefault("w", "");
			p.place = jw.text.toString().trim();
		}
	}

	/**
	 * The event as ActivityHandler reads it: id its group, w the event, ts the time left, se its
	 * start as the screens show it ("yyyy年MM月dd日 HH:mm"); ic invited, pc joined, nc refused, dc
	 * not answered; ex 0 open, 1 cancelled, 2 started; at 0 for the starter; cf the viewer's answer
	 * (3 none yet, 1 joined, 0 refused, both still changeable); then the invited members as v1 with
	 * their state in sa
	 */
	private Xml.Reply detail(Post p, String viewer, int start, int size) {
		Group g = store.group(p.gid);
		User starter = store.user(p.uid);
		List<String> invited = new ArrayList<>(g.members);
		invited.remove(p.uid);
		int end = Math.min(invited.size(), start + size);
		int answered = 0;
		for (String m : invited) {
			if (p.joined.contains(m) || p.refused.contains(m)) {
				answered++;
			}
		}
		Xml.Reply reply = Xml.Reply.ok()
				.add("id", g.gid)
				.add("w", p.id)
				.add("ts", Xml.enc(timeLeft(p)))
				.add("to", Xml.enc(p.text))
				.add("se", shown(p.se))
				.add("as", Xml.enc(p.address))
				.add("de", Xml.enc(p.detail))
				.add("ic", invited.size())
				.add("pc", p.joined.size())
				.add("nc", p.refused.size())
				.add("dc", invited.size() - answered)
				.add("rc", p.comments.size())
				.add("ex", p.cancelled ? 1 : started(p) ? 2 : 0)
				.add("cf", p.joined.contains(viewer) ? 1 : p.refused.contains(viewer) ? 0 : 3)
				.add("at", viewer.equals(p.uid) ? 0 : 1)
				.add("uid", p.uid)
				.add("ni", Xml.enc(starter == null ? "" : starter.ni))
				.add("zd", 0)
				.add("k1", Math.max(start, end))
				.add("l1", invited.size());
		if (!p.lng.isEmpty()) {
			reply.raw("<jw j=\"" + p.lng + "\" w=\"" + p.lat + "\"/>");
		}
		StringBuilder v = new StringBuilder();
		for (int n = start; n < end; n++) {
			String m = invited.get(n);
			User u = store.user(m);
			v.append("<v1>");
			tag(v, "ni", Xml.enc(u == null ? "" : u.ni));
			if (u != null && !u.mo.isEmpty()) {
				tag(v, "mo", u.mo);
			}
			tag(v, "sa", p.joined.contains(m) ? "已参加" : p.refused.contains(m) ? "已拒绝" : "未回复");
			tag(v, "sm", "0");
			v.append("</v1>");
		}
		return reply.raw(v.toString());
	}

	private Post event(String id) {
		Post p = store.post(id);
		return p != null && p.i == 1 ? p : null;
	}

	/** the start in milliseconds, or 0 when se is not "yyyy-MM-dd HH:mm" */
	private static long startOf(Post p) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(p.se).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	private static boolean started(Post p) {
		return System.currentTimeMillis() > startOf(p);
	}

	/** e.g. "距活动开始还有2天5小时" */
	private static String timeLeft(Post p) {
		long hours = Math.max(0, startOf(p) - System.currentTimeMillis()) / 3600000;
		return "距活动开始还有" + (hours >= 24 ? hours / 24 + "天" : "") + hours % 24 + "小时";
	}

	/** "yyyy-MM-dd HH:mm" as ActivityDetailACT and StartACT read it, "yyyy年MM月dd日 HH:mm" */
	private static String shown(String se) {
		try {
			return new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(se));
		} catch (ParseException e) {
			return se;
		}
	}
}
