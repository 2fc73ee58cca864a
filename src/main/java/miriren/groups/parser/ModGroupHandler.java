/*
 * Parses the group info change reply. Each document installs a new data object before the base
 * startDocument runs.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 修改群信息的回复（只有结果头）
 */
public class ModGroupHandler extends BaseHandler {

	public ModGroupHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		setData(dataCreator.newModGroupData());
		super.startDocument();
	}
}
