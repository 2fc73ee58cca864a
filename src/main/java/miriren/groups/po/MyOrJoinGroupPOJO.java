/*
 * Plain record of group strings, with a debug toString and no other behavior.
 */
package miriren.groups.po;

/**
 * 我的群组 POJO
 *
 */
public class MyOrJoinGroupPOJO {
	public String Group_id;//群组流水号
	public String Group_name;//群组名称
	public String Group_member;//群组成员数
	public String Group_icon;//群组头像
	public String Group_rc;//群组首页最后一个网友的id
	public String group_creater;
	public String ing;
	public String t;
	public String sy;
	public String swh;
	public String at;
	public String uid;
	public String tixing;
	/**
	 * Leaves uid and at out of the returned string; fields left unset print as null.
	 */
	@Override
	public String toString() {
		return "MyOrJoinGroupPOJO [Group_id=" + Group_id + ", Group_name="
				+ Group_name + ", Group_member=" + Group_member
				+ ", Group_icon=" + Group_icon + ", Group_rc=" + Group_rc
				+ ", group_creater=" + group_creater + ", ing=" + ing + ", t="
				+ t + ", sy=" + sy + ", swh=" + swh + ", tixing=" + tixing 
				+ "]";
	}
	

	
	
}
