/*
 * Parses the Weibo unbinding reply. Each document installs a new data object before the base
 * startDocument runs.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 取消绑定微博的回复（只有结果头）
 */
public class CancelWeiboHandler extends BaseHandler {

	public CancelWeiboHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		setData(dataCreator.newCancelWeiboData());
		super.startDocument();
	}
}
