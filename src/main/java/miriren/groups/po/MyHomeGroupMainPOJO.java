package miriren.groups.po;

/**
 * 群组 首页 POJO
 *
 */
public class MyHomeGroupMainPOJO extends BasePOJO {
	private static final long serialVersionUID = 1L;
	public static final int GROUPS = 0;
	public static final int ACTION = 1;
	/**
	 * Same values as GroupMainPOJO's constants, but there is no COVER constant.
	 */
	public static final int VOTE = 2;
	public static final int DISCUSS = 3;
	public String fo; //活跃度
	public String w;//照片地址
	public String to;
	/**
	 * i, in and at are Strings here, while GroupMainPOJO declares them as int.
	 */
	public String i; //创建时间
	public String id;
	public String ns; //网络类型
	public String ma;//主动分享
	public String mi;//观点阐述
	public String se;//群组描述
	public String in;//星级
	public String pp;
	public String as; //赞View数
	public String ti;//活跃时间
	public String vl;//范围
	public String at;//加入状态
	public String cm;//成员数
	public String ni;//昵称
	public String w2; //上级背景图片
	public String w2n; //上级名称
	public String rc;//主页住的网友的id
	public String ns2;//网友的网络ns2都是填的0
	/**
	 * Starts false until it is set.
	 */
	public boolean  la_lo;
	
}
