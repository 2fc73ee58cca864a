/*
 * Parses the add-member reply. Each document starts with a new data object from dataCreator, set
 * before the base handler runs.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 添加群成员的回复（只有结果头）
 */
public class AddMemberHandler extends BaseHandler {

	public AddMemberHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		setData(dataCreator.newAddMemberdData());
		super.startDocument();
	}
}
