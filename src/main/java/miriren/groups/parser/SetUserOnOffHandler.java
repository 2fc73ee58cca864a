/*
 * Parses the reply to the user switch. The result header goes to the base handler and the rp text
 * goes into onOffData.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 用户在线开关：rp
 */
public class SetUserOnOffHandler extends BaseHandler {
	private SetUserOnOffData onOffData;

	public SetUserOnOffHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		onOffData = dataCreator.newSetUserOnOffData();
		setData(onOffData);
		super.startDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (flagName != null && flagName.equals("rp")) {
			// Text under any other flagName is ignored, and a later rp text replaces an earlier
			// one.
			onOffData.rp = new String(ch, start, length);
		}
	}
}
