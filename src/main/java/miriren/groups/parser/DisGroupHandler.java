/*
 * Parses the group dissolution reply. Each document gets a new data object from dataCreator, set
 * before the base handler starts.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 解散群的回复（只有结果头）
 */
public class DisGroupHandler extends BaseHandler {

	public DisGroupHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		setData(dataCreator.newDisGroupData());
		super.startDocument();
	}
}
