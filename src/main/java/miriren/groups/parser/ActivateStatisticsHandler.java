/*
 * Parses the activation-statistics reply into an object that dataCreator creates anew whenever a
 * document starts.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 激活统计的回复（只有结果头）
 */
public class ActivateStatisticsHandler extends BaseHandler {

	public ActivateStatisticsHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		setData(dataCreator.newActivateStatisticsData());
		super.startDocument();
	}
}
