/*
 * Parses the unread counts into numData.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 各种未读消息数：azn、lmn、agn、pln
 */
public class HeartbeatNumHandler extends BaseHandler {
	private HeartbeatNumData numData;

	public HeartbeatNumHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		numData = dataCreator.newHeartbeatNumData();
		setData(numData);
		super.startDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (flagName == null)
			return;
		// The counts stay strings exactly as sent, so converting them to numbers is left to the
		// reader of numData.
		String value = new String(ch, start, length);
		if (flagName.equals("azn")) {
			// A count that is not in the reply keeps whatever value the HeartbeatNumData instance
			// started with.
			numData.azn = value;
		} else if (flagName.equals("lmn")) {
			numData.lmn = value;
		} else if (flagName.equals("agn")) {
			numData.agn = value;
		} else if (flagName.equals("pln")) {
			numData.pln = value;
		}
	}
}
