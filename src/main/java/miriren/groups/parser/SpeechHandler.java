/*
 * Parses a post-detail XML reply into a SpeechData holding the post's fields, a comment list and a
 * user list. Text is buffered while an element is open and delivered once per element from
 * endElement, which reruns characters with flushing set. That pass routes the text by the current
 * tag and, for shared tags, by the parent tag kept on tagStack. v and v2 elements become Comment
 * objects and v3 elements become UserStateData objects, each added to its list when it closes.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.po.Comment;
import miriren.groups.po.UserStateData;
import miriren.groups.util.Base64Coder;
import miriren.groups.util.Tools;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SpeechHandler extends BaseHandler {

	private SpeechData sd;
	private Stack<String> tagStack;
	private String tagName = null;
	private ArrayList<Comment> cmts;
	private ArrayList<UserStateData> users;
	private Comment c;
	private UserStateData u;
	private boolean isAppend;
	/**
	 * sb collects every delivered tag and value as XML-like text, which is written through log.d
	 * when the document ends.
	 */
	private StringBuilder sb = new StringBuilder();
	private StringBuilder text = new StringBuilder();
	private boolean flushing;

	public SpeechHandler(Context context) {
		super(context);
	}

	public void append() {
		isAppend = true;
	}

	@Override
	public void startDocument() throws SAXException {
		// A new stack is made per document; endDocument sets it to null, so startDocument must run
		// before any element.
		tagStack = new Stack<String>();
		if (!isAppend) {
			sd = dataCreator.newSpeechDataInstance();
		} else {
			try {
				sd = dataCreator.getSpeechData();
			} catch (Exception e) {
				sd = dataCreator.newSpeechDataInstance();
				e.printStackTrace();
			}
			// When appending to an earlier result, these header fields are cleared so a document
			// that omits them leaves them null. The comment and user lists keep their entries.
			sd.ti = null;
			sd.mc = null;
			sd.mc2 = null;
			sd.ni = null;
		}
		setData(sd);
		cmts = sd.cmts;
		users = sd.users;
		super.startDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Normal SAX calls only buffer text; the real work runs when endElement replays the buffer
		// with flushing true.
		if (!flushing) {
			super.characters(ch, start, length);
			text.append(ch, start, length);
			return;
		}
		if (tagName != null) {
			String pTag = null;
			// The element's own name is popped here and pushed back at the end, so the stack is
			// unchanged when endElement pops it.
			tagName = tagStack.pop();
			String data = new String(ch, start, length);
			sb.append("<"+tagName+">"+data+"</"+tagName+">");
			if (tagName.equals("id")) {
				sd.id = data;
			} else if (tagName.equals("w")) {
				sd.w = data;
			} else if (tagName.equals("vl")) {
				pTag = tagStack.pop();
				// Example: for <v><vl>3</vl></v> the stack holds vl over v, so the parent check
				// sends 3 to c.v1. Under any other parent the value goes to sd.vl.
				if (pTag.equals("v") || Tools.stringEquals(pTag, "v2")) {
					c.v1 = data;
				} else {
					sd.vl = data;
				}
				tagStack.push(pTag);
			} else if (tagName.equals("ti") || "tim".equals(tagName)) {
				pTag = tagStack.pop();
				if (pTag.equals("v") || Tools.stringEquals(pTag, "v2")) {
					c.ti = data;
				} else {
					sd.ti = data;
				}
				tagStack.push(pTag);
			} else if (tagName.equals("ns")) {
				pTag = tagStack.pop();
				if (pTag.equals("v") || Tools.stringEquals(pTag, "v2")) {
					c.ns = data;
				} else {
					sd.ns = data;
				}
				tagStack.push(pTag);
			} else if (tagName.equals("nst")) {
				pTag = tagStack.pop();
				if (pTag.equals("v") || Tools.stringEquals(pTag, "v2")) {
					c.nst = data;
				} else {
					sd.nst = data;
				}
				tagStack.push(pTag);
			} else if (tagName.equals("ns2")) {
				sd.ns2 = data;
			} else if (tagName.equals("rc")) {
				sd.rc = data;
			} else if (Tools.stringEquals(tagName, "zd")) {
				sd.zd = data;
			} else if (tagName.equals("at")) {
				sd.at = data;
			} else if (tagName.equals("uid")) {
				pTag = tagStack.pop();
				if (pTag.equals("v") || Tools.stringEquals(pTag, "v2")) {
					c.uid = data;
				} else {
					sd.uid = data;
				}
				tagStack.push(pTag);
			} else if (tagName.equals("cm")) {
				sd.cm = data;
			} else if (tagName.equals("ni")) {
				pTag = tagStack.pop();
				if (pTag.equals("v") || Tools.stringEquals(pTag, "v2")) {
					c.ni = Base64Coder.decodeString(data);
				} else if (pTag.equals("v3")) {
					u.ni = Base64Coder.decodeString(data);
				} else {
					sd.ni = Base64Coder.decodeString(data);
				}
				tagStack.push(pTag);
			} else if (tagName.equals("mc")) {
				sd.mc = Base64Coder.decodeString(data);
			} else if (tagName.equals("mc2")) {
				sd.mc2 = Base64Coder.decodeString(data);
			} else if (tagName.equals("l1")) {
				sd.l1 = data;
			} else if (tagName.equals("k1")) {
				sd.k1 = data;
			} else if (tagName.equals("fo")) {
				sd.fo = data;
			} else if (tagName.equals("i")) {
				sd.i = data;
			} else if (tagName.equals("z")) {
				c.z = Base64Coder.decodeString(data);
			} else if (tagName.equals("ns1")) {
				c.ns1 = data;
			} else if (tagName.equals("nt")) {
				c.nt = data;
			} else if (tagName.equals("w2")) {
				c.w2 = data;
			} else if (tagName.equals("cd")) {
				c.cd = data;
			} else if (tagName.equals("mo")) {
				pTag = tagStack.pop();
				if (pTag.equals("v") || Tools.stringEquals(pTag, "v2")) {
					c.mo = Base64Coder.decodeString(data);
				} else if (pTag.equals("v3")) {
					u.mo = Base64Coder.decodeString(data);
				}
				tagStack.push(pTag);
			} else if (tagName.equals("sm")) {
				String sm = Base64Coder.decodeString(data);
				if (sm != null) {
					// sm is Base64-decoded and then parsed as an integer, so a non-numeric result
					// throws NumberFormatException.
					u.sm = Integer.valueOf(sm);
				}
			}
			tagStack.push(tagName);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagStack.push(localName);
		tagName = localName;
		// Resetting the buffer at each opening tag means a parent element only receives text
		// written after its last child closed.
		text.setLength(0);
		if ("v".equals(localName) || "v2".equals(localName)) {
			c = new Comment();
		} else if (localName.equals("v3")) {
			u = new UserStateData();
		} else if (Tools.stringEquals(localName, "ns")) {
			// The ip attribute of ns always goes to sd.nsip. It also goes to the current comment
			// if one has been created in this handler.
			sd.nsip = attributes.getValue("ip");
			if (c != null) {
				c.nsip = attributes.getValue("ip");
			}
		} else if (Tools.stringEquals(localName, "ns1")) {
			if (c != null) {
				c.ns1ip = attributes.getValue("ip");
			}
		}
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Example: <w>hi</w> buffers "hi". At the closing tag characters runs once with "hi",
		// setting sd.w, and the buffer is emptied first.
		if (text.length() > 0) {
			char[] t = text.toString().toCharArray();
			text.setLength(0);
			flushing = true;
			try {
				characters(t, 0, t.length);
			} finally {
				flushing = false;
			}
		}
		tagName = tagStack.pop();
		if (localName.equals("v") || "v2".equals(localName)) {
			cmts.add(c);
		} else if (localName.equals("v3")) {
			users.add(u);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		log.d(sb.toString());
		tagStack = null;
	}

}
