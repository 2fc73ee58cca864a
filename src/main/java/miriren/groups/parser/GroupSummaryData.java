/*
 * Result holder with most of GroupMainData's group-level fields but without gni, ns or the check
 * count. The defaults match: rp and gn start empty, sy starts as "0", and the entry list starts
 * empty. toString leaves out groups_list.
 */
package miriren.groups.parser;

import miriren.groups.po.CPCover;
import miriren.groups.po.GroupMainPOJO;

import java.util.ArrayList;

public class GroupSummaryData extends BaseData{
	public String group_id;
	public String group_name;
	public String group_at;
	public String group_zo;
	public String group_k1;
	public String group_l1;
	public String group_rp = "";
	public String group_gn = "";
	public String t;
	public ArrayList<CPCover> covers;
	public String group_sy="0";
	public ArrayList<GroupMainPOJO> groups_list = new ArrayList<GroupMainPOJO>();
	public HeartbeatNumData heartbeatNumData;
	
	public GroupSummaryData() {
		super();
		// Created in the constructor, so heartbeatNumData is non-null for every instance built
		// this way.
		heartbeatNumData = new HeartbeatNumData();
	}
	@Override
	public String toString() {
		return "GroupSummaryData [group_id=" + group_id + ", group_name="
				+ group_name + ", group_at=" + group_at + ", group_zo="
				+ group_zo + ", group_k1=" + group_k1 + ", group_l1="
				+ group_l1 + ", group_rp=" + group_rp + ", group_gn="
				+ group_gn + ", t=" + t +", covers="+ covers + ", group_sy="
				+ group_sy 
				+ ", heartbeatNumData=" + heartbeatNumData + "]";
	}
	
	
}
