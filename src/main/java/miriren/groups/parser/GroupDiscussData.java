package miriren.groups.parser;

/**
 * Holds one discussion message. location entries stay null when jw or its attributes are absent.
 */
public class GroupDiscussData extends BaseData{
	public String to;//消息主体
	public String w;//群id
	public String at;//发言人
	public String zo;//星座
	public String rp;//发言人标志码
	public String cn;//发言人昵称
	public String tw;//发言对象id
	public String tto;//对象内容
	public String ti;//时间
	public String ns;//发言人图标
	public String ns2;//发言人图标
	public String nst;//发言人图标
	public String rc;//发言人宗教
	public String tat;//tat:发言对象备注
	public String cm;//联系方式
	public String ni;//默认图标
	public String img;
	public String ce;//部落id
	public String sy;//标签
	public String gn;//发群目的
	/** [0] 为 jw 的 w 属性，[1] 为 j 属性 */
	public String location[] = new String[2];
}
