/*
 * Parses the group exit reply. Each document gets a new data object, set before the base handler
 * starts.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 退出群组的回复（只有结果头）
 */
public class ExitGroupHandler extends BaseHandler {

	public ExitGroupHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		setData(dataCreator.newExitGroupData());
		super.startDocument();
	}
}
