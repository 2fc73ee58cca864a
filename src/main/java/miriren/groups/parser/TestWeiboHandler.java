/*
 * Parses in exactly the same way as WeiboHandler and adds no behavior of its own.
 */
package miriren.groups.parser;

import android.content.Context;

/**
 * 绑定新浪微博，回复同WeiboHandler
 */
public class TestWeiboHandler extends WeiboHandler {

	public TestWeiboHandler(Context context) {
		super(context);
	}
}
