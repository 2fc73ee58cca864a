/*
 * Serializable group search result with string fields, a numeric v and a selection flag ischeck.
 */
package miriren.groups.po;

import java.io.Serializable;

/**
 * 搜索群组POJO
 *
 */
public class SearchGroupPOJO implements Serializable{
	private static final long serialVersionUID = 1L;
	public String w;
	public String to; //最后添加到群组的成员
	public String cr;//创建者
	public String ns;//网络类型
	/**
	 * at and sy start as empty strings rather than null, so string calls on them do not throw
	 * before they are assigned.
	 */
	public String at ="";
	public String ni;//群组名称
	public String cm;
	public String sy = "";//群签名
	public String rp;
	public String gn;
	public String de;//群组简介
	public String cmt;
	public String zo;
	public String ti;//群组id
	public int v = 0;
	public String t;
	public String tl;//时间
	public boolean ischeck;
	@Override
	public String toString() {
		return "SearchGroupPOJO [w=" + w + ", to=" + to + ", cr=" + cr
				+ ", ns=" + ns + ", at=" + at + ", ni=" + ni + ", cm=" + cm
				+ ", sy=" + sy + ", rp=" + rp + ", gn=" + gn + ", de=" + de
				+ ", cmt=" + cmt + ", zo=" + zo + ", ti=" + ti + ", v=" + v
				+ ", t=" + t + ", tl=" + tl + ", ischeck=" + ischeck + "]";
	}
	
	
}
