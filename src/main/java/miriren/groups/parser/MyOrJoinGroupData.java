package miriren.groups.parser;

import miriren.groups.po.MyOrJoinGroupPOJO;

import java.util.ArrayList;

/**
 * groupItem starts empty and is filled through the handler's reference to it.
 */
public class MyOrJoinGroupData extends BaseData {
	// <to> 群名
	// <zo> 群成员
	// <ns> 群图标
	// <ni> 群主人
	public String Group_sum, Group_location;
	public ArrayList<MyOrJoinGroupPOJO> groupItem = new ArrayList<MyOrJoinGroupPOJO>();

}
