/*
 * Result of a contact-list parse: the parsed records, plus the paging values k1 and l1 and the us
 * string set by the handlers.
 */
package miriren.groups.parser;

import miriren.groups.po.GroupContactsPOJO;

import java.util.ArrayList;

public class GroupContactsData extends BaseData{
	public ArrayList<GroupContactsPOJO> list = new ArrayList<GroupContactsPOJO>();
	public int g1,k1,l1;
	public String us;
}
