package miriren.groups.po;

import java.io.Serializable;

/**
 * 推荐应用
 */
public class ProductsCommendPOJO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String w;//应用名
	private String w2;//描述
	private String ns;//图标
	private String ps;//包名
	private String xz;//下载次数
	private String s;//大小
	private String url;//下载地址

	public String getW() {
		return w;
	}
	public void setW(String w) {
		this.w = w;
	}
	public String getW2() {
		return w2;
	}
	public void setW2(String w2) {
		this.w2 = w2;
	}
	public String getNs() {
		return ns;
	}
	public void setNs(String ns) {
		this.ns = ns;
	}
	public String getPs() {
		return ps;
	}
	public void setPs(String ps) {
		this.ps = ps;
	}
	public String getXz() {
		return xz;
	}
	public void setXz(String xz) {
		this.xz = xz;
	}
	public String getS() {
		return s;
	}
	public void setS(String s) {
		this.s = s;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
