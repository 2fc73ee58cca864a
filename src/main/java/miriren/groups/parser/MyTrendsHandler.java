/*
 * Parses a trends listing with SAX into TrendsData: a fresh one, or after append() the cached one
 * from dataCreator. At document start, list is bound to the data's v list. Each v element opens a
 * TrendsPOJO, and characters adds the text of the latest tag to the matching field. endElement
 * adds the item to the list when v closes and Base64-decodes to, z and ni when those close.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.po.TrendsPOJO;
import miriren.groups.util.Base64Coder;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MyTrendsHandler extends BaseHandler {
	private ArrayList<TrendsPOJO> list;
	private TrendsPOJO pojo;
	private TrendsData trendsData;
	/**
	 * Latest start tag, never cleared; null until the first element.
	 */
	private String tagName = null;

	public MyTrendsHandler(Context ctx) {
		super(ctx);
	}

	public void characters(char ch[], int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (tagName != null) {
			String value = new String(ch, start, length);
			if (tagName.equals("w")) {
				// Most fields append rather than assign because SAX may split one element's text
				// over several characters calls; appending rebuilds the full text before it is
				// decoded at the closing tag.
				if (pojo.w != null)
					pojo.w += value;
				else
					pojo.w = value;
			} else if (tagName.equals("to")) {
				if (pojo.to != null)
					pojo.to += value;
				else
					pojo.to = value;
			} else if (tagName.equals("z")) {
				if (pojo.z != null)
					pojo.z += value;
				else
					pojo.z = value;
			} else if (tagName.equals("ew")) {
				if (pojo.ew != null)
					pojo.ew += value;
				else
					pojo.ew = value;
			} else if (tagName.equals("ctp")) {
				// ctp, ns and ni are assigned, so each call replaces what an earlier chunk stored.
				pojo.ctp = value;
			} else if (tagName.equals("ns")) {
				pojo.ns = value;
			} else if (tagName.equals("ni")) {
				pojo.ni = value;
			} else if (tagName.equals("pid")) {
				if (pojo.pid != null)
					pojo.pid += value;
				else
					pojo.pid = value;
			} else if (tagName.equals("ns1")) {
				if (pojo.ns1 != null)
					pojo.ns1 += value;
				else
					pojo.ns1 = value;
			} else if (tagName.equals("nt")) {
				if (pojo.nt != null)
					pojo.nt += value;
				else
					pojo.nt = value;
			} else if (tagName.equals("v1")) {
				if (pojo.v1 != null)
					pojo.v1 += value;
				else
					pojo.v1 = value;
			} else if (tagName.equals("gn")) {
				if (pojo.gn != null)
					pojo.gn += value;
				else
					pojo.gn = value;
			} else if (tagName.equals("gw")) {
				if (pojo.gw != null)
					pojo.gw += value;
				else
					pojo.gw = value;
			} else if (tagName.equals("gmt")) {
				if (pojo.gmt != null)
					pojo.gmt += value;
				else
					pojo.gmt = value;
			} else if (tagName.equals("cuid")) {
				if (pojo.cuid != null)
					pojo.cuid += value;
				else
					pojo.cuid = value;
			} else if (tagName.equals("ti")) {
				if (pojo.ti != null)
					pojo.ti += value;
				else
					pojo.ti = value;
			}

		}
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("v")) {
			list.add(pojo);
		} else if (localName.equals("to")) {
			pojo.to = Base64Coder.decodeString(pojo.to);
		} else if (localName.equals("z")) {
			pojo.z = Base64Coder.decodeString(pojo.z);
		} else if (localName.equals("ni")) {
			pojo.ni = Base64Coder.decodeString(pojo.ni);
		}
	}

	public void startDocument() throws SAXException {
		super.startDocument();
		if (reuseCached) {
			// If fetching the cached data throws, a fresh object is used and the list starts
			// empty.
			try {
				trendsData = dataCreator.getMyTrendsData();
			} catch (Exception e) {
				trendsData = dataCreator.newMyTrendsData();
				e.printStackTrace();
			}
		} else {
			trendsData = dataCreator.newMyTrendsData();
		}

		setData(trendsData);
		// list aliases trendsData.v, so items added in endElement land in the registered data.
		list = trendsData.v;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tagName = localName;
		if (localName.equals("v")) {
			pojo = new TrendsPOJO();
		}
	}

	/**
	 * Set by append() and not reset here, so later parses by this handler keep reusing cached
	 * data.
	 */
	boolean reuseCached = false;

	public void append() {
		this.reuseCached = true;
	}

}
