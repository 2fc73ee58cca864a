/*
 * Parses the contact-sync switch reply. The result header goes to the base handler and the us text
 * goes into contactsData.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 通讯录同步开关：us
 */
public class CtrUplContactsHandler extends BaseHandler {
	private CtrUplContactsData contactsData;

	public CtrUplContactsHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		contactsData = dataCreator.newCtrUplContactsData();
		setData(contactsData);
		super.startDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (flagName != null && flagName.equals("us")) {
			// Text under any other flagName is ignored, and a later us text overwrites an earlier
			// one.
			contactsData.us = new String(ch, start, length);
		}
	}
}
