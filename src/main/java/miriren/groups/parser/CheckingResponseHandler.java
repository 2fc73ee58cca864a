/*
 * Parses the reply to a verification-code request. Each document gets a new data object, set
 * before the base handler starts.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 请求手机验证码的回复（只有结果头）
 */
public class CheckingResponseHandler extends BaseHandler {

	public CheckingResponseHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		setData(dataCreator.newCheckingResponseData());
		super.startDocument();
	}
}
