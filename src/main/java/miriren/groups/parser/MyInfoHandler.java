/*
 * Parses a profile response with SAX into a fresh MyInfoData for each document, registered via
 * setData at start. startElement records the latest tag name, and characters writes that element's
 * text into the matching field. ni and idn are decoded with Base64Coder, and sh and sex are parsed
 * as integers.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.util.Base64Coder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MyInfoHandler extends BaseHandler {
	/**
	 * Never cleared, so text is matched against whichever element opened last; null until the
	 * first element.
	 */
	private String tagName = null;

	public MyInfoHandler(Context ctx) {
		super(ctx);
	}

	private MyInfoData data;
	private String value;

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (tagName != null) {
			value = new String(ch, start, length);
			if (tagName.equals("uid")) {
				data.uid = value;
			} else if (tagName.equals("ni")) {
				data.ni = Base64Coder.decodeString(value);
			} else if (tagName.equals("mo")) {
				data.mo = value;
			} else if (tagName.equals("au")) {
				data.au = value;
			} else if (tagName.equals("rp")) {
				data.rp = value;
			} else if (tagName.equals("em")) {
				data.em = value;
			} else if (tagName.equals("sh")) {
				// sh and sex use Integer.valueOf, so non-numeric text throws NumberFormatException
				// out of the parse.
				data.sh = Integer.valueOf(value);
			} else if (tagName.equals("ns")) {
				// Text of ns goes to icon_ns, not to a field named ns.
				data.icon_ns = value;
			} else if (tagName.equals("idn")) {
				data.idn = Base64Coder.decodeString(value);
			} else if (tagName.equals("sex")) {
				data.sex = Integer.valueOf(value);
			} else if (tagName.equals("pca")) {
				data.pca = value;
			} else if (tagName.equals("cdt")) {
				data.cdt = value;
			} else if (tagName.equals("ldt")) {
				data.ldt = value;
			} else if (tagName.equals("swh")) {
				data.swh = value;
			} else if (tagName.equals("adf")) {
				data.adf = value;
			} else if (tagName.equals("vm")) {
				data.vm = value;
			} else if (tagName.equals("mn")) {
				data.mn = value;
			}

		}
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tagName = localName;
	}

	public void startDocument() throws SAXException {
		super.startDocument();
		data = dataCreator.newMyInfoData();
		setData(data);
	}

}
