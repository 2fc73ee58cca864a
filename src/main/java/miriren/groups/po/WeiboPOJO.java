package miriren.groups.po;

import java.io.Serializable;

/**
 * 绑定的微博帐号
 */
public class WeiboPOJO implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;//1新浪 2腾讯 3搜狐 4开心 6网易
	public String na;//帐号名
	public String oa;//是否已授权
	public String wbdet;
}
