/*
 * Carries one string field, f, on top of BaseData.
 */
package miriren.groups.parser;

public class SetGroupOnOffData extends BaseData {

	/**
	 * <p>群在线开关</p>
	 */
	public String f;
}
