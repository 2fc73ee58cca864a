/*
 * Maps an integer request type to a new SAX handler for that response. creator switches on the
 * type, builds the matching BaseHandler subclass with the given Context, and returns it as a
 * DefaultHandler. Each call makes a fresh instance, so handler state is never shared between
 * parses made through this factory. An unknown type falls to the default case and yields null,
 * which callers must check before parsing.
 */
package miriren.groups.parser;

import android.content.Context;

import org.xml.sax.helpers.DefaultHandler;

/**
 * 该工厂将根据
 * 各接口的扩展和丰富
 * 而得以进一步扩大
 * 它将承载传递/接收信息
 */
public class HandlerFactory {
	
	/**
	 * The type codes are compile-time constants, so their values are copied into the classes that
	 * use them, and changing a number means recompiling those callers. The codes sit in ranges 1
	 * to 13, 50 to 77, 151 to 159 and 300 to 304. Each must stay distinct, because two equal case
	 * labels in creator would not compile.
	 */
	public static final int TYPE_BASE = 1;//基类
	public static final int TYPE_LOGIN = 2;
	public static final int TYPE_REG = 3;
	public static final int TYPE_THEME = 4;//群组接口
	public static final int TYPE_ACT = 5;//活动列表接口
	public static final int TYPE_CMT = 6;//评论接口
	public static final int TYPE_DELCMT = 7;//删除评论
	public static final int TYPE_VOTE = 8;//投票
	public static final int TYPE_VOTERES = 9;//投票结果
	public static final int TYPE_UPD = 10;//升级接口
	public static final int TYPE_VMMSG = 11;//邮箱
	public static final int TYPE_COMMON = 12;//通用
	public static final int TYPE_REGINFO = 13;//注册讯息关联
	public static final int TYPE_GROUPSLIST = 50;//群组列表
	public static final int TYPE_GROUPS = 51;//群组列表
	public static final int TYPE_GROUPMAIN = 52;//群组表聊天
	public static final int TYPE_MYINFO = 53;//我的讯息
	public static final int TYPE_NEWGROUP = 54;//创建新的群组接口
	public static final int TYPE_CHECKINGRESPONSE = 55;//后台返回的验证码
	public static final int TYPE_CHECKINGSUCCEE = 56;//注册成功
	public static final int TYPE_CHANGEPASSWORD = 57;//更改密码
	public static final int TYPE_CHANGENAME  = 58;//更改昵称
	public static final int TYPT_GROUPNEWEXA = 59;//获取最新的好信息
	public static final int TYPE_MOREINFO = 60;//个人信息接口
	public static final int TYPE_GROUPMEMBER = 61;//群成员列表
	public static final int TYPT_DELMEMBER = 62;//删除群成员
	public static final int TYPY_CHANGEGROUPPUSH = 63;//修改群组推送状态
	public static final int TYPE_ICON = 64;//头像
	public static final int TYPE_ADDGROUPMEMBER = 65;//添加群组成员
	public static final int TYPE_DELGROUPMAINITEM = 66;//删除群组列表
	public static final int TYPE_MYTHRENDS = 67;//删除我的主页中广播
	public static final int TYPE_MY_OR_JOIN_GROUP = 68;//返回我管理和加入的群组
	public static final int TYPE_MYHOMETHRENDS = 69;//获取个人主页信息
	public static final int TYPE_NEW_YUXIN = 70;//新审新浪微博验证登陆接口    
	public static final int TYPE_ISOK = 71;//根据用户名或者密码查询是否被注册
	public static final int TYPE_CHANGESEX  = 72;//更改性别
	public static final int TYPE_CHANGEINTRODUCTION  = 73;//自我介绍
	public static final int TYPE_GROUPSUMMARY = 74;//QN群组新页面 新群组概况 
	public static final int TYPE_PRODECTS = 75;//搜索推荐接口
	public static final int TYPE_HEARTBEAT_MSG_NUM = 76;//心跳获取各种未读取消息数
	public static final int TYPE_TEST_WEIBO = 77;//绑定新浪微博对象
	public static final int TYPE_DISGROUP = 151;//解散群
	public static final int TYPE_MODGROUP = 152;//修改群信息
	public static final int TYPE_FEEDBACK = 153;//用户反馈
	public static final int TYPE_GROUPDET = 154;//获取群组详情<群组概况>
	public static final int TYPE_ENDHEARREQUEST = 155;//退出心跳包
	public static final int TYPE_EXIGROUP = 156;//退出群组
	public static final int TYPE_RMDAPP = 157;//应用推荐
	public static final int TYPE_STATISTICS = 158;//统计
	public static final int TYPE_ACTIVATESTASTICS = 159;//激活统计
	public static final int TYPE_TRENDS = 300;//新的圈子热点页
	public static final int TYPE_DISCUSS = 301;//讨论
	public static final int TYPE_HEARTREQUEST = 302;//心跳包
	public static final int TYPE_NOTIFIES = 303;//收到的通知
	public static final int TYPE_PRILETTERS = 304;//收到的私信

	/**
	 * Takes the type code and the Context handed to the chosen handler's constructor, and returns
	 * null for any code without a case.
	 */
	public static DefaultHandler creator(int type,Context context){
		// Declared as BaseHandler so each branch can assign any subclass, while the method exposes
		// it only as a DefaultHandler.
		BaseHandler bandler = null;
		switch (type) {
		// TYPE_BASE yields the base class itself rather than a subclass.
		case TYPE_BASE:
			bandler = new BaseHandler(context);
			break;
		case TYPE_LOGIN:
			bandler = new LoginHandler(context);
			break;
		case TYPE_REG:
			bandler = new RegHandler(context);
			break;
		case TYPE_THEME:
			bandler = new ThemeHandler(context);
			break;
		case TYPE_ACT:
			bandler = new ActivityHandler(context);
			break;
		case TYPE_CMT:
			bandler = new CommentHandler(context);
			break;
		case TYPE_DELCMT:
			bandler = new DelCommentHandler(context);
			break;
		case TYPE_VOTE:
			bandler = new VoteHandler(context);
			break;
		case TYPE_VOTERES:
			bandler = new VoteResHandler(context);
			break;
		case TYPE_UPD:
			bandler = new UpdHandler(context);
			break;
		case TYPE_VMMSG:
			bandler = new VmmsgHandler(context);
			break;
		case TYPE_COMMON:
			bandler = new CommonHandler(context);
			break;	
		case TYPE_REGINFO:
			bandler = new RegInfoHandler(context);
			break;
		case TYPE_GROUPSLIST:
			// Codes 50 and 51 carry the same comment but map to different handlers: 50 to
			// GroupListHandler2 and 51 to GroupListHandler.
			bandler = new GroupListHandler2(context);
			break;
		case TYPE_GROUPS:
			bandler = new GroupListHandler(context);
			break;
		case TYPE_GROUPMAIN:
			bandler = new GroupMainHandler(context);
			break;
		case TYPE_MYINFO:
			bandler =  new MyInfoHandler(context);
			break;
		case TYPE_NEWGROUP:
			bandler =  new NewGroupHandler(context);
			break;
		case TYPE_CHECKINGRESPONSE:
			bandler = new CheckingResponseHandler(context);
			break;
		case TYPE_CHECKINGSUCCEE:
			bandler = new CheckingSucceedHandler(context);
			break;
		case TYPE_CHANGEPASSWORD:
			bandler = new ChangePasswordHandler(context);
			break;
		case TYPE_CHANGENAME:
			bandler = new ChangeNameHandler(context);
			break;
		case TYPT_GROUPNEWEXA:
			bandler = new GroupNewEAXHandler(context);
			break;
		case TYPE_MOREINFO:
			bandler = new MoreHandler(context);
			break;
		case TYPE_GROUPMEMBER:
			bandler = new GroupMemberHandler(context);
			break;
		case TYPT_DELMEMBER:
			bandler = new DelMemberHandler(context);
			break;
		case TYPY_CHANGEGROUPPUSH:
			bandler = new GroupPushInfoHandler(context);
			break;
		case TYPE_ICON:
			bandler = new IconDataHandler(context);
			break;
		case TYPE_ADDGROUPMEMBER:
			bandler = new AddMemberHandler(context);
			break;
		case TYPE_DELGROUPMAINITEM:
			bandler = new DelGroupMainItemHandler(context);
			break;
		case TYPE_MYTHRENDS:
			bandler = new MyTrendsHandler(context);
			break;
		case TYPE_MY_OR_JOIN_GROUP:
			bandler = new MyOrJoinGroupHandler(context);
			break;
		case TYPE_MYHOMETHRENDS:
			bandler =  new MyHomeGroupHandler(context);
			break;
		case TYPE_NEW_YUXIN:
			// Code 70 builds a SpeechHandler.
			bandler =  new SpeechHandler(context);
			break;
		case TYPE_ISOK:
			bandler =  new IsOKHandler(context);
			break;
		case TYPE_CHANGESEX:
			bandler =  new ChangeSexHandler(context);
			break;
		case TYPE_CHANGEINTRODUCTION:
			bandler =  new ChangeIDNHandler(context);
			break;
		// Code 74 builds the GroupSummaryHandler, which fills summary fields and the group item
		// list.
		case TYPE_GROUPSUMMARY:
			bandler = new GroupSummaryHandler(context);
			break;
		case TYPE_PRODECTS:
			bandler = new ProdectsCommendHandler(context);
			break;
		case TYPE_HEARTBEAT_MSG_NUM:
			// Code 76 builds a HeartbeatNumHandler, which is separate from the HeartRequestHandler
			// built for code 302.
			bandler = new HeartbeatNumHandler(context);
			break;	
		case TYPE_TEST_WEIBO:
			bandler = new TestWeiboHandler(context);
			break;
		case TYPE_DISGROUP:
			bandler = new DisGroupHandler(context);
			break;
		case TYPE_MODGROUP:
			bandler = new ModGroupHandler(context);
			break;
		case TYPE_FEEDBACK:
			bandler = new FeedBackHandler(context);
			break;	
		case TYPE_GROUPDET:
			bandler = new GroupDetHandler(context);
			break;
		case TYPE_ENDHEARREQUEST:
			bandler = new EndHearRequestHandler(context);
			break;
	
		case TYPE_EXIGROUP:
			bandler = new ExitGroupHandler(context);
			break;
		case TYPE_RMDAPP:
			bandler = new RecommendAppHandler(context);
			break;
		case TYPE_STATISTICS:
			bandler = new StatisticsHandler(context);
			break;
		case TYPE_ACTIVATESTASTICS:
			bandler = new ActivateStatisticsHandler(context);
			break;
			
		case TYPE_TRENDS:
			bandler = new TrendsHandler(context);
			break;
		case TYPE_DISCUSS:
			bandler = new DiscussHandler(context);
			break;
		case TYPE_HEARTREQUEST:
			bandler = new HeartRequestHandler(context);
			break;
		case TYPE_NOTIFIES:
			bandler = new NotifyHandler(context);
			break;
		case TYPE_PRILETTERS:
			bandler = new PriLetterHandler(context);
			break;
		// Unlisted codes, including gaps such as 14 to 49 or 78 to 150, leave bandler null.
		default:
			break;
		}
		
		// Returned with no null check, so an unknown type reaches the caller as null.
		return bandler;
	}
}
