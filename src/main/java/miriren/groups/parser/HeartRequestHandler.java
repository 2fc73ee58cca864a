/*
 * Fills heartData from one heartbeat reply, with each flagName written to a fixed field.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.util.Base64Coder;

import org.xml.sax.SAXException;

/**
 * 心跳：ty、z（提示内容，Base64）、w（心跳id）、dc、gap（间隔分钟，存为hea_gap）
 */
public class HeartRequestHandler extends BaseHandler {
	private HeartRequestData heartData;

	public HeartRequestHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		heartData = dataCreator.newHeartRequestDataInstance();
		setData(heartData);
		super.startDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (flagName == null)
			return;
		// Built once here and shared by every branch below. Text under an unlisted tag is ignored.
		String value = new String(ch, start, length);
		if (flagName.equals("ty")) {
			heartData.ty = value;
		} else if (flagName.equals("z")) {
			// Only z is decoded. The other fields keep the raw text.
			heartData.z = Base64Coder.decodeString(value);
		} else if (flagName.equals("w")) {
			heartData.w = value;
		} else if (flagName.equals("dc")) {
			heartData.dc = value;
		} else if (flagName.equals("gap")) {
			// Stored as the raw text, with no number parsing, so a bad value surfaces only where
			// hea_gap is used.
			heartData.hea_gap = value;
		}
	}
}
