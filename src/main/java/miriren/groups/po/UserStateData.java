package miriren.groups.po;

import java.io.Serializable;

/**
 * 成员状态（活动、投票、讨论、语音的参与人）
 */
public class UserStateData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ni;//昵称
	public String mo;//手机号
	public String sa;//状态说明
	public String pid;
	public int sm;//1 需短信通知
}
