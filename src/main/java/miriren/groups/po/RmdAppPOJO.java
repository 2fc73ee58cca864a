/*
 * App entry built on BaseData that holds ids, an icon address, a name and numeric fields as public
 * values, with a debug toString.
 */
package miriren.groups.po;

import miriren.groups.parser.BaseData;

/**
 * 打开应用 POJO
 *
 */
public class RmdAppPOJO extends BaseData {
	private static final long serialVersionUID = 1L;
	public String w;//打开应用的id
	public String w2;//应用图标下载的ip地址
	public String ns;//网络类型
	public String url;//应用图标下载的地址
	public String ps;//应用的名称
	public int xz;//更新时间
	public String s;

	@Override
	public String toString() {
		return "RmdAppPOJO [w=" + w + ", w2=" + w2 + ", ns=" + ns + ", url="
				+ url + ", ps=" + ps + ", xz=" + xz + ", s=" + s + "]";
	}

	
	
}
