/*
 * Parses the feedback reply.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 用户反馈：FeedBackData不是BaseData，结果头解析到一个BaseData后写入ok
 */
public class FeedBackHandler extends BaseHandler {
	private FeedBackData feedBackData;

	public FeedBackHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		feedBackData = dataCreator.newFeedBackData();
		setData(new BaseData());
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// Runs after super.endDocument, so the result header has been read completely before ok is
		// copied from it.
		feedBackData.ok = data.isOk();
	}
}
