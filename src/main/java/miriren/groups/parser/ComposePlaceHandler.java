/*
 * Builds a list of places from the reply. A v start creates the current place, the text and cloc
 * attributes inside it fill that place, and the v end appends it to placeData.listPlace. Because
 * fields go into whichever place is current, the parse depends on every field tag sitting inside a
 * v.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.po.FoursquarePlace;
import miriren.groups.util.Base64Coder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 地点列表（附近、搜索、新建）：每个<v>为一个地点，id、na（名称，Base64）、ad（地址，Base64）、
 * ctp（类别）、<cloc j w/>（经纬度）、n
 */
public class ComposePlaceHandler extends BaseHandler {
	private MFoursquarePlaceData placeData;
	private FoursquarePlace place;

	public ComposePlaceHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		placeData = dataCreator.newLisMap();
		setData(placeData);
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals("v")) {
			// A new object for each v, so values never carry over from the previous place.
			place = new FoursquarePlace();
		} else if (localName.equals("cloc")) {
			// A missing attribute leaves j or w null.
			place.j = attributes.getValue("j");
			place.w = attributes.getValue("w");
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (flagName == null)
			return;
		// Every text chunk is checked against the current flagName. Any tag not listed below is
		// ignored.
		String value = new String(ch, start, length);
		if (flagName.equals("id")) {
			place.id = value;
		} else if (flagName.equals("na")) {
			place.name = Base64Coder.decodeString(value);
		} else if (flagName.equals("ad")) {
			place.address = Base64Coder.decodeString(value);
		} else if (flagName.equals("ctp")) {
			place.category = value;
		} else if (flagName.equals("n")) {
			place.n = value;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("v")) {
			// The place is added only when its v closes, so a v that never closes is not in the
			// list.
			placeData.listPlace.add(place);
		}
	}
}
