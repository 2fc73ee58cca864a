/*
 * Parses the self-introduction change reply. Each document installs a new data object before the
 * base startDocument runs.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 修改自我介绍的回复（只有结果头）
 */
public class ChangeIDNHandler extends BaseHandler {

	public ChangeIDNHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		setData(dataCreator.newChangeIDNData());
		super.startDocument();
	}
}
