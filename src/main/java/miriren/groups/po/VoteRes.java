package miriren.groups.po;

import java.io.Serializable;

/**
 * 投票结果的一行
 */
public class VoteRes implements Serializable {
	private static final long serialVersionUID = 1L;
	public String w2;
	public String rs;//结果说明
	public String ti;//时间
	public String ni;//昵称
	public String mo;//手机号
}
