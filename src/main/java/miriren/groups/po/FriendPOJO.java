/*
 * Friend entry that extends the parcelable group contact with extra string fields and a checked
 * flag.
 */
package miriren.groups.po;

/**
 * 获取好友列表和联系人实体
 *
 */
public class FriendPOJO extends GroupContactsPOJO{
	public String ns;
	public String ni;
	public String mn;
	public String st; //加入状态
	public String mo; //备注
	public boolean checked = false;//是否选中
	public String displayname;
}
