/*
 * Holds the fields read from a login or registration response and derives service URLs from the
 * sip host value. Each getUrl method appends a fixed path under /quan/real to httpSip(), so sip
 * must be set before any of them is called. A null sip makes indexOf throw NullPointerException.
 * The other values are public fields with no accessors.
 */
package miriren.groups.parser;

import miriren.groups.po.WeiboPOJO;

import java.util.List;

/**
 * 充注册接口返回的数据中
 * 获取该字段
 */
public class LoginData extends BaseData {
	
	/**
	 * These three start as empty strings rather than null, so calls such as length() on them do
	 * not throw before they are set.
	 */
	public String telephonyNumber = "";// IMSI
	public String em = "";//vid
	public String bi = "";//kid
	
	public int fce;
	public String url;
	public String des;
	public String ver;
	public String sip;
	public String uid;
	public String ni;
	public int au;
	public int rp = 1;//默认手机号验证
	public String mo;
	public String idn;
	public String ns;
	public String ns_ip;
	public String cdt;
	public String ldt;
	public String sex;
	public int swh;//0表示正常，2已经被封
	public int adf;
	public int us;
	public String mn;
	public String vm;
	public String hea_gap;
	public String hea_url ;
	public String gs_s;//关注
	public String gs_z;//粉丝
	public String fs;//朋友
	public String py;
	public String map;
	public String pca;
	public List<WeiboPOJO> listdata;//用户中心新审新浪微群绑定
	public String dus;
	public String lastnum;

	public String getUrl_real() {
		return new StringBuilder(this.httpSip()).append("/quan/real").toString();
	}
	public String getUrl_user() {
		return new StringBuilder(this.httpSip()).append("/quan/real/user").toString();
	}
	public String getUrl_group() {
		return new StringBuilder(this.httpSip()).append("/quan/real/group").toString();
	}
	/**
	 * getUrl_activity and getUrl_doing return the same /quan/real/doing path.
	 */
	public String getUrl_activity() {
		return new StringBuilder(this.httpSip()).append("/quan/real/doing").toString();
	}
	public String getUrl_vote() {
		return new StringBuilder(this.httpSip()).append("/quan/real/vote").toString();
	}
	public String getUrl_thread() {
		return new StringBuilder(this.httpSip()).append("/quan/real/thread").toString();
	}
	public String getUrl_dynamic() {
		return new StringBuilder(this.httpSip()).append("/quan/real/dynamic").toString();
	}
	public String getUrl_voice() {
		return new StringBuilder(this.httpSip()).append("/quan/real/voice").toString();
	}
	public String getUrl_doing() {
		return new StringBuilder(this.httpSip()).append("/quan/real/doing").toString();
	}
	public String getUrl_pic() {
		return new StringBuilder(this.httpSip()).append("/quan/real/pic").toString();
	}
	public String getUrl_vio() {
		return new StringBuilder(this.httpSip()).append("/quan/real/vio").toString();
	}
	public String getUrl_Weibo() {
		return new StringBuilder(this.httpSip()).append("/quan/real/weibo").toString();
	}
	public String getUrl_HeartbeatNum() {
		return new StringBuilder(this.httpSip()).append("/quan/real/heartbeat").toString();
	}
	public String httpSip() {
		String s = "http://";
		return sip.indexOf(s)>=0?sip:s+sip;
	}
	/**
	 * Labels telephonyNumber as telNumber and leaves out dus and lastnum; listdata is shown
	 * through the list's own toString.
	 */
	@Override
	public String toString() {
		return "LoginData [telNumber=" + telephonyNumber + ", em=" + em
				+ ", bi=" + bi + ", fce=" + fce + ", url=" + url
				+ ", des=" + des + ", ver=" + ver + ", sip=" + sip
				+ ", uid=" + uid + ", ni=" + ni + ", au=" + au + ", rp=" + rp
				+ ", mo=" + mo + ", idn=" + idn + ", ns=" + ns + ", ns_ip="
				+ ns_ip + ", cdt=" + cdt + ", ldt=" + ldt + ", sex=" + sex
				+ ", swh=" + swh + ", adf=" + adf + ", us=" + us + ", mn=" + mn
				+ ", vm=" + vm + ", hea_gap=" + hea_gap + ", hea_url="
				+ hea_url + ", gs_s=" + gs_s + ", gs_z=" + gs_z + ", fs=" + fs
				+ ", py=" + py + ", map=" + map + ", pca=" + pca + ", listdata=" + listdata
				+ "]";
	}
}
