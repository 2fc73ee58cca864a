/*
 * Parses the gender change reply. Each document installs a new data object before the base
 * startDocument runs.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 修改性别的回复（只有结果头）
 */
public class ChangeSexHandler extends BaseHandler {

	public ChangeSexHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		setData(dataCreator.newChangeSexData());
		super.startDocument();
	}
}
