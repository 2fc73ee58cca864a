/*
 * Collects past activity themes.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.util.Base64Coder;

import org.xml.sax.SAXException;

/**
 * 历史活动主题：每个<v><to>（Base64）加入themes
 */
public class ThemeHandler extends BaseHandler {
	private ThemeData themeData;

	public ThemeHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		themeData = dataCreator.newThemeDataInstance();
		setData(themeData);
		super.startDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (flagName != null && flagName.equals("to")) {
			// Each chunk reported under to becomes its own entry, in document order. Text under
			// other tags is ignored.
			themeData.themes.add(Base64Coder.decodeString(new String(ch, start, length)));
		}
	}
}
