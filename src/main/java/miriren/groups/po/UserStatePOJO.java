package miriren.groups.po;

import java.io.Serializable;

/**
 * 群发时的一个接收人
 */
public class UserStatePOJO implements Serializable {
	private static final long serialVersionUID = 1L;
	public String mo;//手机号
	public int sm;//1 需短信通知
}
