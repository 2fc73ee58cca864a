/*
 * Collects the suggested group names. Each to text is decoded and appended to groupEXAData.list,
 * so the list keeps server order.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.util.Base64Coder;

import org.xml.sax.SAXException;

/**
 * 推荐的群名：每个<v><to>（Base64）加入list
 */
public class GroupNewEAXHandler extends BaseHandler {
	private GroupEXAData groupEXAData;

	public GroupNewEAXHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		groupEXAData = dataCreator.newGroupEXAData();
		setData(groupEXAData);
		super.startDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (flagName != null && flagName.equals("to")) {
			// Every chunk reported under to is appended as its own entry. Other tags are ignored.
			groupEXAData.list.add(Base64Coder.decodeString(new String(ch, start, length)));
		}
	}
}
