/*
 * Stand-in for the groups service's protocol, part of the backend replacement (see Backend):
 * a lenient reader of the app's request XML, which the app builds by string concatenation and
 * does not always escape, and a writer of the compact reply envelope its handlers parse.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Xml {
	public final String name;
	public final Map<String, String> attrs = new LinkedHashMap<>();
	public final List<Xml> children = new ArrayList<>();
	public final StringBuilder text = new StringBuilder();

	Xml(String name) {
		this.name = name;
	}

	/** The first element of that name anywhere below, or null. */
	public Xml find(String tag) {
		for (Xml c : children) {
			if (c.name.equals(tag)) {
				return c;
			}
			Xml f = c.find(tag);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** The text of the first element of that name below, "" when there is none. */
	public String get(String tag) {
		Xml f = find(tag);
		return f == null ? "" : f.text.toString().trim();
	}

	/** The Base64 text of that element, decoded. */
	public String b64(String tag) {
		return unb64(get(tag));
	}

	public List<Xml> all(String tag) {
		List<Xml> out = new ArrayList<>();
		for (Xml c : children) {
			if (c.name.equals(tag)) {
				out.add(c);
			}
			out.addAll(c.all(tag));
		}
		return out;
	}

	/** Parses tags and text; a stray '<' or '&' stays text, unclosed elements close at the end. */
	public static Xml parse(String s) {
		Xml root = new Xml("");
		List<Xml> stack = new ArrayList<>();
		stack.add(root);
		int i = 0;
		while (i < s.length()) {
			int lt = s.indexOf('<', i);
			if (lt < 0) {
				top(stack).text.append(s, i, s.length());
				break;
			}
			top(stack).text.append(s, i, lt);
			int gt = s.indexOf('>', lt);
			if (gt < 0) {
				top(stack).text.append(s, lt, s.length());
				break;
			}
			String tag = s.substring(lt + 1, gt).trim();
			i = gt + 1;
			if (tag.startsWith("?") || tag.startsWith("!")) {
				continue;
			}
			if (tag.startsWith("/")) {
				String n = tag.substring(1).trim();
				for (int k = stack.size() - 1; k > 0; k--) {
					if (stack.get(k).name.equals(n)) {
						while (stack.size() > k) {
							stack.remove(stack.size() - 1);
						}
						break;
					}
				}
				continue;
			}
			boolean empty = tag.endsWith("/");
			if (empty) {
				tag = tag.substring(0, tag.length() - 1).trim();
			}
			String[] parts = tag.split("\\s+", 2);
			if (parts[0].isEmpty() || !Character.isLetter(parts[0].charAt(0))) {
				top(stack).text.append(s, lt, gt + 1);
				continue;
			}
			Xml e = new Xml(parts[0]);
			if (parts.length > 1) {
				// the app quotes attributes with " or ' (a place's <jw j='…' w='…'>)
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("([\\w:]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')").matcher(parts[1]);
				while (m.find()) {
					e.attrs.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
				}
			}
			top(stack).children.add(e);
			if (!empty) {
				stack.add(e);
			}
		}
		return root;
	}

	private static Xml top(List<Xml> stack) {
		return stack.get(stack.size() - 1);
	}

	public static String enc(String plain) {
		return plain == null ? "" : Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
	}

	public static String unb64(String coded) {
		try {
			return new String(Base64.getMimeDecoder().decode(coded), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return coded;
		}
	}

	/** A compact reply: <c><srsh>…</srsh> body </c>, no whitespace between tags. */
	public static class Reply {
		private final StringBuilder body = new StringBuilder();
		private final String s3;
		private final String s4;

		private Reply(String s3, String s4) {
			this.s3 = s3;
			this.s4 = s4;
		}

		public static Reply ok() {
			return new Reply("OK", "");
		}

		/** s3 is the error code the screens look for (e.g. "E04"), s4 the message they show. */
		public static Reply error(String code, String message) {
			return new Reply(code, message);
		}

		public boolean isOk() {
			return "OK".equals(s3);
		}

		/** <tag>text</tag>; a null value is left out. */
		public Reply add(String tag, Object value) {
			if (value != null) {
				body.append('<').append(tag).append('>').append(value).append("</").append(tag).append('>');
			}
			return this;
		}

		/** Raw markup, for nested lists. */
		public Reply raw(String xml) {
			body.append(xml);
			return this;
		}

		@Override
		public String toString() {
			return "<c><srsh><r3>0</r3><s3>" + s3 + "</s3><s4>" + s4 + "</s4></srsh>" + body + "</c>";
		}
	}
}
