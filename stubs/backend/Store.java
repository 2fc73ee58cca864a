/*
 * Stand-in for the groups service's database, part of the backend replacement (see Backend):
 * what the service knows, kept in memory for one run.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class Store {

	public static class User {
		public String uid;
		/** account number, shown and sent in heartbeats */
		public String mn;
		public String em = "";
		public String mo = "";
		public String password;
		public String ni = "";
		public String sex = "0";
		public String bi = "";
		public String idn = "";
		/** avatar picture name, "" for none */
		public String ns = "";
		/** 1 once the phone number is verified */
		public int au;
		public String cdt;
		public String ldt = "";
		/** settings switches as the app sends them: rp push messages ("0" on), us address-book matching ("1" on), swh found by search ("0" on), adf join way */
		public String rp = "0";
		public String us = "0";
		public String swh = "0";
		public String adf = "0";
		/** linked social accounts: site id (1 sina … 8 douban) → account name */
		public final Map<String, String> links = new java.util.LinkedHashMap<>();
	}

	public static class Group {
		public String gid;
		public String name = "";
		public String owner;
		/** member uids, owner first */
		public final List<String> members = new ArrayList<>();
		/** icon picture name, "" for none */
		public String ns = "";
		public String description = "";
		public String announcement = "";
		/** join policy: 0 anyone may join, 1 the owner approves */
		public String sy = "0";
		/** 1 when hidden from search */
		public String swh = "0";
		public String created;
		/** group type: 2 shows the cover carousel on the group home */
		public String t = "0";
		public final List<Cover> covers = new ArrayList<>();
		/** join requests waiting for the owner: uid → reason */
		public final Map<String, String> applicants = new java.util.LinkedHashMap<>();
		/** members who turned the group's pushes off */
		public final List<String> pushOff = new ArrayList<>();
	}

	/** a timeline item: i is the type (1 event, 2 vote, 3 discussion, 4 speech, 5 message) */
	public static class Post {
		public String id;
		public int i;
		public String gid;
		public String uid;
		public String text = "";
		public String time;
		/** picture name, "" for none */
		public String picture = "";
		/** voice recording name (in voices) and its length in seconds, "" for none */
		public String voice = "";
		public String vl = "";
		/** the other groups a multi-group send put this post in (shown as shared, est 1) */
		public final List<String> shared = new ArrayList<>();
		/** the place it was posted from: latitude, longitude and name, "" for none */
		public String lat = "";
		public String lng = "";
		public String place = "";
		/** its comments, oldest first */
		public final List<Comment> comments = new ArrayList<>();
		/** an event's start or a vote's deadline, "yyyy-MM-dd HH:mm" as the app sends it */
		public String se = "";
		/** an event's address and details */
		public String address = "";
		public String detail = "";
		/** the members who joined or refused an event */
		public final List<String> joined = new ArrayList<>();
		public final List<String> refused = new ArrayList<>();
		/** the starter cancelled the event or the vote */
		public boolean cancelled;
		/** a vote's options, the most each member may choose, and the members' ballots */
		public final List<Option> options = new ArrayList<>();
		public int mx = 1;
		public final List<Ballot> ballots = new ArrayList<>();
		/** the linked social sites (ids as in User.links) a discussion was also sent to */
		public final List<String> synced = new ArrayList<>();

		/** the picture, or for a speech (i 4) the recording */
		public String file() {
			return i == 4 ? voice : picture;
		}
	}

	/** an option of a vote */
	public static class Option {
		public String id;
		public String name = "";
	}

	/** one member's choices in a vote (option ids) and when they were made */
	public static class Ballot {
		public String uid;
		public final List<String> options = new ArrayList<>();
		public String time;
	}

	/** a comment on a post: text, a picture (in pictures) or a voice recording (in voices) and its seconds */
	public static class Comment {
		public String id;
		public String uid;
		public String text = "";
		public String time;
		/** the comment it answers, "" for none */
		public String pid = "";
		public String picture = "";
		public String voice = "";
		public String vl = "";
	}

	/** a cover of a group's carousel: caption and picture name */
	public static class Cover {
		public String cid;
		public String caption = "";
		public String picture = "";
	}

	public final List<User> users = new ArrayList<>();
	public final List<Group> groups = new ArrayList<>();
	/** newest last */
	public final List<Post> posts = new ArrayList<>();
	/** verification codes the backend sent, by phone number or e-mail */
	public final Map<String, String> codes = new ConcurrentHashMap<>();
	/** non-XML calls the app made (install ping and the like), path and query */
	public final List<String> pings = java.util.Collections.synchronizedList(new ArrayList<String>());
	/** uploaded pictures by name */
	public final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
	/** uploaded voice recordings by name */
	public final Map<String, byte[]> voices = new ConcurrentHashMap<>();
	/** feedback the feedback service received: the sender's phone and the text */
	public static class Feedback {
		public String phone;
		public String text;
	}

	public final List<Feedback> feedback = java.util.Collections.synchronizedList(new ArrayList<Feedback>());
	/** the newest app version the service offers (the update check), its download address and notes */
	public volatile String appVersion = "1.0";
	public volatile String appUrl = "";
	public volatile String appNotes = "";
	/** OAuth grants waiting for the user's consent in the browser: token → uid and site id */
	public final Map<String, String[]> grants = new ConcurrentHashMap<>();
	/** a row of an uploaded address book: name, number and e-mail as the phone held them */
	public static class BookEntry {
		public String name = "";
		public String mo = "";
		public String em = "";
	}

	/** an account the user follows on Sina Weibo: id, nickname and avatar address (Weibo gives every account one; the app needs it) */
	public static class WeiboFriend {
		public String wbid;
		public String nc = "";
		public String img = "";
	}

	/** each user's last uploaded address book, by uid */
	public final Map<String, List<BookEntry>> addressBooks = new ConcurrentHashMap<>();
	/** each user's Weibo friends, by uid (known once the user linked Sina Weibo) */
	public final Map<String, List<WeiboFriend>> weiboFriends = new ConcurrentHashMap<>();
	/** Weibo friends invited through Weibo: inviting uid → invited wbids */
	public final Map<String, List<String>> weiboInvites = new ConcurrentHashMap<>();
	/** people asked into a group who are not in it yet: gid → uids waiting to agree, or numbers not registered */
	public final Map<String, List<String>> memberInvites = new ConcurrentHashMap<>();
	/** an app the recommended-apps lists offer: name, description, icon (a name in pictures), its file (a name in appFiles), package title and downloads */
	public static class App {
		public String name = "";
		public String description = "";
		public String icon = "";
		public String file;
		public String ps = "";
		public int downloads;
	}

	public final List<App> apps = java.util.Collections.synchronizedList(new ArrayList<App>());
	/** the app files the download addresses name, by file name */
	public final Map<String, byte[]> appFiles = new ConcurrentHashMap<>();
	/** the next ranged request of an app file that reaches this byte breaks off before it, as a dropped connection does; -1 for none */
	public final java.util.concurrent.atomic.AtomicInteger appCutAfter = new java.util.concurrent.atomic.AtomicInteger(-1);
	/** the app file requests, file name and the Range asked (when one was) */
	public final List<String> appRequests = java.util.Collections.synchronizedList(new ArrayList<String>());
	/** a place of the place picker: name, address and where it is (degrees) */
	public static class Place {
		public String id;
		public String name = "";
		public String address = "";
		public double lat;
		public double lng;
	}

	/** the places the service knows, the ones users created among them */
	public final List<Place> places = java.util.Collections.synchronizedList(new ArrayList<Place>());
	/** the message-centre lines (Trend ids) whose heartbeat notice their user looked at (end) */
	public final java.util.Set<String> heard = ConcurrentHashMap.newKeySet();
	/** the push account each user's phone bound (tok): uid → XMPP user name and password */
	public final Map<String, String[]> pushAccounts = new ConcurrentHashMap<>();
	/** the push server new message-centre lines go out through (XMPP user name, notification fields), null while none runs */
	public volatile java.util.function.BiConsumer<String, Map<String, String>> pusher;
	/** cell towers ("mcc:mnc:lac:cid") and Wi-Fi access points (BSSID) the location lookup knows: where they are, latitude and longitude */
	public final Map<String, double[]> beacons = new ConcurrentHashMap<>();

	/** the user's message-centre lines not yet looked at through a heartbeat notice, oldest first */
	public synchronized List<Trend> unheard(String uid) {
		return all(trends, t -> t.to.equals(uid) && !heard.contains(t.id));
	}

	/** what a message-centre line tells its user, as the heartbeat and the push say it */
	public synchronized String describe(Trend t) {
		User u = user(t.uid);
		Group g = group(t.gid);
		String who = u == null ? "" : u.ni;
		String group = g == null ? "" : g.name;
		if ("lstmsg".equals(t.list)) {
			return who + "给你发了私信";
		}
		if ("groupmsg".equals(t.list)) {
			return "5".equals(t.gmt) ? who + "申请加入" + group : who + "请你把他加入群组";
		}
		return "1".equals(t.gmt) ? who + "邀请你加入" + group : who + "评论了你的帖子";
	}

	/** Pushes a new message-centre line to the phone its user bound, unless the user turned pushes off. */
	private void push(Trend t) {
		User u = user(t.to);
		String[] account = pushAccounts.get(t.to);
		java.util.function.BiConsumer<String, Map<String, String>> p = pusher;
		if (p == null || account == null || u == null || !"0".equals(u.rp)) {
			return;
		}
		// type 1 opens the message centre on the trends, any other on the notices; num how many wait there
		String type = "postmsg".equals(t.list) ? "1" : "2";
		int waiting = 0;
		for (Trend w : unheard(t.to)) {
			waiting += type.equals("postmsg".equals(w.list) ? "1" : "2") ? 1 : 0;
		}
		Map<String, String> fields = new java.util.LinkedHashMap<>();
		fields.put("id", t.id);
		fields.put("title", "postmsg".equals(t.list) ? "新动态" : "lstmsg".equals(t.list) ? "新私信" : "新通知");
		fields.put("message", describe(t));
		fields.put("client", "2");
		fields.put("type", type);
		fields.put("num", String.valueOf(waiting));
		p.accept(account[0], fields);
	}

	private int next = 100;

	public synchronized String nextId() {
		return String.valueOf(++next);
	}

	public synchronized User user(String uid) {
		return first(users, u -> u.uid.equals(uid));
	}

	/** the user known by that e-mail, phone number or account number */
	public synchronized User byLogin(String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		return first(users, u -> name.equalsIgnoreCase(u.em) || name.equals(u.mo) || name.equals(u.mn));
	}

	public synchronized Group group(String gid) {
		return first(groups, g -> g.gid.equals(gid));
	}

	/** the post with that id, or null */
	public synchronized Post post(String id) {
		return first(posts, p -> p.id.equals(id));
	}

	/** the posts that match, newest first */
	public synchronized List<Post> posts(Predicate<Post> which) {
		List<Post> out = all(posts, which);
		java.util.Collections.reverse(out);
		return out;
	}

	/** a new post of type i by uid in group gid, posted now */
	public synchronized Post addPost(String gid, String uid, int i) {
		Post p = new Post();
		p.id = nextId();
		p.i = i;
		p.gid = gid;
		p.uid = uid;
		p.time = String.valueOf(System.currentTimeMillis() / 1000);
		posts.add(p);
		return p;
	}

	public synchronized Group addGroup(String name, String ownerUid) {
		Group g = new Group();
		g.gid = nextId();
		g.name = name;
		g.owner = ownerUid;
		g.members.add(ownerUid);
		g.created = String.valueOf(System.currentTimeMillis() / 1000);
		groups.add(g);
		return g;
	}

	public synchronized List<Group> groupsOf(String uid) {
		return all(groups, g -> g.members.contains(uid));
	}

	/** the first item that matches, or null */
	private static <T> T first(List<T> items, Predicate<T> which) {
		for (T t : items) {
			if (which.test(t)) {
				return t;
			}
		}
		return null;
	}

	/** the items that match, in their order */
	private static <T> List<T> all(List<T> items, Predicate<T> which) {
		List<T> out = new ArrayList<>();
		for (T t : items) {
			if (which.test(t)) {
				out.add(t);
			}
		}
		return out;
	}

	public synchronized User addUser(String login, String password, String ni) {
		User u = new User();
		u.uid = nextId();
		u.mn = "8" + u.uid + "0";
		if (login.contains("@")) {
			u.em = login;
		} else {
			u.mo = login;
		}
		u.password = password;
		u.ni = ni;
		u.cdt = String.valueOf(System.currentTimeMillis() / 1000);
		users.add(u);
		return u;
	}

	/**
	 * A line of a user's message centre, kept in the list its key names: postmsg the trends (a
	 * comment on the user's post, ctp the post's type; an invitation into a group, ctp 0 gmt 1),
	 * groupmsg the notices (ctp 0: gmt 2 someone asks to be added to one of the user's groups, gmt 5
	 * someone asks to join the user's group gid), lstmsg the private letters.
	 */
	public static class Trend {
		public String id;
		public String list;
		/** the user it is for, and the user who acted */
		public String to;
		public String uid;
		public int ctp;
		public String gmt = "";
		public String gid = "";
		/** the post commented on */
		public String post = "";
		/** the comment, or the reason the asker gave */
		public String text = "";
		public String time;
	}

	/** oldest first */
	public final List<Trend> trends = new ArrayList<>();
	/** whose card each user was shown last (viewer uid → uid): the person a card request or a join request that names no one means */
	public final Map<String, String> lastCard = new ConcurrentHashMap<>();

	/** Records a line in user to's message centre (see Trend); what users do themselves is not recorded. */
	public synchronized Trend addTrend(String list, String to, String uid, int ctp, String gmt, String gid, String post, String text) {
		if (to == null || to.equals(uid)) {
			return null;
		}
		Trend t = new Trend();
		t.id = nextId();
		t.list = list;
		t.to = to;
		t.uid = uid;
		t.ctp = ctp;
		t.gmt = gmt;
		t.gid = gid;
		t.post = post;
		t.text = text;
		t.time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
		trends.add(t);
		push(t);
		return t;
	}

	/** the line of user to's message centre with that id, or null */
	public synchronized Trend trend(String id, String to) {
		return first(trends, t -> t.id.equals(id) && t.to.equals(to));
	}
}
