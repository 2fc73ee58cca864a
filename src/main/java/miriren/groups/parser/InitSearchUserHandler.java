/*
 * Parses in exactly the same way as FindFriendHandler and adds no behavior of its own.
 */
package miriren.groups.parser;

import android.content.Context;

/**
 * 按手机号查找用户，回复同FindFriendHandler
 */
public class InitSearchUserHandler extends FindFriendHandler {

	public InitSearchUserHandler(Context ct) {
		super(ct);
	}
}
