/*
 * Parses the join-mode change reply: the result header plus the text of f. Each parse starts from
 * a new data object.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * 修改入群方式：f
 */
public class ChangeGroupAuthorityHandler extends BaseHandler {
	private ChangeGroupAuthorityData authorityData;

	public ChangeGroupAuthorityHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		authorityData = dataCreator.newChangeGroupAuthorityData();
		setData(authorityData);
		super.startDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (flagName != null && flagName.equals("f")) {
			// Text under any other flagName is ignored, and a later f text replaces an earlier
			// one.
			authorityData.f = new String(ch, start, length);
		}
	}
}
