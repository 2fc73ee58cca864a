/*
 * Group member record built on BasePOJO, with a contact-match flag, an admin flag sf and several
 * name variants.
 */
package miriren.groups.po;

/**
 * 获取群组成员列表 POJO
 *
 */
public class MemberPOJO extends BasePOJO{ 
	public boolean isInContacts=false;
	public String member_sm;
	public String uid;
	public String mn;
	public int sf; //是否是管理员 1：管理员
	public String showName;
	
	public String name1;
	public String name2;

	
	public String contactsName;
	public String member_state;
	/**
	 * Leaves uid, sf and inherited fields such as name out of the debug string.
	 */
	@Override
	public String toString() {
		return "MemberPOJO [isInContacts=" + isInContacts + ", member_sm="
				+ member_sm + ", mn=" + mn + ", showName=" + showName
				+ ", name1=" + name1 + ", name2=" + name2 + ", contactsName="
				+ contactsName + ", member_state=" + member_state + "]";
	}
	
	
}
