/*
 * Parses a registration-info XML reply into one RegInfoData. startElement records the current
 * element name, and characters copies text into the matching field for ten known names. endElement
 * clears the name, so text outside a known element is dropped.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RegInfoHandler extends BaseHandler {

	private String flagName = null;
	private RegInfoData data;

	String value;

	public RegInfoHandler(Context context) {
		super(context);
		// The data object is created once per handler and handed to the base class. Parsing a
		// second document with the same handler therefore writes into the same object.
		data = dataCreator.newRegInfoData();
		setData(data);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		if (flagName != null) {
			value = new String(ch, start, length);
			if (flagName.equals("ns")) {
				data.ns = value;
			} else if (flagName.equals("ni")) {
				data.ni = value;
			} else if (flagName.equals("mo")) {
				data.mo = value;
			} else if (flagName.equals("au")) {
				data.au = value;
			} else if (flagName.equals("rp")) {
				data.rp = value;
			} else if (flagName.equals("idn")) {
				data.idn = value;
			} else if (flagName.equals("sex")) {
				data.sex = value;
			} else if (flagName.equals("pca")) {
				data.pca = value;
			} else if (flagName.equals("adf")) {
				data.adf = value;
			} else if (flagName.equals("swh")) {
				data.swh = value;
			}

		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		flagName = localName;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		flagName = null;
	}

}
