/*
 * A list of theme strings, creatable only within this package or subclasses.
 */
package miriren.groups.parser;

import java.util.ArrayList;

public class ThemeData extends BaseData {

	/**
	 * @see 栏目集合对象
	 */
	public ArrayList<String> themes = new ArrayList<String>();

	protected ThemeData() {
	}
}
