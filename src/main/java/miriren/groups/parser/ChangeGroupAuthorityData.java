/*
 * Adds one public string field, f, to BaseData; it has no behaviour.
 */
package miriren.groups.parser;

public class ChangeGroupAuthorityData extends BaseData {

	public String  f;
}
