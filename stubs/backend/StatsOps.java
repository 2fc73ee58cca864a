/*
 * Stand-in for the groups service's statistics and install tracking, part of the backend
 * replacement (see Backend): the activation (jh) and usage (tj) reports, and the install ping,
 * a plain GET that Store.pings records.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class StatsOps {
	private final Store store;

	StatsOps(Backend b) {
		store = b.store;
		b.op("jh", this::report);
		b.op("tj", this::report);
		b.route("/install2.uc", this::install);
	}

	/** jh (pcode, qcode, imsi, imei, osver) / tj (t1…t24 counters): taken as sent, envelope only */
	Xml.Reply report(Backend.Request r) {
		return Xml.Reply.ok();
	}

	/** install ping: GET …/install2.uc?pcode=…&imsi=…; a 200 is all the app looks at */
	void install(HttpExchange ex, byte[] body) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		store.pings.add(ex.getRequestURI().getPath() + (query == null ? "" : "?" + query));
		Backend.send(ex, 200, "text/plain", new byte[0]);
	}
}
