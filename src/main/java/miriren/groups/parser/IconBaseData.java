/*
 * Carries a single icon name as a public string field.
 */
package miriren.groups.parser;

/**
 * Icon
 */
public class IconBaseData extends BaseData {
	public String icon_name;
}
