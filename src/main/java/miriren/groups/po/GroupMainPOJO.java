/*
 * Home-screen group or activity record extending GroupPOJO with location, vote, announcement and
 * display fields, most kept as raw strings. Integer constants name the item kinds, and isCd tests
 * the cd flag. toString lists only the fields declared in this class.
 */
package miriren.groups.po;

import miriren.groups.util.Tools;

/**
 * 群组 首页 POJO
 *
 */
public class GroupMainPOJO extends GroupPOJO {
	private static final long serialVersionUID = 1L;
	public static final int GROUPS = 0;
	public static final int ACTION = 1;
	/**
	 * VOTE and COVER share the value 2, so a stored 2 cannot tell them apart, and one switch
	 * cannot hold both as separate case labels.
	 */
	public static final int VOTE = 2;
	public static final int COVER = 2;
	public static final int DISCUSS = 3;
	public static final int VOICE = 4;
	public static final int MESSAGE = 5;
	public String jing; //经度
	public String wei; //纬度
	/**
	 * w, gn, ns, un, ni, cm, at and zo redeclare GroupPOJO fields of the same name, and at and zo
	 * change to int. Java picks the field by the reference's static type, so code holding a
	 * GroupPOJO reference reads the inherited copies.
	 */
	public String w;//照片地址
	public String gn;
	public String pn;
	public String to;
	public int i; //创建时间
	public String id;
	public String ns; //网络类型
	public int uid;
	public String se;//群组描述
	public int in;//星级
	public int pp;//公开状态
	public String as; //赞View数
	public String jw;//经纬度
	public int zo;//范围单位 0：公里，1：米
	public String ti;//活跃时间
	public String vl;//范围
	public String ct;//范围单位
	public String un;//用户名
	public String ev;//事件
	public String nm;//行动人数
	public int at=-1;//加入状态
	public String cm;//成员数
	public String ni;//有新消息的成员昵称
	public String est;//活动开始时间
	public String did;//表示话题是系统还是用户自己添加
	public String w2; //上级背景图片
	public String w2n; //上级名称
	public int pojo_type=0; //群组返回数据类型 0：群组 1：微行动
	public String mo;//创建群组 备注信息
	public String sponsor;//微行动倡议人
	public String invite_num;//倡议信息加加入活动人数
	public String local;//倡议地点
	public String rf;//网友名片列表预留10看年龄
	public String cd;//是否是新建群组
	public String t_w; //标题+摘要
	public String fo;//群组公告
	public String overTime;//投票结束时间
	public String vote_max;//最大选择数
	public String vote_min;//最小选择数
	public String group_info;//蓝豆用户的群组基本信息
	public String activity_place;//活动地点
	public String img;
	public String comment_num;
	public String z_color;
	public boolean la_lo=false;//是否经纬度转换过
	public String ns2;
	public String prn;//转链数据 多个人
	public String uns;
	public String unsip;
	public String cg;//群组公告人
	public String jg;//群组公告新增type=3，salience=1
	public String sf;//是否是管理员
	public String gns;//微行动网络类型
	public String gmt;//群公告修改时间
	
	/**
	 * True when Tools.stringEquals matches cd against 0; how a null cd is handled depends on that
	 * helper.
	 */
	public boolean isCd() { //是否是新建群组
		return Tools.stringEquals(cd, 0);
	}
	/**
	 * Inherited GroupPOJO and BasePOJO fields are absent from this string.
	 */
	@Override
	public String toString() {
		return "GroupMainPOJO [jing=" + jing + ", wei=" + wei + ", w=" + w
				+ ", gn=" + gn + ", pn=" + pn + ", to=" + to + ", i=" + i
				+ ", id=" + id + ", ns=" + ns + ", uid=" + uid + ", se=" + se
				+ ", in=" + in + ", pp=" + pp + ", as=" + as + ", jw=" + jw
				+ ", zo=" + zo + ", ti=" + ti + ", vl=" + vl + ", ct=" + ct
				+ ", un=" + un + ", ev=" + ev + ", nm=" + nm + ", at=" + at
				+ ", cm=" + cm + ", ni=" + ni + ", est=" + est + ", did="
				+ did + ", w2=" + w2 + ", w2n=" + w2n + ", pojo_type="
				+ pojo_type + ", mo=" + mo + ", sponsor=" + sponsor
				+ ", invite_num=" + invite_num + ", local=" + local + ", rf="
				+ rf + ", cd=" + cd + ", t_w=" + t_w + ", fo=" + fo
				+ ", overTime=" + overTime + ", vote_max=" + vote_max
				+ ", vote_min=" + vote_min + ", group_info=" + group_info
				+ ", activity_place=" + activity_place + ", img=" + img
				+ ", comment_num=" + comment_num + ", z_color=" + z_color+ ", la_lo=" + la_lo  + ", ns2=" + ns2 + ", prn=" + prn
				+", uns=" + uns + ", unsip=" + unsip + ", cg=" + cg + ", jg=" + jg + ", sf=" + sf + ", gns=" + gns+ ", gmt=" + gmt+  "]";
	}
	
}
