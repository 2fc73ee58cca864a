/*
 * Stand-in for the groups service's message-centre operations, part of the backend replacement
 * (see Backend): a user's trends (comments on their posts, invitations into groups), notices (join
 * requests) and private letters, answering an invitation, clearing the lists or one line, and the
 * cards of people the message centre opens, on the trends, users and groups in Store.
 */
package backend;

import static backend.GroupOps.number;
import static backend.GroupOps.page;
import static backend.GroupOps.tag;

import backend.Store.Group;
import backend.Store.Post;
import backend.Store.Trend;
import backend.Store.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrendOps {
	/** rows a page when the app's page size can't be read (TrendsXml garbles g1) */
	static final int PAGE = 40;

	private final Store store;

	TrendOps(Backend b) {
		store = b.store;
		b.signedIn("postmsg", this::list);
		b.signedIn("groupmsg", this::list);
		b.signedIn("lstmsg", this::list);
		b.op("accordec", this::accordec);
		b.signedIn("del", r -> clear(r, "postmsg"));
		b.signedIn("delmsg", r -> clear(r, "groupmsg"));
		b.op("delonedym", this::delonedym);
		b.signedIn("dyhe", this::card);
		b.signedIn("azhe", this::card);
		// the card requests that leave CardXml.key unset
		b.signedIn("null", this::card);
	}

	/** postmsg / groupmsg / lstmsg: the signed-in user's lines of that list, newest first, from k1, g1 of them */
	Xml.Reply list(Backend.Request r) {
		String me = r.uid();
		List<String> rows = new ArrayList<>();
		synchronized (store) {
			for (int n = store.trends.size() - 1; n >= 0; n--) {
				Trend t = store.trends.get(n);
				if (t.to.equals(me) && t.list.equals(r.op())) {
					rows.add(row(t));
				}
			}
		}
		return page(r, rows, PAGE, String::toString);
	}

	/**
	 * one line <v> as TrendsHandler and NotifyHandler read it: cuid, ni and ns the one who acted, gw
	 * and gn the group, ew and to the post, z the text shown; a notice has btp (1 once answered) and
	 * rcs the asker's reason
	 */
	private String row(Trend t) {
		User u = store.user(t.uid);
		Group g = store.group(t.gid);
		String ni = u == null ? "" : u.ni;
		StringBuilder v = new StringBuilder("<v>");
		tag(v, "w", t.id);
		tag(v, "ctp", String.valueOf(t.ctp));
		if (!t.gmt.isEmpty()) {
			tag(v, "gmt", t.gmt);
		}
		tag(v, "cuid", t.uid);
		if (!ni.isEmpty()) {
			tag(v, "ni", Xml.enc(ni));
		}
		if (u != null && !u.ns.isEmpty()) {
			tag(v, "ns", u.ns);
		}
		tag(v, "ti", t.time);
		if (g != null) {
			tag(v, "gw", g.gid);
			tag(v, "gn", Xml.enc(g.name));
		}
		Post p = store.post(t.post);
		if (p != null) {
			tag(v, "ew", p.id);
			if (!p.text.isEmpty()) {
				tag(v, "to", Xml.enc(p.text));
			}
		}
		String z = t.text;
		if ("1".equals(t.gmt)) {
			z = "邀请你加入群组";
		} else if ("2".equals(t.gmt)) {
			z = ni + "请求加入你的群组";
		} else if ("5".equals(t.gmt)) {
			z = ni + "申请加入" + (g == null ? "" : g.name);
		}
		if (!z.isEmpty()) {
			tag(v, "z", Xml.enc(z));
		}
		if ("groupmsg".equals(t.list)) {
			// a join request is answered once the asker is in the group or no longer asks
			boolean answered = g != null && (g.members.contains(t.uid) || !g.applicants.containsKey(t.uid));
			tag(v, "btp", answered ? "1" : "0");
			if (!t.text.isEmpty()) {
				tag(v, "rcs", Xml.enc(t.text));
			}
		}
		return v.append("</v>").toString();
	}

	/** accordec: the signed-in user accepts (s 0) or declines (s 1) the invitation did into group w */
	Xml.Reply accordec(Backend.Request r) {
		String me = r.uid();
		synchronized (store) {
			Trend t = store.trend(r.get("did"), me);
			if (t == null || !"1".equals(t.gmt)) {
				return Xml.Reply.error("E29", "该邀请已处理");
			}
			store.trends.remove(t);
			Group g = store.group(t.gid);
			List<String> waiting = store.memberInvites.get(t.gid);
			if (g == null || waiting == null || !waiting.remove(me)) {
				return Xml.Reply.error("E28", "该邀请已失效");
			}
			if ("0".equals(r.get("s")) && !g.members.contains(me)) {
				g.members.add(me);
			}
		}
		return Xml.Reply.ok();
	}

	/** del / delmsg: clears the signed-in user's trends / notices up to mw, the newest the phone holds */
	Xml.Reply clear(Backend.Request r, String list) {
		String me = r.uid();
		long mw = number(r.get("mw"), Integer.MAX_VALUE);
		synchronized (store) {
			store.trends.removeIf(t -> t.to.equals(me) && t.list.equals(list) && number(t.id, 0) <= mw);
		}
		return Xml.Reply.ok();
	}

	/** delonedym: removes line did of the signed-in user's message centre (a join request turned down) */
	Xml.Reply delonedym(Backend.Request r) {
		synchronized (store) {
			Trend t = store.trend(r.get("did"), r.uid());
			if (t == null) {
				return Xml.Reply.error("E29", "该通知已删除");
			}
			store.trends.remove(t);
		}
		return Xml.Reply.ok();
	}

	/**
	 * dyhe / azhe / null: the card of user uid, or of the one numbered mo, or else of the one whose
	 * card the signed-in user was shown last, as CardHandler and CardHandler2 read it (mn is taken
	 * as the user id shown); w a group, named with nmg and nsg.
	 */
	Xml.Reply card(Backend.Request r) {
		User u = store.user(r.get("uid"));
		if (u == null) {
			u = store.byLogin(r.get("mo"));
		}
		if (u == null) {
			u = store.user(store.lastCard.getOrDefault(r.uid(), ""));
		}
		if (u == null) {
			return Xml.Reply.error("E06", "该用户不存在");
		}
		store.lastCard.put(r.uid(), u.uid);
		Xml.Reply reply = Xml.Reply.ok().add("ni", Xml.enc(u.ni)).add("mn", u.mn).add("sex", u.sex)
				// sm 0: a registered user (1 would mean a number to invite by SMS)
				.add("sm", "0").add("cdt", day(u.cdt)).add("ldt", u.ldt.isEmpty() ? null : day(u.ldt));
		if (!u.mo.isEmpty()) {
			reply.add("mo", u.mo);
		}
		if (!u.ns.isEmpty()) {
			reply.add("ns", u.ns);
		}
		if (!u.idn.isEmpty()) {
			reply.add("idn", Xml.enc(u.idn));
		}
		Group g = store.group(r.get("w"));
		if (g != null) {
			reply.add("w", g.gid).add("nmg", Xml.enc(g.name)).add("nsg", g.ns.isEmpty() ? null : g.ns);
		}
		return reply;
	}

	/** a time kept in seconds, as the day it falls on */
	private static String day(String seconds) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(seconds) * 1000));
		} catch (NumberFormatException e) {
			return seconds;
		}
	}
}
