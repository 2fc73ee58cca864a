/*
 * Stand-in for the app-recommendation service, part of the backend replacement (see Backend): the
 * recommended-apps list (rmd) from the apps in Store, their icons, and their files, served whole
 * or by HTTP Range with an exact Content-Length, as the app's downloaders need.
 */
package backend;

import backend.Store.App;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppOps {
	/** where the app files are served; the app names a download after the text behind the last '=' */
	static final String FILES = "/rdmapp/file";
	private final Store store;

	AppOps(Backend b) {
		store = b.store;
		b.op("rmd", this::rmd);
		b.route(FILES, (ex, body) -> file(ex));
		b.route("/api/real/pic", (ex, body) -> icon(ex));
	}

	/** rmd: the apps, most downloaded first, from k1, g1 of them (all when no g1) */
	Xml.Reply rmd(Backend.Request r) {
		List<App> apps;
		synchronized (store.apps) {
			apps = new ArrayList<>(store.apps);
		}
		apps.sort((a, c) -> c.downloads - a.downloads);
		return GroupOps.page(r, apps, apps.size(), a -> {
			byte[] data = store.appFiles.get(a.file);
			StringBuilder v = new StringBuilder("<v>");
			GroupOps.tag(v, "w", Xml.enc(a.name));
			GroupOps.tag(v, "w2", Xml.enc(a.description));
			GroupOps.tag(v, "ns", a.icon);
			GroupOps.tag(v, "url", Xml.enc("http://web.service.example" + FILES + "?n=" + a.file));
			GroupOps.tag(v, "ps", a.ps);
			GroupOps.tag(v, "xz", String.valueOf(a.downloads));
			GroupOps.tag(v, "s", size(data == null ? 0 : data.length));
			return v.append("</v>").toString();
		});
	}

	private static String size(int bytes) {
		return bytes >= 1024 * 1024 ? String.format("%.1fM", bytes / 1048576.0) : (bytes + 1023) / 1024 + "K";
	}

	/** GET …?n=name: the icon picture, with its exact length; 404 when there is none */
	private void icon(HttpExchange ex) throws IOException {
		byte[] data = store.pictures.get(query(ex, "n"));
		if (data == null) {
			Backend.send(ex, 404, "text/plain", new byte[0]);
		} else {
			Backend.send(ex, 200, "image/jpeg", data);
		}
	}

	/**
	 * GET …?n=file: the app file whole (200), or the part a Range "bytes=a-b" asks for (206). A
	 * ranged answer that reaches Store.appCutAfter breaks off there, once.
	 */
	private void file(HttpExchange ex) throws IOException {
		String name = query(ex, "n");
		byte[] data = name == null ? null : store.appFiles.get(name);
		if (data == null) {
			Backend.send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		store.appRequests.add(name + (range == null ? "" : " " + range));
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
		if (m == null || !m.matches()) {
			Backend.send(ex, 200, "application/vnd.android.package-archive", data);
			return;
		}
		int from = Integer.parseInt(m.group(1));
		int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
		if (from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			Backend.send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		int cut = store.appCutAfter.get();
		int stop = to + 1;
		if (cut > from && cut <= to && store.appCutAfter.compareAndSet(cut, -1)) {
			stop = cut;
		}
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		ex.sendResponseHeaders(206, to + 1 - from);
		OutputStream out = ex.getResponseBody();
		out.write(data, from, stop - from);
		out.flush();
		if (stop <= to) {
			// the connection drops with the rest unsent
			ex.close();
			return;
		}
		out.close();
	}

	private static String query(HttpExchange ex, String key) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(key + "=")) {
				return java.net.URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
			}
		}
		return null;
	}
}
