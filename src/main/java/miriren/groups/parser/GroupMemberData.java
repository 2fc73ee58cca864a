/*
 * Holds a member list, the k1 and l1 counts as ints, and an sf string; GroupMemberHandler fills
 * it.
 */
package miriren.groups.parser;

import miriren.groups.po.MemberPOJO;

import java.util.ArrayList;

public class GroupMemberData extends  BaseData{
	private static final long serialVersionUID = 1L;
	public ArrayList<MemberPOJO> list = new ArrayList<MemberPOJO>();
	public int k1;
	public int l1;
	public String sf;
}
