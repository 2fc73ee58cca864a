/*
 * Plain data holder of ten public string fields, extending BaseData.
 */
package miriren.groups.parser;

public class RegInfoData extends BaseData {
	public String ni;
	public String adf;
	public String sex;
	public String mo;
	public String idn;
	public String pca;
	public String swh;
	public String ns;
	public String au;
	public String rp;
}
