/*
 * Parses the statistics upload reply. Each document gets a new data object, set before the base
 * handler starts.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 统计上传的回复（只有结果头）
 */
public class StatisticsHandler extends BaseHandler {

	public StatisticsHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		setData(dataCreator.newStatisticsData());
		super.startDocument();
	}
}
