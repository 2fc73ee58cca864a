/*
 * Carries two string values as public fields, null until assigned.
 */
package miriren.groups.parser;

public class MoreData extends BaseData {

	public String sendInfo_rp;
	public String search_on;
}
