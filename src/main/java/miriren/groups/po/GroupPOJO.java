/*
 * Serializable group record layered on BasePOJO. It holds group ids, counts, status and display
 * fields as strings, plus a target class and a lable value that defaults to 3.
 */
package miriren.groups.po;

/**
 * 群组 POJO
 *
 */
public class GroupPOJO extends BasePOJO{
	private static final long serialVersionUID = 1L;
	public String group_id;//群组流水号
	public String num;//成员数
	public String ns;//网络类型
	public String tel;//手机号
	public String at;//如果使用GroupActionDate则暂时使用issue存储at 0：是成员，1：未加入，2：申请中
	public String un;//号码
	public String zo;//范围
	public String ni;
	public String t;//时间
	public String ts;
	public int lable=3;
	public String ing;//是否有新信息
	public Class<?> targetClass;
	public String w;
	public String ies;//群组ID
	public String cm;
	public String ip;//群组ID
	public String gn;//群组名称
	public String sy;//群组签名
	/**
	 * Lists only this class's fields and leaves out the inherited BasePOJO ones.
	 */
	@Override
	public String toString() {
		return "GroupPOJO [group_id=" + group_id + ", num=" + num + ", ns="
				+ ns + ", tel=" + tel + ", at=" + at + ", un=" + un + ", zo="
				+ zo + ", ni=" + ni + ", t=" + t + ", ts=" + ts + ", lable="
				+ lable + ", ing=" + ing + ", targetClass=" + targetClass
				+ ", w=" + w + ", ies=" + ies + ", cm=" + cm + ", ip=" + ip
				+ ", gn=" + gn + ", sy=" + sy + "]";
	}
	
	
}
