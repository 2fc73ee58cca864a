/*
 * Reads the version check reply into updData, then works out has_upd once the whole document has
 * been parsed.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.util.Base64Coder;
import miriren.groups.util.Tools;

import org.xml.sax.SAXException;

/**
 * 检查升级：url非空即有新版本
 */
public class UpdHandler extends BaseHandler {
	private UpdData updData;

	public UpdHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		updData = dataCreator.newUpdDataInstance();
		setData(updData);
		super.startDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (flagName == null)
			return;
		String value = new String(ch, start, length);
		if (flagName.equals("fce")) {
			updData.fce = value;
		} else if (flagName.equals("url")) {
			// Kept as sent, with no decoding.
			updData.url = value;
		} else if (flagName.equals("des")) {
			// 同登录回复，des为Base64
			updData.des = Base64Coder.decodeString(value);
		} else if (flagName.equals("ver")) {
			// The fce and ver texts are also stored raw.
			updData.ver = value;
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// Decided only after parsing ends, because url may appear anywhere in the reply. If url is
		// absent, updData.url keeps its initial value for the check.
		updData.has_upd = !Tools.isEmpty(updData.url);
	}
}
