/*
 * Holds a list of strings that starts empty; no parsing logic lives here.
 */
package miriren.groups.parser;

import java.util.ArrayList;

public class GroupEXAData extends BaseData{

	public ArrayList<String> list=new ArrayList<String>();
}
