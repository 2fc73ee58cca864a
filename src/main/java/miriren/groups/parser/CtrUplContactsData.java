/*
 * BaseData subtype adding a single public string field, us.
 */
package miriren.groups.parser;

public class CtrUplContactsData extends BaseData{
	public String us;
	
}
