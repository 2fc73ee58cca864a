/*
 * Parses the reply to the group switch. The result header goes to the base handler and the f text
 * goes into onOffData.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 群在线开关：f
 */
public class SetGroupOnOffHandler extends BaseHandler {
	private SetGroupOnOffData onOffData;

	public SetGroupOnOffHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		onOffData = dataCreator.newSetGroupOnOffData();
		setData(onOffData);
		super.startDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (flagName != null && flagName.equals("f")) {
			// Text under any other flagName is ignored, and a later f text replaces an earlier
			// one.
			onOffData.f = new String(ch, start, length);
		}
	}
}
