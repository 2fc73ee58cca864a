/*
 * Parses the Weibo sync request reply into weiboData. TestWeiboHandler reuses it unchanged.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 请求同步微博：url（授权地址，保持Base64，由界面解码）和oa
 */
public class WeiboHandler extends BaseHandler {
	private WeiboData weiboData;

	public WeiboHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		weiboData = dataCreator.newWeiboData();
		setData(weiboData);
		super.startDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (flagName == null)
			return;
		String value = new String(ch, start, length);
		if (flagName.equals("url")) {
			weiboData.url = value;
		} else if (flagName.equals("oa")) {
			// Integer.valueOf throws NumberFormatException on non-numeric text such as "1a", and
			// that exception leaves characters() and ends the parse.
			weiboData.oa = Integer.valueOf(value);
		}
	}
}
