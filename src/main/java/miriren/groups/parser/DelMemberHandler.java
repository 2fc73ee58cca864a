/*
 * Parses the member deletion reply. Each document gets a new data object, set before the base
 * handler starts.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 删除群成员的回复（只有结果头）
 */
public class DelMemberHandler extends BaseHandler {

	public DelMemberHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		setData(dataCreator.newDelMemberdData());
		super.startDocument();
	}
}
