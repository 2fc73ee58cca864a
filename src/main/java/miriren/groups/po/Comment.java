/*
 * Serializable comment record extending the shared base fields with string attributes that all
 * start as null until assigned.
 */
package miriren.groups.po;

public class Comment extends BasePOJO {

	private static final long serialVersionUID = 1L;
	public String ni=null;//内容信息
	public String z=null;//头像
	public String ti=null;//时间
	public String ns=null;//网络类型
	public String nst=null;//网络时间
	public String nt=null;//网络类型（手机）
	public String ns1ip=null;//网络类型（IP）
	public String nsip=null;//网络类型（IP）
	public String ns1=null;//网络类型（ip）
	public String w2=null;//网络名称(ip)
	public String pid=null;//评论ID
	public String uid=null;//用户ID
	public String cd=null;//备注性信息
	public String v1=null;//版本号
	public String mo=null;//用户名
	/**
	 * The debug string leaves out nst, nsip, ns1ip and every inherited base field, and it labels
	 * uid with a colon instead of an equals sign.
	 */
	@Override
	public String toString() {
		return "Comment [ni=" + ni + ", z=" + z + ", ti=" + ti + ", ns=" + ns
				+ ", nt=" + nt + ", ns1=" + ns1 + ", w2=" + w2
				+ ", cd=" + cd + ", v1=" + v1 + ", mo=" + mo 
				+", pid="+pid+
				", uid:"+uid+"]";
	}
	
	
}
