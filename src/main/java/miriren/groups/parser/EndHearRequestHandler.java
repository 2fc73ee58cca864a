/*
 * Parses the reply to ending the heartbeat. Each document installs a new data object before the
 * base startDocument runs.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 退出心跳的回复（只有结果头）
 */
public class EndHearRequestHandler extends BaseHandler {

	public EndHearRequestHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		setData(dataCreator.newEndHearRequestData());
		super.startDocument();
	}
}
