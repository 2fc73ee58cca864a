package miriren.groups.po;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个群的短信内容（前缀mc、后缀mc2）与接收人。mc和mc2由解析器拼接，所以从""开始。
 */
public class UserStateModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String mc = "";
	public String mc2 = "";
	public List<UserStatePOJO> userstatus = new ArrayList<UserStatePOJO>();
}
