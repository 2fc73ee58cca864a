package miriren.groups.po;

import java.io.Serializable;

/**
 * 动态、通知、私信的一条
 */
public class TrendsPOJO implements Serializable {
	private static final long serialVersionUID = 1L;
	public String w;//动态id
	public String to;//标题
	public String z;//内容
	public String ew;//目标id
	public String ctp;//类型 0通知 1活动 2投票 3讨论 4语音
	public String ns;//头像
	public String ni;//昵称
	public String pid;
	public String ns1;//图片
	public String nt;//1 有图片
	public String v1;
	public String gn;//群名
	public String gw;//群id
	public String gmt;//通知子类型
	public String cuid;//操作人uid
	public String ti;//时间
	public String btp;//1 已处理
	public String rcs;//申请理由

	@Override
	public String toString() {
		return "TrendsPOJO [w=" + w + ", to=" + to + ", z=" + z + ", ew=" + ew
				+ ", ctp=" + ctp + ", ns=" + ns + ", ni=" + ni + ", pid=" + pid
				+ ", ns1=" + ns1 + ", nt=" + nt + ", v1=" + v1 + ", gn=" + gn
				+ ", gw=" + gw + ", gmt=" + gmt + ", cuid=" + cuid + ", ti=" + ti
				+ ", btp=" + btp + ", rcs=" + rcs + "]";
	}
}
