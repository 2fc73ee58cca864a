/*
 * Plain result holder for an update check: four string fields that default to empty and an update
 * flag that defaults to false.
 */
package miriren.groups.parser;

public class UpdData extends BaseData {
	public String fce = "";
	public String url = "";
	public String des = "";
	public String ver = "";
	public boolean has_upd = false;
}
