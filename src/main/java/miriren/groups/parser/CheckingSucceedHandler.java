/*
 * Parses the phone verification reply. Each document installs a new data object from dataCreator
 * before the base startDocument runs.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 手机验证的回复（只有结果头）
 */
public class CheckingSucceedHandler extends BaseHandler {

	public CheckingSucceedHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		setData(dataCreator.newCheckingSucceedData());
		super.startDocument();
	}
}
