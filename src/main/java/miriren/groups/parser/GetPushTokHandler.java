/*
 * Reads the push account returned by the server and stores it when both parts are present.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.util.Base64Coder;
import miriren.groups.util.SettingHelper;
import miriren.groups.util.Tools;

import org.xml.sax.SAXException;

/**
 * 获取绑定的push账户：结果头存入isOK，tok、tks（Base64）为xmpp帐号和密码，有则保存
 */
public class GetPushTokHandler extends BaseHandler {
	/**
	 * Kept because endDocument needs it for SettingHelper.
	 */
	private Context context;
	private String tok;
	private String tks;

	public GetPushTokHandler(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (flagName == null)
			return;
		if (flagName.equals("tok")) {
			// Decoded as soon as it is read. A later tok text replaces an earlier one.
			tok = Base64Coder.decodeString(new String(ch, start, length));
		} else if (flagName.equals("tks")) {
			tks = Base64Coder.decodeString(new String(ch, start, length));
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// If either value is missing or empty, nothing is saved and any stored account stays as it
		// was.
		if (!Tools.isEmpty(tok) && !Tools.isEmpty(tks)) {
			// The account is stored together with the uid that SettingHelper currently holds.
			SettingHelper.savePushAuthName(context, tok, tks, SettingHelper.getUserUid(context));
		}
	}
}
