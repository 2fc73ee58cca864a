/*
 * Parses the reply to changing a group's push setting. The result header goes to the base handler
 * and the rp text goes into groupPushInfoData.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 修改群组推送状态：rp
 */
public class GroupPushInfoHandler extends BaseHandler {
	private GroupPushInfoData groupPushInfoData;

	public GroupPushInfoHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		groupPushInfoData = dataCreator.newGroupPushInfoData();
		setData(groupPushInfoData);
		super.startDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (flagName != null && flagName.equals("rp")) {
			// Text under any other flagName is ignored, and a later rp text replaces an earlier
			// one.
			groupPushInfoData.sendInfo_rp = new String(ch, start, length);
		}
	}
}
