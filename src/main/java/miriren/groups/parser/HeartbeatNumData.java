/*
 * Holds four unread-message counts as strings that start at "0", so they read as zero before any
 * parse sets them.
 */
package miriren.groups.parser;

public class HeartbeatNumData extends BaseData{

	public String azn = "0"; //活动最新条数
	public String lmn = "0"; //有人@自己最新条数
	public String agn = "0"; //新的群组推送条数
	public String pln = "0"; //个人未读私信条数
	
	@Override
	public String toString() {
		return "HeartbeatNumData [azn=" + azn + ", lmn=" + lmn + ", agn="
				+ agn + ", pln=" + pln + "]";
	}
	
	
}
