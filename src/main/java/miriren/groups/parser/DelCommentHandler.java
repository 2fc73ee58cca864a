/*
 * Parses the comment deletion reply. The result header goes to the base handler and the w text
 * goes into a data object created for each document.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 删除评论：w为被删除评论的id
 */
public class DelCommentHandler extends BaseHandler {
	private DelCommentData delCommentData;

	public DelCommentHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		delCommentData = dataCreator.newDelCommentDataInstance();
		setData(delCommentData);
		super.startDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (flagName != null && flagName.equals("w")) {
			// Text under any other flagName is ignored, and a later w text overwrites an earlier
			// one.
			delCommentData.w = new String(ch, start, length);
		}
	}
}
