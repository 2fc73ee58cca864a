/*
 * Parses a home group listing with SAX into a MyHomeGroupMainData: a fresh one, or after append()
 * the cached one from dataCreator, so new items extend the earlier list. startElement records the
 * tag and opens a GroupMainPOJO on each v. characters writes that tag's text into top-level fields
 * or into the open item, decoding some with Base64Coder. endElement adds the item to the list when
 * v closes. startDocument binds qmList to the data's groups_list before any item is added.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.po.GroupMainPOJO;
import miriren.groups.util.Base64Coder;
import miriren.groups.util.Tools;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MyHomeGroupHandler extends BaseHandler {
	private ArrayList<GroupMainPOJO> qmList;
	private GroupMainPOJO pojo;
	/**
	 * Latest start tag, never cleared, so text is matched against whichever element opened last.
	 */
	private String tagName = null;
	private MyHomeGroupMainData groupMainData;

	public MyHomeGroupHandler(Context ctx) {
		super(ctx);
	}

	/**
	 * Returns the same list object as the data's groups_list, or null before the first
	 * startDocument.
	 */
	public ArrayList<GroupMainPOJO> getList() {
		return qmList;
	}

	public void characters(char ch[], int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		String value = new String(ch, start, length);
		if (tagName != null) {
			// The six top-level tags are written whether or not an item is open; item tags are
			// skipped until the first v.
			if ("k1".equals(tagName)) {
				groupMainData.k1 = value;
			} else if ("l1".equals(tagName)) {
				groupMainData.l1 = value;
			} else if ("md".equals(tagName)) {
				groupMainData.md = value;
			} else if ("cg".equals(tagName)) {
				groupMainData.cg = value;
			} else if ("jg".equals(tagName)) {
				groupMainData.jg = value;
			} else if ("sf".equals(tagName)) {
				groupMainData.sf = value;
			}

			if (pojo != null) {
				if ("w".equals(tagName)) {
					pojo.did = value;
					pojo.w = value;
				} else if ("gn".equals(tagName)) {
					pojo.gn = Base64Coder.decodeString(value);
				} else if ("pn".equals(tagName)) {
					// comment_num is also written by rc, so whichever of pn and rc comes later in
					// an item wins.
					pojo.pn = value;
					pojo.comment_num = value;
				} else if ("w2".equals(tagName)) {
					pojo.w2 = value;
				} else if ("w2n".equals(tagName)) {
					pojo.w2n = value;
				} else if ("i".equals(tagName)) {
					// i, uid, in, pp, zo and at are parsed with Integer.valueOf, so non-numeric
					// text throws NumberFormatException.
					pojo.i = Integer.valueOf(value);
				} else if ("id".equals(tagName)) {
					pojo.id = value;
				} else if ("uid".equals(tagName)) {
					pojo.uid = Integer.valueOf(value);
				} else if ("ni".equals(tagName)) {
					pojo.sponsor = Base64Coder.decodeString(value);
				} else if ("to".equals(tagName)) {
					((GroupMainPOJO) pojo).name = value;
					// name above keeps the raw text until to closes, where endElement decodes it;
					// to itself is decoded here.
					pojo.to = Base64Coder.decodeString(value);
				} else if ("ti".equals(tagName)) {
					pojo.time = value;
					pojo.ti = value;
				} else if ("ns".equals(tagName)) {
					pojo.img = value;
					pojo.ns = value;
				} else if ("uns".equals(tagName)) {
					pojo.uns = value;
				} else if ("rc".equals(tagName)) {
					pojo.comment_num = value;
				} else if ("se".equals(tagName)) {
					pojo.overTime = value;
					pojo.se = value;
				} else if ("in".equals(tagName)) {
					pojo.invite_num = value;
					pojo.in = Integer.valueOf(value);
				} else if ("pp".equals(tagName)) {
					pojo.num = value;
					pojo.pp = Integer.valueOf(value);
				} else if ("as".equals(tagName)) {
					pojo.as = Base64Coder.decodeString(value);
					pojo.activity_place = pojo.as;
				} else if ("ma".equals(tagName)) {
					pojo.vote_max = value;
				} else if ("mi".equals(tagName)) {
					pojo.vote_min = value;
				} else if ("fo".equals(tagName)) {
					pojo.fo = value;
				} else if (Tools.stringEquals("vl", tagName)) {
					// keep only the integer part
					int index = value.indexOf(".");
					// Keeps the text before the first dot only when the dot is not first: 12.5
					// gives 12, .5 stays .5, and 7 stays 7.
					pojo.vl = index > 0 ? value.substring(0, index) : value;
				} else if (Tools.stringEquals("zo", tagName)) {
					pojo.zo = Integer.valueOf(value);
				} else if (Tools.stringEquals("ct", tagName)) {
					pojo.ct = value;
				} else if (Tools.stringEquals("un", tagName)) {
					pojo.un = value;
				} else if (Tools.stringEquals("ev", tagName)) {
					pojo.ev = value;
				} else if (Tools.stringEquals("nm", tagName)) {
					pojo.nm = value;
				} else if (Tools.stringEquals("cm", tagName)) {
					pojo.cm = value;
				} else if (Tools.stringEquals("at", tagName)) {
					pojo.at = Integer.valueOf(value);
				} else if (Tools.stringEquals(tagName, "prn")) {
					pojo.prn = value;
				} else if (Tools.stringEquals(tagName, "z")) {
					pojo.group_info = Base64Coder.decodeString(value);
				} else if (Tools.stringEquals(tagName, "est")) {
					pojo.est = value;
				}
			}
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		if (localName.equals("v")) {
			qmList.add(pojo);
		} else if (localName.equals("as")) {
			pojo.activity_place = Base64Coder.decodeString(pojo.activity_place);
		} else if (!localName.equals("ni")) {
			if (localName.equals("w2n")) {
				pojo.sponsor = Base64Coder.decodeString(pojo.sponsor);
			} else if (localName.equals("to")) {
				((GroupMainPOJO) pojo).name = Base64Coder
						.decodeString(((GroupMainPOJO) pojo).name);
			}
		}
	}

	public void startDocument() throws SAXException {
		super.startDocument();
		// Append mode reuses the cached data so the list keeps its earlier items; if fetching it
		// throws, a fresh object is used instead.
		if (reuseCached) {
			try {
				groupMainData = dataCreator.getMyHomeGroupMainData();
			} catch (Exception e) {
				groupMainData = dataCreator.newMyHomeGroupMainData();
				e.printStackTrace();
			}
		} else {
			groupMainData = dataCreator.newMyHomeGroupMainData();
		}
		qmList = groupMainData.groups_list;
		setData(groupMainData);
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tagName = localName;
		if (localName.equals("v")) {
			pojo = new GroupMainPOJO();
			pojo.pojo_type = 1;
		}
		// Coordinates are taken only when j parses as a double: j="116.3" sets la_lo, jing and
		// wei, while a non-numeric j throws and the item is left unchanged; a jw before any v
		// finds pojo null, and that exception is swallowed as well.
		if ("jw".equals(localName)) {
			String j = attributes.getValue("j");
			if (!Tools.isEmpty(j))
				try {
					// only accept numeric coordinates
					Double.parseDouble(j);
					pojo.la_lo = true;
					pojo.jing = attributes.getValue("j");
					pojo.wei = attributes.getValue("w");
				} catch (Exception e) {

				}
		}
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}

	/**
	 * Set by append() and never reset here, so once set, every later parse by this handler reuses
	 * the cached data.
	 */
	boolean reuseCached = false;

	public void append() {
		this.reuseCached = true;
	}
}
