/*
 * Each document gets a new registration data object from dataCreator, set before the base handler
 * starts.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 注册、验证码、找回密码等只有结果头的回复，存入regData
 */
public class RegHandler extends BaseHandler {

	public RegHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		setData(dataCreator.newRegDataInstance());
		super.startDocument();
	}
}
