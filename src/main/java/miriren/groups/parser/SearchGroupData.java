/*
 * Result of a group-search parse: integers k1 and l1, strings py and us, and the group list.
 */
package miriren.groups.parser;

import miriren.groups.po.SearchGroupPOJO;

import java.util.ArrayList;

public class SearchGroupData extends BaseData {

	public int k1;
	public int l1;
	public String py;
	public String us;

	/**
	 * @see 发现搜索群列表对象
	 */
	public ArrayList<SearchGroupPOJO> list = new ArrayList<SearchGroupPOJO>();

	public String x1;
}
