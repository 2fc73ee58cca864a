/*
 * Common result holder for all parsers: server status text, sync flags taken from the sd
 * attributes, and group sync markers.
 */
package miriren.groups.parser;

import java.io.Serializable;

/**
 * 基础数据类型
 */
public class BaseData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String srsh_r3;
	/**
	 * ok or error
	 */
	public String srsh_s3 = "";
	public String srsh_s4 = "";
	public String ns;
	/**
	 * 是否更新数据
	 */
	public String d2 = "";
	/**
	 * 关系列表
	 */
	public String g2 = "";
	/**
	 * 活动列表
	 */
	public String l2 = "";
	/**
	 * 主题列表
	 */
	public String h2 = "";
	/**
	 * 话题列表
	 */
	public String t2 = "";

	public String gzd;// 组动作
	public String gmt;// 组编号的流水号psid
	public String gcs;// 服务器core MD5 校验码，一致则不下载GroupList

	public boolean isOk() {
		// Compares case-insensitively: "OK" or "ok" gives true. The "" default gives false when no
		// s3 element arrived.
		return "ok".equals(srsh_s3.toLowerCase());
	}

}
