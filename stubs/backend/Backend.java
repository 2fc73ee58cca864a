/*
 * Stand-in for the groups service, which can't be had here: the backend replacement that the tests
 * and the run command start in-process. One HTTP server on 127.0.0.1 (any free port); the JVM proxy
 * settings http.proxyHost/http.proxyPort point the app's own http://*.example URLs at it, so it sees
 * absolute URIs and routes POSTs of the XML protocol on the request's <k> (multipart forms carry the
 * XML in the part "xmlref"), other requests on their path. Every reply is computed from the state it
 * keeps in memory (Store) and the request.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {

	/** One XML operation, keyed by its <k>. */
	public interface Op {
		Xml.Reply handle(Request r);
	}

	/** A non-XML route, keyed by path prefix; writes its own answer. */
	public interface Route {
		void handle(HttpExchange ex, byte[] body) throws IOException;
	}

	/** A file part of a multipart form. */
	public static class Part {
		public final String filename;
		public final byte[] data;

		Part(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	public static class Request {
		public final String path;
		public final String host;
		public final Xml xml;
		public final Map<String, Part> files;

		Request(String path, String host, Xml xml, Map<String, Part> files) {
			this.path = path;
			this.host = host;
			this.xml = xml;
			this.files = files;
		}

		public String op() {
			return xml.get("k");
		}

		/** the field's text ("" when absent) */
		public String get(String tag) {
			return xml.get(tag);
		}

		public String b64(String tag) {
			return xml.b64(tag);
		}

		/** the signed-in user the request names in srqh/ui, or null */
		public String uid() {
			Xml h = xml.find("srqh");
			return h == null ? "" : h.get("ui");
		}
	}

	public final Store store = new Store();
	/** every XML request, op first, for tests to look at */
	public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private final Map<String, Op> ops = new HashMap<>();
	private final Map<String, Route> routes = new LinkedHashMap<>();
	private HttpServer server;
	private String oldHost, oldPort;

	public Backend() {
		new AccountOps(this);
		new GroupOps(this);
		new StatsOps(this);
		new UserOps(this);
		new FeedOps(this);
		new PostOps(this);
		new CommentOps(this);
		new SettingsOps(this);
		new ContactOps(this);
		new EventOps(this);
		new VoteOps(this);
		new BackgroundOps(this);
		new GroupAdminOps(this);
		new PlaceOps(this);
		new RecommendOps(this);
		new AppOps(this);
		new GroupListOps(this);
		new TrendOps(this);
	}

	public void op(String k, Op op) {
		ops.put(k, op);
	}

	/** An op for a signed-in user only: anyone srqh/ui does not name as a known user gets E05. */
	public void signedIn(String k, Op op) {
		op(k, r -> store.user(r.uid()) == null ? Xml.Reply.error("E05", "请先登录") : op.handle(r));
	}

	public void route(String pathPrefix, Route route) {
		routes.put(pathPrefix, route);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Starts on a free port of 127.0.0.1 and points the JVM's http proxy at it. */
	public Backend start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		oldHost = System.getProperty("http.proxyHost");
		oldPort = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		return this;
	}

	public void stop() {
		restore("http.proxyHost", oldHost);
		restore("http.proxyPort", oldPort);
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			byte[] body = readAll(ex.getRequestBody());
			String path = ex.getRequestURI().getPath();
			for (Map.Entry<String, Route> e : routes.entrySet()) {
				if (path.startsWith(e.getKey())) {
					e.getValue().handle(ex, body);
					return;
				}
			}
			Map<String, Part> files = new HashMap<>();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			String text;
			if (type != null && type.startsWith("multipart/form-data")) {
				text = multipart(body, type.substring(type.indexOf("boundary=") + 9), files);
			} else {
				text = new String(body, StandardCharsets.UTF_8);
			}
			Request r = new Request(path, ex.getRequestHeaders().getFirst("Host"), Xml.parse(text), files);
			requests.add(r);
			Op op = ops.get(r.op());
			Xml.Reply reply = op == null ? Xml.Reply.error("E99", "unknown k " + r.op()) : op.handle(r);
			send(ex, 200, "text/xml; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Answers with an exact Content-Length, as the app's downloader needs. */
	public static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Splits a multipart body: returns the "xmlref" text and puts the file parts in files by form name. */
	static String multipart(byte[] body, String boundary, Map<String, Part> files) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String xml = "";
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String data = part.substring(head + 4);
			if (data.endsWith("\r\n")) {
				data = data.substring(0, data.length() - 2);
			}
			String name = attr(headers, "name");
			String filename = attr(headers, "filename");
			byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
			if (filename == null) {
				if ("xmlref".equals(name)) {
					xml = new String(bytes, StandardCharsets.UTF_8);
				}
			} else if (bytes.length > 0) {
				files.put(name, new Part(filename, bytes));
			}
		}
		return xml;
	}

	private static String attr(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}
}
