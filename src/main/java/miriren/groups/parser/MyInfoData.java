/*
 * Holds profile values, which MyInfoHandler fills from same-named tags: ni and idn Base64-decoded,
 * sh and sex parsed as ints, icon_ns from ns, and the others as raw strings.
 */
package miriren.groups.parser;

public class MyInfoData extends BaseData {

	public String ni;
	public String mo;
	public String au;
	public String rp;
	public int sh;
	public String icon_ns;
	public String idn;
	public String pca;
	public String cdt;
	public String ldt;
	public String mn;
	/**
	 * Stays 0 when the handler receives no sex text.
	 */
	public int sex = 0;
	public String uid;
	public String us;
	public String em;
	public String swh;
	public String adf;
	public String vm;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("MyInfoData [ni=");
		builder.append(ni);
		builder.append(", mo=");
		builder.append(mo);
		builder.append(", au=");
		builder.append(au);
		builder.append(", rp=");
		builder.append(rp);
		builder.append(", sh=");
		builder.append(sh);
		builder.append(", icon_ns=");
		builder.append(icon_ns);
		builder.append(", idn=");
		builder.append(idn);
		builder.append(", pca=");
		builder.append(pca);
		builder.append(", cdt=");
		builder.append(cdt);
		builder.append(", ldt=");
		builder.append(ldt);
		builder.append(", mn=");
		builder.append(mn);
		builder.append(", sex=");
		builder.append(sex);
		builder.append(", uid=");
		builder.append(uid);
		builder.append(", us=");
		builder.append(us);
		builder.append(", em=");
		builder.append(em);
		builder.append(", swh=");
		builder.append(swh);
		builder.append(", adf=");
		builder.append(adf);
		builder.append(", vm=");
		builder.append(vm);
		builder.append("]");
		return builder.toString();
	}

}
