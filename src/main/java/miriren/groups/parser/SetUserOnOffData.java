/*
 * Carries one string field, rp, on top of BaseData.
 */
package miriren.groups.parser;

public class SetUserOnOffData extends BaseData {

	/**
	 * <p>用户在线</p>
	 */
	public String rp;
}
