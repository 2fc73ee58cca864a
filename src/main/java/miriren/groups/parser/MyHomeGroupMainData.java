/*
 * Result of the home group parse: the item list, created empty, plus six top-level strings from
 * same-named tags.
 */
package miriren.groups.parser;

import miriren.groups.po.GroupMainPOJO;

import java.util.ArrayList;

public class MyHomeGroupMainData extends BaseData {

	public ArrayList<GroupMainPOJO> groups_list = new ArrayList<GroupMainPOJO>();;
	public String l1;
	public String k1;
	public String md;
	public String cg;
	public String jg;
	public String sf;
}
