/*
 * Result of a close-friend list parse: integers k1, l1 and the entry list.
 */
package miriren.groups.parser;

import miriren.groups.po.SecretPOJO;

import java.util.ArrayList;

public class SecretData extends BaseData {

	public int k1;
	public int l1;
	/**
	 * @see 密友列表对象
	 */
	public ArrayList<SecretPOJO> list = new ArrayList<SecretPOJO>();
}
