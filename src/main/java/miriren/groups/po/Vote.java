package miriren.groups.po;

import java.io.Serializable;

/**
 * 投票选项
 */
public class Vote implements Serializable {
	private static final long serialVersionUID = 1L;
	public String w;//选项id
	public String na;//选项名
	public int pc;//票数
}
