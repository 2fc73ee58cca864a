/*
 * Parses the password change reply. Each document gets a new data object from dataCreator, set
 * before the base handler starts.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 修改密码的回复（只有结果头）
 */
public class ChangePasswordHandler extends BaseHandler {

	public ChangePasswordHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		setData(dataCreator.newChangePasswordData());
		super.startDocument();
	}
}
