/*
 * Result holder with a list of WeiboPOJO items; serialVersionUID fixes the serialized form of its
 * data.
 */
package miriren.groups.parser;

import miriren.groups.po.WeiboPOJO;

import java.util.ArrayList;

public class WeiboListData extends BaseData{
	
	private static final long serialVersionUID = 1L;
	public ArrayList<WeiboPOJO> listdata;

}
