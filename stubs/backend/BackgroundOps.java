/*
 * Stand-in for the groups service's background operations, part of the backend replacement (see
 * Backend): the heartbeat (heb) that tells a user of the message-centre lines (Store.trends) not
 * yet heard of and its end, the push account a phone binds to its user (ctok, tok; Store pushes each
 * new line to it), and the cell and Wi-Fi location lookup, an outside service
 * the app asks where the cells and access points it sees are (POST …/loc/json), answered from the
 * beacons in Store.
 */
package backend;

import backend.Store.Trend;
import backend.Store.User;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackgroundOps {
	private final Store store;

	BackgroundOps(Backend b) {
		store = b.store;
		b.op("heb", this::heb);
		b.op("end", this::end);
		b.signedIn("ctok", this::ctok);
		b.signedIn("tok", this::tok);
		b.route("/loc/json", this::locate);
	}

	/** heb: w the account number; while message-centre lines wait unheard: ty the newest's list (1 trends, 2 notices, 3 letters), z what it says (Base64), w its id (sent back by end), dc how many, gap */
	Xml.Reply heb(Backend.Request r) {
		User u = store.byLogin(r.get("w"));
		if (u == null) {
			return Xml.Reply.error("E05", "请先登录");
		}
		List<Trend> unheard = store.unheard(u.uid);
		if (unheard.isEmpty()) {
			return Xml.Reply.error("E30", "没有新消息");
		}
		Trend newest = unheard.get(unheard.size() - 1);
		return Xml.Reply.ok()
				.add("ty", "postmsg".equals(newest.list) ? 1 : "groupmsg".equals(newest.list) ? 2 : 3)
				.add("z", Xml.enc(store.describe(newest)))
				.add("w", newest.id)
				.add("dc", unheard.size())
				.add("gap", AccountOps.HEARTBEAT_GAP);
	}

	/** end: w a heartbeat id; that line and its user's older ones are heard */
	Xml.Reply end(Backend.Request r) {
		String id = r.get("w");
		synchronized (store) {
			Trend ended = null;
			for (Trend t : store.trends) {
				ended = t.id.equals(id) ? t : ended;
			}
			if (ended == null) {
				return Xml.Reply.error("E31", "该消息不存在");
			}
			for (Trend t : store.unheard(ended.to)) {
				if (Integer.parseInt(t.id) <= Integer.parseInt(id)) {
					store.heard.add(t.id);
				}
			}
		}
		return Xml.Reply.ok();
	}

	/** ctok: the push account bound to the signed-in user, tok and tks in Base64; none until the phone binds one */
	Xml.Reply ctok(Backend.Request r) {
		String[] account = store.pushAccounts.get(r.uid());
		Xml.Reply reply = Xml.Reply.ok();
		if (account != null) {
			reply.add("tok", Xml.enc(account[0])).add("tks", Xml.enc(account[1]));
		}
		return reply;
	}

	/** tok: binds the push account tok / tks (Base64) to the signed-in user; tp the phone's kind */
	Xml.Reply tok(Backend.Request r) {
		String name = r.b64("tok");
		if (name.isEmpty()) {
			return Xml.Reply.error("E32", "推送帐号为空");
		}
		store.pushAccounts.put(r.uid(), new String[] { name, r.b64("tks") });
		return Xml.Reply.ok();
	}

	private static final Pattern OBJECT = Pattern.compile("\\{[^{}]*\\}");

	/**
	 * The location lookup: a JSON body with cell_towers (cell_id, location_area_code,
	 * mobile_country_code, mobile_network_code) and wifi_towers (mac_address); answers
	 * {"location":{"latitude":…,"longitude":…}}, the middle of the known ones, or {} when it knows none.
	 */
	void locate(HttpExchange ex, byte[] body) throws IOException {
		double lat = 0, lng = 0;
		int known = 0;
		Matcher m = OBJECT.matcher(new String(body, StandardCharsets.UTF_8));
		while (m.find()) {
			String o = m.group();
			String key = o.contains("\"cell_id\"")
					? field(o, "mobile_country_code") + ":" + field(o, "mobile_network_code") + ":"
							+ field(o, "location_area_code") + ":" + field(o, "cell_id")
					: field(o, "mac_address").toLowerCase();
			double[] at = store.beacons.get(key);
			if (at != null) {
				lat += at[0];
				lng += at[1];
				known++;
			}
		}
		String json = known == 0 ? "{}"
				: "{\"location\":{\"latitude\":" + lat / known + ",\"longitude\":" + lng / known + "}}";
		Backend.send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	/** a JSON member's value as text, "" when absent */
	private static String field(String object, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(?:\"([^\"]*)\"|([-0-9.]+))").matcher(object);
		return !m.find() ? "" : m.group(1) != null ? m.group(1) : m.group(2);
	}
}
