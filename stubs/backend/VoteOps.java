/*
 * Stand-in for the groups service's vote operations, part of the backend replacement (see
 * Backend): starting a vote (with its picture), its detail, casting a member's choices, cancelling
 * it, adding options and the list of who chose what, on the posts in Store (a vote is a Post of
 * type 2 with its options and the members' ballots).
 */
package backend;

import static backend.GroupOps.number;
import static backend.GroupOps.page;
import static backend.GroupOps.tag;

import backend.Backend.Part;
import backend.Store.Ballot;
import backend.Store.Group;
import backend.Store.Option;
import backend.Store.Post;
import backend.Store.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

public class VoteOps {
	private final Store store;

	VoteOps(Backend b) {
		store = b.store;
		b.signedIn("vnew", this::vnew);
		b.signedIn("vupd", r -> starters(r, true));
		b.signedIn("vedt", r -> starters(r, false));
		b.signedIn("vdet", this::vdet);
		b.signedIn("vpvt", this::vpvt);
		b.signedIn("vcan", this::vcan);
		b.signedIn("vres", this::vres);
	}

	/**
	 * vnew: a vote in every group of w (ids joined by #): to the theme (Base64), se the deadline
	 * "yyyy-MM-dd HH:mm", mx the most choices a member may make, each <v><na> an option (Base64),
	 * an optional picture part pic; gq 1 (several groups) is answered for CommonHandler, 0 with the
	 * new vote
	 */
	Xml.Reply vnew(Backend.Request r) {
		Part pic = r.files.get("pic");
		return PostOps.inEach(store, r, 2, p -> {
			p.text = r.b64("to");
			p.se = r.get("se");
			p.mx = Math.max(1, number(r.get("mx"), 1));
			addOptions(p, r);
			if (pic != null) {
				p.picture = "v" + p.id;
				store.pictures.put(p.picture, pic.data);
			}
		}, p -> detail(p, r.uid()));
	}

	/** vdet: vote w as the signed-in member sees it */
	Xml.Reply vdet(Backend.Request r) {
		return seen(r, p -> detail(p, r.uid()));
	}

	/**
	 * vedt (asks to add options) and vupd (adds the options <v><na> to vote w): the starter's only,
	 * while the vote is open
	 */
	Xml.Reply starters(Backend.Request r, boolean add) {
		return seen(r, p -> {
			if (!p.uid.equals(r.uid())) {
				return Xml.Reply.error("E15", "只有发起人可以添加选项");
			}
			if (add) {
				Xml.Reply closed = closed(p);
				if (closed != null) {
					return closed;
				}
				addOptions(p, r);
			}
			return detail(p, r.uid());
		});
	}

	/** vpvt: the signed-in member's choices in vote w, each <v><w> an option, at most mx of them */
	Xml.Reply vpvt(Backend.Request r) {
		return seen(r, p -> {
			Xml.Reply closed = closed(p);
			if (closed != null) {
				return closed;
			}
			Ballot b = new Ballot();
			b.uid = r.uid();
			b.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			for (Xml v : r.xml.all("v")) {
				if (option(p, v.get("w")) != null && !b.options.contains(v.get("w"))) {
					b.options.add(v.get("w"));
				}
			}
			if (b.options.isEmpty()) {
				return Xml.Reply.error("E17", "请至少选择一项");
			}
			if (b.options.size() > p.mx) {
				return Xml.Reply.error("E17", "最多选" + p.mx + "项");
			}
			p.ballots.removeIf(old -> old.uid.equals(b.uid));
			p.ballots.add(b);
			return detail(p, r.uid());
		});
	}

	/** vcan: the starter cancels vote w */
	Xml.Reply vcan(Backend.Request r) {
		return seen(r, p -> {
			if (!p.uid.equals(r.uid())) {
				return Xml.Reply.error("E15", "只有发起人可以取消投票");
			}
			p.cancelled = true;
			return detail(p, r.uid());
		});
	}

	/** vres: who chose what in vote w, in the order they voted, from k1, g1 of them, as VoteResHandler reads it */
	Xml.Reply vres(Backend.Request r) {
		return seen(r, p -> page(r, p.ballots, 10, b -> {
			User u = store.user(b.uid);
			List<String> names = new ArrayList<>();
			for (String id : b.options) {
				names.add(option(p, id).name);
			}
			StringBuilder v = new StringBuilder("<v>");
			tag(v, "w2", b.uid);
			// the results list colours what lies between "选项" and "投"
			tag(v, "rs", Xml.enc("为选项" + String.join("、", names) + "投了票"));
			tag(v, "ti", b.time);
			tag(v, "ni", Xml.enc(u == null ? "" : u.ni));
			if (u != null && !u.mo.isEmpty()) {
				tag(v, "mo", u.mo);
			}
			return v.append("</v>").toString();
		}));
	}

	private void addOptions(Post p, Backend.Request r) {
		for (Xml v : r.xml.all("v")) {
			Option o = new Option();
			o.id = store.nextId();
			o.name = Xml.unb64(v.get("na"));
			p.options.add(o);
		}
	}

	/** what then answers on vote w when the signed-in member may see it, else the error */
	private Xml.Reply seen(Backend.Request r, Function<Post, Xml.Reply> then) {
		synchronized (store) {
			Post p = vote(r);
			Group g = p == null ? null : store.group(p.gid);
			if (g == null) {
				return Xml.Reply.error("E29", "该投票已删除");
			}
			if (!g.members.contains(r.uid())) {
				return Xml.Reply.error("E07", "你不在该群组中");
			}
			return then.apply(p);
		}
	}

	/** null while vote p is open, else the error */
	private static Xml.Reply closed(Post p) {
		if (p.cancelled) {
			return Xml.Reply.error("E16", "投票已取消");
		}
		if (overdue(p)) {
			return Xml.Reply.error("E28", "投票已过期");
		}
		return null;
	}

	/**
	 * The vote as VoteHandler reads it: id its group, w the vote, to the theme, cr when it started,
	 * se the deadline, ex 0 open, 1 cancelled, 2 overdue; cf 1 once the viewer voted; at 0 for the
	 * starter; zo how many voted; ns its picture; each option as v1 with its count in pc
	 */
	private Xml.Reply detail(Post p, String viewer) {
		User starter = store.user(p.uid);
		boolean voted = false;
		for (Ballot b : p.ballots) {
			voted |= b.uid.equals(viewer);
		}
		Xml.Reply reply = Xml.Reply.ok()
				.add("id", p.gid)
				.add("w", p.id)
				.add("to", Xml.enc(p.text))
				.add("cr", begun(p))
				.add("se", p.se)
				.add("mx", p.mx)
				.add("ex", p.cancelled ? 1 : overdue(p) ? 2 : 0)
				.add("cf", voted ? 1 : 0)
				.add("at", viewer.equals(p.uid) ? 0 : 1)
				.add("zo", p.ballots.size())
				.add("uid", p.uid)
				.add("ni", Xml.enc(starter == null ? "" : starter.ni))
				.add("rc", p.comments.size())
				.add("zd", 0);
		if (!p.picture.isEmpty()) {
			reply.add("ns", p.picture);
		}
		StringBuilder v = new StringBuilder();
		for (Option o : p.options) {
			int count = 0;
			for (Ballot b : p.ballots) {
				count += b.options.contains(o.id) ? 1 : 0;
			}
			v.append("<v1>");
			tag(v, "w", o.id);
			tag(v, "na", Xml.enc(o.name));
			tag(v, "pc", String.valueOf(count));
			v.append("</v1>");
		}
		return reply.raw(v.toString());
	}

	private Post vote(Backend.Request r) {
		Post p = store.post(r.get("w"));
		return p != null && p.i == 2 ? p : null;
	}

	private static Option option(Post p, String id) {
		for (Option o : p.options) {
			if (o.id.equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** when the vote started, "yyyy-MM-dd HH:mm" (a time kept in other words is given as it is) */
	private static String begun(Post p) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(p.time) * 1000));
		} catch (NumberFormatException e) {
			return p.time;
		}
	}

	private static boolean overdue(Post p) {
		try {
			return System.currentTimeMillis() > new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(p.se).getTime();
		} catch (ParseException e) {
			return false;
		}
	}
}
