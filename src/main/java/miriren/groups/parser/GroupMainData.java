/*
 * Holds the result of parsing a group's main page: header fields, a list of CPCover objects and a
 * list of GroupMainPOJO entries. GroupMainHandler fills it and writes whole instances to a cache
 * file with ObjectOutputStream. toString lists every field for logging.
 */
package miriren.groups.parser;

import miriren.groups.po.CPCover;
import miriren.groups.po.GroupMainPOJO;

import java.util.ArrayList;

public class GroupMainData extends BaseData{

	public String group_id;
	public String group_name;
	public String group_at;
	public String group_zo;
	public String group_k1;
	public String group_l1;
	/**
	 * group_rp and group_gn start empty and group_sy starts as "0", so these fields have a value
	 * even when the XML omits them.
	 */
	public String group_rp = "";
	public String group_gn = "";
	public String t;
	public ArrayList<CPCover> covers;
	public String group_sy="0";
	
	public String gni;
	public ArrayList<GroupMainPOJO> groups_list = new ArrayList<GroupMainPOJO>();
	public String ns;
	public String group_check_num;
	/**
	 * Created along with the object, so the handler can store heartbeat counts without a null
	 * check.
	 */
	public HeartbeatNumData heartbeatNumData = new HeartbeatNumData();
	
	
	@Override
	public String toString() {
		return "GroupMainData [group_id=" + group_id + ", group_name="
				+ group_name + ", group_at=" + group_at + ", group_zo="
				+ group_zo + ", group_k1=" + group_k1 + ", group_l1="
				+ group_l1 + ", group_rp=" + group_rp + ", group_gn="
				+ group_gn + ", t=" + t + ", covers=" + covers
				+ ", group_sy=" + group_sy + ", gni=" + gni
				+ ", groups_list=" + groups_list + ", ns=" + ns
				+ ", group_check_num=" + group_check_num
				+ ", heartbeatNumData=" + heartbeatNumData + "]";
	}
}
