/*
 * Parses a group-search XML reply into a SearchGroupData. Each v, v1 or v2 element starts a new
 * SearchGroupPOJO whose kind comes from the tag. Text inside it fills that entry, and its closing
 * tag adds it to the data's list. k1, l1, us and py go to the data object itself. startDocument
 * picks a fresh or reused data object depending on append(), and endDocument may cache the result.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.CacheHelper;
import miriren.groups.po.SearchGroupPOJO;
import miriren.groups.util.Base64Coder;
import miriren.groups.util.Tools;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SearchGroupHandler extends BaseHandler {

	private SearchGroupPOJO pojo;
	private List<SearchGroupPOJO> list;
	private SearchGroupData mSearchGroupData;
	private String tagName = null;
	private boolean isAppend = false;
	/**
	 * Starts at 0, so the cache write in endDocument happens unless setRecommend is given a
	 * negative value.
	 */
	private int rec; // 大于等于0时会缓存

	public SearchGroupHandler(Context context) {
		super(context);
	}

	/**
	 * Must be called before parsing starts. The flag is never cleared, so every later document
	 * parsed by this handler also extends the existing data.
	 */
	public void append() {
		this.isAppend = true;
	}

	public void setRecommend(int rec) {
		this.rec = rec;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		String data = new String(ch, start, length);
		// tagName is not cleared at closing tags, so text is routed by the most recently opened
		// element. Text that Tools.isEmpty reports empty is skipped.
		if (tagName == null || Tools.isEmpty(data)) {
			return;
		}
		if (tagName.equals("k1")) {
			// Integer.valueOf throws NumberFormatException for non-numeric text, and it propagates
			// out of the parse.
			mSearchGroupData.k1 = Integer.valueOf(data);
		} else if (tagName.equals("l1")) {
			mSearchGroupData.l1 = Integer.valueOf(data);
		} else if (tagName.equals("us")) {
			mSearchGroupData.us = data;
		} else if (tagName.equals("py")) {
			mSearchGroupData.py = data;
		} else if (tagName.equals("w")) {
			pojo.w = data;
		} else if (tagName.equals("to")) {
			// to, ni, de and cmt are decoded through Base64Coder; the other fields are stored as
			// received.
			pojo.to = Base64Coder.decodeString(data);
		} else if (tagName.equals("cr")) {
			pojo.cr = data;
		} else if (tagName.equals("ni")) {
			pojo.ni = Base64Coder.decodeString(data);
		} else if (tagName.equals("ti")) {
			pojo.ti = data;
		} else if (tagName.equals("zo")) {
			pojo.zo = data;
		} else if (tagName.equals("ns")) {
			pojo.ns = data;
		} else if (tagName.equals("at")) {
			pojo.at = data;
		} else if (tagName.equals("cm")) {
			pojo.cm = data;
		} else if (tagName.equals("sy")) {
			pojo.sy = data;
		} else if (tagName.equals("tl")) {
			pojo.tl = data;
		} else if (Tools.stringEquals(tagName, "rp")) {
			pojo.rp = data;
		} else if (Tools.stringEquals(tagName, "gn")) {
			pojo.gn = data;
		} else if (Tools.stringEquals(tagName, "de")) {
			pojo.de = Base64Coder.decodeString(data);
		} else if (Tools.stringEquals(tagName, "cmt")) {
			pojo.cmt = Base64Coder.decodeString(data);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("v") || Tools.stringEquals(localName, "v1")
				|| Tools.stringEquals(localName, "v2")) {
			list.add(pojo);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		if (rec >= 0) {
			try {
				// Failures while caching are printed and swallowed, so the parsed data stays
				// available through the base class.
				CacheHelper.saveRecommndDataObjCache(mSearchGroupData,
						dataCreator.getLoginDataInstance().uid, rec);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		if (!isAppend) {
			mSearchGroupData = dataCreator.newSearchGroupData();
		} else {
			try {
				mSearchGroupData = dataCreator.getSearchGroupData();
			} catch (Exception e) {
				mSearchGroupData = dataCreator.newSearchGroupData();
				e.printStackTrace();
			}
		}
		// list is the data object's own list, so entries added in endElement land in the returned
		// data. In append mode they follow the earlier entries.
		list = mSearchGroupData.list;
		setData(mSearchGroupData);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tagName = localName;

		if (localName.equals("v") || Tools.stringEquals(localName, "v1")
				|| Tools.stringEquals(localName, "v2")) {
			pojo = new SearchGroupPOJO();
			// Example: <v1> gives v = 1. Any tag reaching this branch that is neither v nor v1
			// must be v2, giving 2.
			pojo.v = Tools.stringEquals(localName, "v") ? 0 : Tools
					.stringEquals(localName, "v1") ? 1 : 2;
		} else if (Tools.stringEquals("w", localName)) {
			pojo.t = attributes.getValue("t");
		}

	}
}
