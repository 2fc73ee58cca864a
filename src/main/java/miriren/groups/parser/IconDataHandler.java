/*
 * Parses the avatar upload reply. The result header goes to the base handler and the ns text goes
 * into a data object created for each document.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 上传头像：ns为新头像名
 */
public class IconDataHandler extends BaseHandler {
	private IconBaseData iconBaseData;

	public IconDataHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		iconBaseData = dataCreator.newIconBaseData();
		setData(iconBaseData);
		super.startDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (flagName != null && flagName.equals("ns")) {
			// Text under any other flagName is ignored, and a later ns text overwrites an earlier
			// one.
			iconBaseData.icon_name = new String(ch, start, length);
		}
	}
}
