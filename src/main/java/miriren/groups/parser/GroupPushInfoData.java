/*
 * Result holder with one string field, sendInfo_rp, and no logic.
 */
package miriren.groups.parser;

public class GroupPushInfoData extends BaseData {
	public String sendInfo_rp;
}
