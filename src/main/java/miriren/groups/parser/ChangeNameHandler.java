/*
 * Parses the nickname change reply. Each document gets a new data object from dataCreator, set
 * before the base handler starts.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 修改昵称的回复（只有结果头）
 */
public class ChangeNameHandler extends BaseHandler {

	public ChangeNameHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		setData(dataCreator.newChangeNameData());
		super.startDocument();
	}
}
