/*
 * Relies entirely on BaseHandler and creates no reply object.
 */
package miriren.groups.parser;

import android.content.Context;

/**
 * 只有结果头的回复，存入isOK；解析同BaseHandler
 */
public class IsOKHandler extends BaseHandler {

	public IsOKHandler(Context context) {
		super(context);
	}
}
