/*
 * Stand-in for the push server (an XMPP server with the androidpn notification IQ), an outside
 * server that can't be had here: the tests start it on a free port of 127.0.0.1 and point the
 * app's XMPP host and port settings at it. It speaks what the app's Smack client needs, without
 * TLS: the stream and its features, in-band registration of accounts (jabber:iq:register), SASL
 * PLAIN, resource binding, and
 * <iq type="set"><notification xmlns="androidpn:iq:notification">…</notification></iq>, which
 * send() delivers to an account's bound connection (the backend replacement calls it through
 * Store.pusher). Other requests get an empty result (the roster) or service-unavailable.
 */
package push;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

public class PushServer {
	/** registered accounts: user name → password */
	public final Map<String, String> accounts = new ConcurrentHashMap<>();
	/** the signed-in connection of each account that bound a resource */
	private final Map<String, Connection> online = new ConcurrentHashMap<>();
	private final List<Connection> connections = new CopyOnWriteArrayList<>();
	private final AtomicInteger ids = new AtomicInteger();
	private ServerSocket server;

	public PushServer start() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Connection c = new Connection(server.accept());
					connections.add(c);
					Thread t = new Thread(c::run, "push connection");
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "push server");
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	public String host() {
		return server.getInetAddress().getHostAddress();
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
		for (Connection c : connections) {
			c.write("</stream:stream>");
			c.close();
		}
	}

	/** whether the account is signed in with a bound resource */
	public boolean isOnline(String user) {
		return online.containsKey(user);
	}

	/** Sends a notification IQ with these child elements to the account's connection; false when it is not online. */
	public boolean send(String user, Map<String, String> fields) {
		Connection c = online.get(user);
		if (c == null) {
			return false;
		}
		StringBuilder iq = new StringBuilder("<iq type='set' id='push" + ids.incrementAndGet() + "' from='" + esc(c.domain)
				+ "' to='" + esc(c.jid) + "'><notification xmlns='androidpn:iq:notification'>");
		for (Map.Entry<String, String> f : fields.entrySet()) {
			iq.append('<').append(f.getKey()).append('>').append(esc(f.getValue())).append("</").append(f.getKey()).append('>');
		}
		c.write(iq.append("</notification></iq>").toString());
		return true;
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	/** One client's TCP connection: reads the stream's top-level elements one by one and answers them. */
	private class Connection {
		final Socket socket;
		final Writer out;
		String domain = "";
		String user;
		String jid;

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		synchronized void write(String xml) {
			try {
				out.write(xml);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			if (user != null) {
				online.remove(user, this);
			}
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}

		void run() {
			try (Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)) {
				StringBuilder stanza = new StringBuilder();
				int depth = 0;
				int ch;
				while ((ch = in.read()) != -1) {
					if (ch != '<') {
						if (depth > 1) {
							stanza.append((char) ch);
						}
						continue;
					}
					String tag = readTag(in);
					if (tag.startsWith("<?") || tag.startsWith("<!")) {
						continue;
					}
					if (tag.startsWith("<stream:stream")) {
						// a new stream, also the restart after authentication
						openStream(tag);
						depth = 1;
					} else if (tag.startsWith("</")) {
						// When the client sends </stream:stream>, the loop ends and the socket
						// closes without this side's own closing tag. An XMPP server sends its
						// closing tag back before it closes.
						if (--depth <= 0) {
							break;
						}
						stanza.append(tag);
						if (depth == 1) {
							handle(stanza.toString());
							stanza.setLength(0);
						}
					} else if (tag.endsWith("/>")) {
						stanza.append(tag);
						if (depth == 1) {
							handle(stanza.toString());
							stanza.setLength(0);
						}
					} else {
						stanza.append(tag);
						depth++;
					}
				}
			} catch (Exception e) {
				// the client went away
			} finally {
				close();
			}
		}

		/** the rest of a tag after its '<', quotes respected */
		String readTag(Reader in) throws IOException {
			StringBuilder tag = new StringBuilder("<");
			char quote = 0;
			int ch;
			while ((ch = in.read()) != -1) {
				tag.append((char) ch);
				if (quote != 0) {
					if (ch == quote) {
						quote = 0;
					}
				} else if (ch == '"' || ch == '\'') {
					quote = (char) ch;
				} else if (ch == '>') {
					break;
				}
			}
			return tag.toString();
		}

		void openStream(String tag) {
			java.util.regex.Matcher to = java.util.regex.Pattern.compile("\\sto=['\"]([^'\"]*)['\"]").matcher(tag);
			if (to.find()) {
				domain = to.group(1);
			}
			String features = user == null
					? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
							+ "<register xmlns='http://jabber.org/features/iq-register'/>"
					: "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>";
			write("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
					+ " id='" + UUID.randomUUID() + "' from='" + esc(domain) + "' version='1.0' xml:lang='en'>"
					+ "<stream:features>" + features + "</stream:features>");
		}

		void handle(String xml) throws Exception {
			Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			if (e.getTagName().equals("auth")) {
				auth(e);
			} else if (e.getTagName().equals("iq")) {
				iq(e);
			}
			// presence and messages: nothing to route
		}

		/** SASL PLAIN: [authzid] NUL user NUL password */
		void auth(Element e) {
			String[] parts = new String(Base64.getDecoder().decode(e.getTextContent().trim()), StandardCharsets.UTF_8).split("\0", -1);
			String name = parts.length == 3 ? parts[1] : "";
			// The authzid in the first part is ignored and the session is always that of the
			// authcid. A SASL PLAIN server would instead check that the authcid may act as a
			// non-empty authzid.
			if ("PLAIN".equals(e.getAttribute("mechanism")) && parts.length == 3 && parts[2].equals(accounts.get(name))) {
				user = name;
				write("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
			} else {
				write("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
			}
		}

		/**
		 * Every IQ is answered by this server itself, even one whose 'to' names another account's
		 * full JID; an XMPP server would route that IQ to the addressed client instead.
		 */
		void iq(Element iq) {
			String type = iq.getAttribute("type");
			if (type.equals("result") || type.equals("error")) {
				return;
			}
			Element child = first(iq);
			String ns = child == null ? "" : child.getAttribute("xmlns");
			String head = "<iq id='" + esc(iq.getAttribute("id")) + "'"
					+ (iq.hasAttribute("to") ? " from='" + esc(iq.getAttribute("to")) + "'" : "")
					+ (jid != null ? " to='" + esc(jid) + "'" : "");
			if (ns.equals("jabber:iq:register") && type.equals("get")) {
				write(head + " type='result'><query xmlns='jabber:iq:register'><instructions>用户名和密码</instructions><username/><password/></query></iq>");
			} else if (ns.equals("jabber:iq:register") && type.equals("set")) {
				String name = text(child, "username");
				if (name.isEmpty() || accounts.putIfAbsent(name, text(child, "password")) != null) {
					write(head + " type='error'><error type='cancel'><conflict xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
				} else {
					write(head + " type='result'/>");
				}
			} else if (ns.equals("urn:ietf:params:xml:ns:xmpp-bind") && user != null) {
				String resource = text(child, "resource");
				jid = user + "@" + domain + "/" + (resource.isEmpty() ? UUID.randomUUID().toString().substring(0, 8) : resource);
				// A second bind for the same account closes the earlier connection, even when it
				// asks for a different resource. An XMPP server lets one account keep several
				// resources online at once.
				Connection old = online.put(user, this);
				if (old != null && old != this) {
					old.close();
				}
				write("<iq id='" + esc(iq.getAttribute("id")) + "' type='result'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>"
						+ esc(jid) + "</jid></bind></iq>");
			} else if (ns.equals("jabber:iq:roster") && type.equals("get")) {
				write(head + " type='result'><query xmlns='jabber:iq:roster'/></iq>");
			} else {
				write(head + " type='error'><error type='cancel'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
			}
		}

		Element first(Element parent) {
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					return (Element) n;
				}
			}
			return null;
		}

		String text(Element parent, String tag) {
			org.w3c.dom.NodeList l = parent.getElementsByTagName(tag);
			return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
		}
	}
}
