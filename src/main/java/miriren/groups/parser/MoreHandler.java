/*
 * Parses the settings reply into moreData, keeping the raw text of rp and swh.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 设置页的个人信息：rp（推送开关，"0"为开）与swh（被搜索开关）
 */
public class MoreHandler extends BaseHandler {
	private MoreData moreData;

	public MoreHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		moreData = dataCreator.newMoreData();
		setData(moreData);
		super.startDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (flagName == null)
			return;
		String value = new String(ch, start, length);
		if (flagName.equals("rp")) {
			moreData.sendInfo_rp = value;
		} else if (flagName.equals("swh")) {
			// Text under any tag other than rp and swh is ignored.
			moreData.search_on = value;
		}
	}
}
