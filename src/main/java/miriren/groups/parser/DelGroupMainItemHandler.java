/*
 * Parses the reply for deleting or pinning group content. Each document installs a new data object
 * before the base startDocument runs.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 删除、置顶群组内容的回复（只有结果头）
 */
public class DelGroupMainItemHandler extends BaseHandler {

	public DelGroupMainItemHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		setData(dataCreator.newDelGroupMainItem());
		super.startDocument();
	}
}
