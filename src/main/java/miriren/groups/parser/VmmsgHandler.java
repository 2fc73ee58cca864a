/*
 * Parses the voice message reply. The result header goes to the base handler and the vm text goes
 * into a data object created for each document.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 语音消息地址vm
 */
public class VmmsgHandler extends BaseHandler {
	private VmmsgData vmmsgData;

	public VmmsgHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		vmmsgData = dataCreator.newVmmsgData();
		setData(vmmsgData);
		super.startDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (flagName != null && flagName.equals("vm")) {
			// Text under any other flagName is ignored, and a later vm text overwrites an earlier
			// one.
			vmmsgData.vm = new String(ch, start, length);
		}
	}
}
