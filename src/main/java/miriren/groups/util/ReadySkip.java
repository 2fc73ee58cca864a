/*
 * Builds and sends XML requests to the server for many app actions, all through one shared
 * XmlProtocol held in col. Each request method picks a SAX handler (a new instance or one from
 * HandlerFactory.creator), a URL, usually from LoginData, and a body from groupXML. It then either
 * constructs col, if it is null, or resets it with those three values, applies options such as
 * gzip, upload or a cache path, and queues col.asTask() on the application. Because every method
 * writes to the same col, the handler, URL and options of the latest call are what the next queued
 * run carries. Parsed results leave through the handlers; the BaseHandler-based methods forward
 * BaseData into DataCreator through a callback.
 */
package miriren.groups.util;

import android.content.Context;

import miriren.groups.GroupsAppliction;
import miriren.groups.interfaces.HDialog;
import miriren.groups.parser.BaseData;
import miriren.groups.parser.BaseHandler;
import miriren.groups.parser.CancelWeiboHandler;
import miriren.groups.parser.CardHandler;
import miriren.groups.parser.CardHandler2;
import miriren.groups.parser.CtrUplContactsHandler;
import miriren.groups.parser.DataCreator;
import miriren.groups.parser.FindFriendHandler;
import miriren.groups.parser.GetWeiboListHandler;
import miriren.groups.parser.GroupContactsHandler;
import miriren.groups.parser.GroupMainHandler;
import miriren.groups.parser.GroupSummaryHandler;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.IXMLRequestBodyer;
import miriren.groups.parser.InitSearchUserHandler;
import miriren.groups.parser.IsOKHandler;
import miriren.groups.parser.LoginData;
import miriren.groups.parser.MyHomeGroupHandler;
import miriren.groups.parser.MyOrJoinGroupHandler;
import miriren.groups.parser.MyTrendsHandler;
import miriren.groups.parser.NewGroupHandler;
import miriren.groups.parser.ProdectsCommendHandler;
import miriren.groups.parser.SearchGroupHandler;
import miriren.groups.parser.SetGroupOnOffHandler;
import miriren.groups.parser.SetUserOnOffHandler;
import miriren.groups.parser.SpeechHandler;
import miriren.groups.parser.WeiboHandler;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Build one instance with its collaborators and then call one method per action. The instance is
 * not stateless: col survives between calls and is what each method returns to the caller.
 */
public class ReadySkip {
	
	public static final int DIALOGLOADING_KEY_1 = 0;
	public static final int DIALOGLOADING_KEY_2 = 1;
	public static final int DIALOGLOADING_KEY_3 = 2;
	/**
	 * Passed to XmlProtocol only when a method constructs col. reset calls do not receive it, and
	 * getGroupsList builds col with a null dialog instead.
	 */
	private HDialog groupHD;
	/**
	 * Supplies the body for every request. Most methods send toXml() encoded with the platform
	 * default charset. Others cast it to a specific XMLRequestBodyers type, so for those methods
	 * it must be that runtime type or the cast throws ClassCastException.
	 */
	private IXMLRequestBodyer groupXML;
	/**
	 * The single protocol object shared by all methods. It may arrive already built through the
	 * constructor; if it is null, the first request method creates it.
	 */
	private XmlProtocol col;
	private GroupsAppliction appliction;
	/**
	 * Obtained from Hutils for the application. It supplies LoginData and receives the parsed
	 * results passed to the callback handlers.
	 */
	DataCreator dataCreator;
	/**
	 * Looked up once in the constructor and read by most methods for their endpoint URL.
	 */
	private LoginData loginData;
	public ReadySkip(HDialog groupHD,IXMLRequestBodyer groupXML,
			XmlProtocol col,GroupsAppliction appliction) {
		this.groupHD = groupHD;
		this.groupXML = groupXML;
		this.col = col;
		this.appliction = appliction;
		dataCreator = Hutils.getDataCreator(appliction);
		// If getLoginDataInstance throws, the trace is printed and construction still completes
		// with loginData left unset. Methods that call getLoginDataInstance again, such as
		// getUserInfo when col is null, look it up afresh at request time.
		try {
			loginData = dataCreator.getLoginDataInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 *  请求同步微博
	 */
	public XmlProtocol reqToWeibo(){
			WeiboHandler h = new WeiboHandler(appliction);
			String url = loginData.getUrl_Weibo();
			// Create-or-reset step repeated in nearly every method. The constructor takes handler,
			// URL, body, dialog and application; reset is given only handler, URL and body.
			if (col == null) {
				col = new XmlProtocol(h, url, groupXML.toXml().getBytes(), groupHD, appliction);
			} else {
				col.reset(h, url, groupXML.toXml().getBytes());
			}
			// Options go between create-or-reset and queuing, the order every method keeps, so
			// they are in place before col.asTask() is handed to the application.
			col.gzip(true);
			// A task is queued only when col reports it is stopped. If a run is still in progress,
			// no second task is added, even though reset above has already replaced its handler,
			// URL and body.
			if (col.isStoped())
				appliction.addTask(col.asTask(), 1);
			return col;
	}
	/**
	 * Same flow as reqToWeibo, but it uses CancelWeiboHandler and the real URL instead of the
	 * weibo URL.
	 */
	public XmlProtocol cancelWeibo(){
		CancelWeiboHandler h = new CancelWeiboHandler(appliction);
		String url = loginData.getUrl_real();
		if (col == null) {
			col = new XmlProtocol(h, url, groupXML.toXml().getBytes(), groupHD, appliction);
		} else {
			col.reset(h, url, groupXML.toXml().getBytes());
		}
		col.gzip(true);
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}
	/**
	 * Same flow again, with GetWeiboListHandler against the real URL and gzip enabled.
	 */
	public XmlProtocol getWeiboList(){
		GetWeiboListHandler h = new GetWeiboListHandler(appliction);
		String url = loginData.getUrl_real();
		if (col == null) {
			col = new XmlProtocol(h, url, groupXML.toXml().getBytes(), groupHD, appliction);
		} else {
			col.reset(h, url, groupXML.toXml().getBytes());
		}
		col.gzip(true);
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}
	
	
	/**
	 * Prepares col for one group's main info with a per-group cache path, but it never queues a
	 * task itself.
	 */
	public XmlProtocol getGroupMainInfo(String id) {
		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(52, appliction), loginData.getUrl_group(),
					groupXML.toXml().getBytes(), groupHD, appliction);
		} else {
			col.reset(HandlerFactory.creator(52, appliction), loginData
					.getUrl_group(), groupXML.toXml().getBytes());
		}
		// One cache file per group, e.g. id "42" gives
		// /data/data/miriren.groups/cache/groupmain/42. refGroupMainInfo uses the same path.
		String cache = "/data/data/miriren.groups/cache/groupmain/" + id;
		col.setCache(cache);
		col.gzip(true);
		// newGroupMainData is called on DataCreator only when useCache returns false. When it
		// returns true, nothing further happens here.
		if (!col.useCache()) {
			dataCreator.newGroupMainData();
		}
		return col;
	}

	/**
	 * Uses the same handler, group URL and cache path as getGroupMainInfo, but it skips the
	 * useCache check and queues the request whenever col is stopped.
	 */
	public XmlProtocol refGroupMainInfo(String id) {
		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(52, appliction), loginData.getUrl_group(),
					groupXML.toXml().getBytes(), groupHD, appliction);
		} else {
			col.reset(HandlerFactory.creator(52, appliction), loginData
					.getUrl_group(), groupXML.toXml().getBytes());
		}
		String cache = "/data/data/miriren.groups/cache/groupmain/" + id;
		col.setCache(cache);
		col.gzip(true);
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * The handler from creator(52) must be a GroupMainHandler or the cast throws
	 * ClassCastException. Unlike refGroupMainInfo, it is switched to append mode, and neither gzip
	 * nor a cache path is set here.
	 */
	public XmlProtocol moreGroupMainInfo(String groupId) {
		GroupMainHandler gm = (GroupMainHandler) HandlerFactory.creator(52,
				appliction);
		gm.append();
		if (col == null) {
			col = new XmlProtocol(gm, loginData.getUrl_group(),
					groupXML.toXml().getBytes(), groupHD, appliction);
		} else {
			col.reset(gm, loginData.getUrl_group(), groupXML.toXml().getBytes());
		}
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * Sends to the real URL with the handler from creator(51), the same factory id that
	 * getGroupsList and NewSocialAttributeGroups use.
	 */
	public XmlProtocol refGroupsInfo() {
		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(51, appliction),
					loginData.getUrl_real(), groupXML.toXml().getBytes(),
					groupHD, appliction);
		} else {
			col.reset(HandlerFactory.creator(51, appliction), loginData
					.getUrl_real(), groupXML.toXml().getBytes());
		}
		col.gzip(true);
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * The creator(74) result is cast to GroupSummaryHandler. This first load is gzipped; the
	 * append variant below is not.
	 */
	public XmlProtocol refGroupsSummaryInfo() {
		GroupSummaryHandler handler = (GroupSummaryHandler) HandlerFactory.creator(74, appliction);
		if (col == null) {
			col = new XmlProtocol(handler,
					loginData.getUrl_real(), groupXML.toXml().getBytes(),
					groupHD, appliction);
		} else {
			col.reset(handler, loginData
					.getUrl_real(), groupXML.toXml().getBytes());
		}
		col.gzip(true);
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	
	}
	
	/**
	 * Same handler id and URL as refGroupsSummaryInfo, with the handler switched to append mode
	 * and gzip left unset by this method.
	 */
	public XmlProtocol moreGroupsSummaryInfo() {
		GroupSummaryHandler gm = (GroupSummaryHandler) HandlerFactory.creator(74,
				appliction);
		gm.append();
		if (col == null) {
			col = new XmlProtocol(gm, loginData.getUrl_real(),
					groupXML.toXml().getBytes(), groupHD, appliction);
		} else {
			col.reset(gm, loginData.getUrl_real(), groupXML.toXml().getBytes());
		}
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}
	
	/**
	 * A fresh SearchGroupHandler is configured before it is attached: append mode only when append
	 * is true, and rec is passed straight to setRecommend.
	 */
	public XmlProtocol searchGroup(boolean append, int rec) {
		SearchGroupHandler h = new SearchGroupHandler(appliction);
		if (append)
			h.append();
		h.setRecommend(rec);
		if (col == null) {
			col = new XmlProtocol(h, loginData.getUrl_real(), groupXML.toXml()
					.getBytes(), groupHD, appliction);
		} else {
			col.reset(h, loginData.getUrl_real(), groupXML.toXml().getBytes());
		}
		col.gzip(true);
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * Adds no logic of its own; it returns whatever findFrd(append) returns.
	 */
	public XmlProtocol searchUser(boolean append) {
		return findFrd(append);
	}

	/**
	 * Like findFrd, but it uses InitSearchUserHandler and sends to the user URL instead of the
	 * real URL.
	 */
	public XmlProtocol initSearchUser(boolean append){
		InitSearchUserHandler h = new InitSearchUserHandler(appliction);
		if (append)
			h.append();
		String url = loginData.getUrl_user();
		if (col == null) {
			col = new XmlProtocol(h, url, groupXML.toXml().getBytes(), groupHD, appliction);
		} else {
			col.reset(h, url, groupXML.toXml().getBytes());
		}
		col.gzip(true);
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * GroupContactsHandler against the user URL, with gzip on in both the append and non-append
	 * cases.
	 */
	public XmlProtocol getAllContacts(boolean append, String mn) {
		GroupContactsHandler h = new GroupContactsHandler(appliction);

		if (col == null) {
			col = new XmlProtocol(h, loginData.getUrl_user(), groupXML.toXml()
					.getBytes(), groupHD, appliction);
		} else {
			col.reset(h, loginData.getUrl_user(), groupXML.toXml().getBytes());
		}
		// Only a non-append load gets a cache path here. The file name is joined to mn with no
		// separator, e.g. mn "5" gives /data/data/miriren.groups/cache/new_group_contacts5.
		if (!append) {
			String cache = "/data/data/miriren.groups/cache/new_group_contacts" + mn;
			col.setCache(cache);
		}

		col.gzip(true);
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);

		return col;
	}

	/**
	 * 赞一个回复
	 */
	public XmlProtocol addPraise(){
		BaseHandler h = new BaseHandler(appliction);
		// The callback stores the parsed BaseData through setAddPraiseData. The other
		// BaseHandler-based methods repeat this pattern, each with its own DataCreator setter.
		h.setmCallBack(new BaseHandler.CallBack() {
			@Override
			public void callBack(BaseData data) {
				dataCreator.setAddPraiseData(data);
			}
		});
		if (col == null) {
			col = new XmlProtocol(h, loginData.getUrl_real(), groupXML.toXml().getBytes(), groupHD, appliction);
		} else {
			col.reset(h, loginData.getUrl_real(), groupXML.toXml().getBytes());
		}
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}
	
	/**
	 * 邀请微博好友加入组圈
	 */
	public XmlProtocol yaoQingWeiBoFriend(Context context){
		// Unlike the other callback methods, the handler here is built from the passed Context,
		// while the protocol itself still receives the application.
		BaseHandler h = new BaseHandler(context);
		h.setmCallBack(new BaseHandler.CallBack() {
			@Override
			public void callBack(BaseData data) {
				dataCreator.setYaoQingWeiboFriend(data);
			}
		});
		// The URL comes from a fresh getLoginDataInstance call. If anything in this block throws,
		// the trace is printed, nothing is queued, and col is returned in whatever state it had
		// reached.
		try {
			if (col == null) {
				col = new XmlProtocol(h, dataCreator.getLoginDataInstance().getUrl_real(), groupXML.toXml().getBytes(), groupHD, appliction);
			} else {
				col.reset(h, dataCreator.getLoginDataInstance().getUrl_real(), groupXML.toXml().getBytes());
			}
			if (col.isStoped())
				appliction.addTask(col.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return col;
	}
	/**
	 * 查找好友
	 */
	public XmlProtocol findFrd(boolean append){
		// FindFriendHandler in append mode when append is true, sent gzipped to the real URL.
		// searchUser routes here too.
		FindFriendHandler h = new FindFriendHandler(appliction);
		if (append)
			h.append();
		String url = loginData.getUrl_real();
		if (col == null) {
			col = new XmlProtocol(h, url, groupXML.toXml().getBytes(), groupHD, appliction);
		} else {
			col.reset(h, url, groupXML.toXml().getBytes());
		}
		col.gzip(true);
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * Reads the user URL through a fresh getLoginDataInstance call and swallows exceptions the
	 * same way as yaoQingWeiBoFriend. Results go to setAddMoreGroupData.
	 */
	public XmlProtocol addMoreGroup() {
		BaseHandler h = new BaseHandler(appliction);
		h.setmCallBack(new BaseHandler.CallBack() {
			@Override
			public void callBack(BaseData data) {
				dataCreator.setAddMoreGroupData(data);
			}
		});
		try {
			if (col == null) {
				col = new XmlProtocol(h, dataCreator.getLoginDataInstance().getUrl_user(), groupXML.toXml().getBytes(), groupHD, appliction);
			} else {
				col.reset(h, dataCreator.getLoginDataInstance().getUrl_user(), groupXML.toXml().getBytes());
			}
			if (col.isStoped())
				appliction.addTask(col.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return col;
	}

	/**
	 * BaseHandler callback into setAddOneGroupData, sent to the real URL without gzip.
	 */
	public XmlProtocol addOneGroup() {
		BaseHandler h = new BaseHandler(appliction);
		h.setmCallBack(new BaseHandler.CallBack() {
			@Override
			public void callBack(BaseData data) {
				dataCreator.setAddOneGroupData(data);
			}
		});
		if (col == null) {
			col = new XmlProtocol(h, loginData.getUrl_real(), groupXML.toXml().getBytes(), groupHD, appliction);
		} else {
			col.reset(h, loginData.getUrl_real(), groupXML.toXml().getBytes());
		}
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * groupXML must be an XMLRequestBodyers.PostIcon. Its toXMLByte() output goes to the thread
	 * URL with upload(true) set, and gzip is not set.
	 */
	public XmlProtocol newGroupDiscuss() {
		if (col == null) {
			col = new XmlProtocol(new GroupMainHandler(appliction), loginData
					.getUrl_thread(), ((XMLRequestBodyers.PostIcon) groupXML)
					.toXMLByte(), groupHD, appliction);
		} else {
			col.reset(new GroupMainHandler(appliction),
					loginData.getUrl_thread(),
					((XMLRequestBodyers.PostIcon) groupXML).toXMLByte());
		}
		col.upload(true);
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * Same shape as addOneGroup, but the callback stores into setDirectAddOneGroupData.
	 */
	public XmlProtocol directAddOneGroup() {
		BaseHandler h = new BaseHandler(appliction);
		h.setmCallBack(new BaseHandler.CallBack() {
			@Override
			public void callBack(BaseData data) {
				dataCreator.setDirectAddOneGroupData(data);
			}
		});
		if (col == null) {
			col = new XmlProtocol(h, loginData.getUrl_real(), groupXML.toXml()
					.getBytes(), groupHD, appliction);
		} else {
			col.reset(h, loginData.getUrl_real(), groupXML.toXml().getBytes());
		}
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * Callback into setAgreeComeGroup, sent to the real URL.
	 */
	public XmlProtocol agreeComeGroup() {
		BaseHandler h = new BaseHandler(appliction);
		h.setmCallBack(new BaseHandler.CallBack() {
			@Override
			public void callBack(BaseData data) {
				dataCreator.setAgreeComeGroup(data);
			}
		});
		if (col == null) {
			col = new XmlProtocol(h, loginData.getUrl_real(), groupXML.toXml()
					.getBytes(), groupHD, appliction);
		} else {
			col.reset(h, loginData.getUrl_real(), groupXML.toXml().getBytes());
		}
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * Mirrors agreeComeGroup but sends to the dynamic URL rather than the real URL, and stores
	 * into setRejectComeGroup.
	 */
	public XmlProtocol rejectComeGroup() {
		BaseHandler h = new BaseHandler(appliction);
		h.setmCallBack(new BaseHandler.CallBack() {
			@Override
			public void callBack(BaseData data) {
				dataCreator.setRejectComeGroup(data);
			}
		});
		if (col == null) {
			col = new XmlProtocol(h, loginData.getUrl_dynamic(), groupXML
					.toXml().getBytes(), groupHD, appliction);
		} else {
			col.reset(h, loginData.getUrl_dynamic(), groupXML.toXml()
					.getBytes());
		}
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * CtrUplContactsHandler against the user URL, with no gzip or cache options.
	 */
	public XmlProtocol ctrUplContacts() {
		CtrUplContactsHandler h = new CtrUplContactsHandler(appliction);
		if (col == null) {
			col = new XmlProtocol(h, loginData.getUrl_user(), groupXML.toXml()
					.getBytes(), groupHD, appliction);
		} else {
			col.reset(h, loginData.getUrl_user(), groupXML.toXml().getBytes());
		}
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * Checks the group-list cache without any network setup. col is always replaced by a new
	 * XmlProtocol with null URL, body and dialog, so the previous col is dropped and later methods
	 * reset this instance. The useCache result is returned unchanged.
	 */
	public boolean getGroupsList() throws Exception {
		col = new XmlProtocol(
				HandlerFactory.creator(51, appliction), null, null, null,
				appliction);
		col.setCache("/data/data/miriren.groups/cache/grouplist.cache");
		return col.useCache();
	}

	/**
	 * When col is null, the URL comes from a fresh getLoginDataInstance call, which can throw;
	 * this is why the method declares Exception. When col exists, the loginData field is read
	 * instead. The same split appears in the other methods that declare Exception.
	 */
	public XmlProtocol getUserInfo() throws Exception {
		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(53, appliction),
					dataCreator.getLoginDataInstance().getUrl_user(), groupXML.toXml().getBytes(),
					groupHD, appliction);
		} else {
			col.reset(HandlerFactory.creator(53, appliction), loginData
					.getUrl_user(), groupXML.toXml().getBytes());
		}
		// A null cache path is given so this request carries no cache file, whatever path an
		// earlier call on the shared col had set.
		col.setCache(null);
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * Factory id 54 against the group URL with no cache path. Unlike getUserInfo, it always reads
	 * loginData and declares no exception.
	 */
	public XmlProtocol getNewGroupInfo() {
		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(54, appliction),
					loginData.getUrl_group(), groupXML.toXml().getBytes(),
					groupHD, appliction);
		} else {
			col.reset(HandlerFactory.creator(54, appliction), loginData
					.getUrl_group(), groupXML.toXml().getBytes());
		}
		col.setCache(null);
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * Same pattern as getUserInfo with factory id 55 and the user URL.
	 */
	public XmlProtocol getCheckingNum() throws Exception {
		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(55, appliction),
					dataCreator.getLoginDataInstance().getUrl_user(), groupXML.toXml().getBytes(),
					groupHD, appliction);
		} else {
			col.reset(HandlerFactory.creator(55, appliction), loginData
					.getUrl_user(), groupXML.toXml().getBytes());
		}
		col.setCache(null);
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * Same pattern with factory id 56.
	 */
	public XmlProtocol sendCheckingNum() throws Exception {
		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(56, appliction),
					dataCreator.getLoginDataInstance().getUrl_user(), groupXML.toXml().getBytes(),
					groupHD, appliction);
		} else {
			col.reset(HandlerFactory.creator(56, appliction), loginData
					.getUrl_user(), groupXML.toXml().getBytes());
		}
		col.setCache(null);
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * Same pattern with factory id 57.
	 */
	public XmlProtocol changePassword() throws Exception {
		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(57, appliction),
					dataCreator.getLoginDataInstance().getUrl_user(), groupXML.toXml().getBytes(),
					groupHD, appliction);
		} else {
			col.reset(HandlerFactory.creator(57, appliction), loginData
					.getUrl_user(), groupXML.toXml().getBytes());
		}
		col.setCache(null);
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * Same pattern with factory id 58.
	 */
	public XmlProtocol changeName() throws Exception {
		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(58, appliction),
					dataCreator.getLoginDataInstance().getUrl_user(), groupXML.toXml().getBytes(),
					groupHD, appliction);
		} else {
			col.reset(HandlerFactory.creator(58, appliction), loginData
					.getUrl_user(), groupXML.toXml().getBytes());
		}
		col.setCache(null);
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * Same pattern with factory id 72.
	 */
	public XmlProtocol changeSex() throws Exception {
		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(72, appliction),
					dataCreator.getLoginDataInstance().getUrl_user(), groupXML.toXml().getBytes(),
					groupHD, appliction);
		} else {
			col.reset(HandlerFactory.creator(72, appliction), loginData
					.getUrl_user(), groupXML.toXml().getBytes());
		}
		col.setCache(null);
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * Both branches read the group URL through a fresh getLoginDataInstance call, even when col
	 * already exists.
	 */
	public XmlProtocol NewSocialAttributeGroups(boolean zip) throws Exception {
		byte[] data;
		// zip selects the body: the PostIcon byte form, which requires groupXML to be a PostIcon,
		// or the plain toXml bytes for any body type.
		if (zip)
			data = ((XMLRequestBodyers.PostIcon) groupXML).toXMLByte();
		else
			data = groupXML.toXml().getBytes();
		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(51, appliction),
					dataCreator.getLoginDataInstance().getUrl_group(), data, groupHD,
					appliction);
		} else {
			col.reset(HandlerFactory.creator(51, appliction),
					dataCreator.getLoginDataInstance().getUrl_group(), data);
		}
		// upload is switched on only for the byte-form body. With zip false, this method sets
		// neither upload nor gzip.
		if (zip)
			col.upload(true);
		col.setCache(null);
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * Same pattern as getUserInfo with factory id 73.
	 */
	public XmlProtocol changeIDN() throws Exception {
		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(73, appliction),
					dataCreator.getLoginDataInstance().getUrl_user(), groupXML.toXml().getBytes(),
					groupHD, appliction);
		} else {
			col.reset(HandlerFactory.creator(73, appliction), loginData
					.getUrl_user(), groupXML.toXml().getBytes());
		}
		col.setCache(null);
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * Factory id 66 against the real URL. No cache path is set here, unlike most of the
	 * factory-based methods around it.
	 */
	public XmlProtocol delGroupMainItem() {
		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(66, appliction),
					loginData.getUrl_real(), groupXML.toXml().getBytes(), groupHD,
					appliction);
		} else {
			col.reset(HandlerFactory.creator(66, appliction), loginData
					.getUrl_real(), groupXML.toXml().getBytes());
		}
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * Factory id 59 against the group URL, with an explicitly cleared cache path.
	 */
	public XmlProtocol groupNewEXA() {
		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(59, appliction),
					loginData.getUrl_group(), groupXML.toXml().getBytes(),
					groupHD, appliction);
		} else {
			col.reset(HandlerFactory.creator(59, appliction), loginData
					.getUrl_group(), groupXML.toXml().getBytes());
		}
		col.setCache(null);
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * Factory id 60 against the user URL. It uses the same fresh-lookup split as getUserInfo but
	 * sets no cache path.
	 */
	public XmlProtocol getMoreInfo() throws Exception {
		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(60, appliction),
					dataCreator.getLoginDataInstance().getUrl_user(), groupXML.toXml().getBytes(),
					groupHD, appliction);
		} else {
			col.reset(HandlerFactory.creator(60, appliction), loginData
					.getUrl_user(), groupXML.toXml().getBytes());
		}
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * Callback into setEmyaoqingData, sent to the real URL.
	 */
	public XmlProtocol emSendYq() {
		BaseHandler h = new BaseHandler(appliction);
		h.setmCallBack(new BaseHandler.CallBack() {
			@Override
			public void callBack(BaseData data) {
				dataCreator.setEmyaoqingData(data);
			}
		});
		if (col == null) {
			col = new XmlProtocol(h, loginData.getUrl_real(), groupXML.toXml()
					.getBytes(), groupHD, appliction);
		} else {
			col.reset(h, loginData.getUrl_real(), groupXML.toXml().getBytes());
		}
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * SetUserOnOffHandler against the user URL, with no options.
	 */
	public XmlProtocol setUserOnOff() {
		SetUserOnOffHandler h = new SetUserOnOffHandler(appliction);
		if (col == null) {
			col = new XmlProtocol(h, loginData.getUrl_user(),
					groupXML.toXml().getBytes(), groupHD, appliction);
		} else {
			col.reset(h, loginData.getUrl_user(), groupXML.toXml().getBytes());
		}
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * Factory id 65 against the group URL.
	 */
	public XmlProtocol addGroupMember() {
		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(65, appliction),
					loginData.getUrl_group(), groupXML.toXml().getBytes(),
					groupHD, appliction);
		} else {
			col.reset(HandlerFactory.creator(65, appliction), loginData
					.getUrl_group(), groupXML.toXml().getBytes());
		}
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}
	/**
	 * Factory id 3 against the group URL, otherwise identical to addGroupMember.
	 */
	public XmlProtocol BulkaddGroupMember() {
		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(3, appliction),
					loginData.getUrl_group(), groupXML.toXml().getBytes(),
					groupHD, appliction);
		} else {
			col.reset(HandlerFactory.creator(3, appliction), loginData
					.getUrl_group(), groupXML.toXml().getBytes());
		}
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}
	/**
	 * A new NewGroupHandler against the group URL.
	 */
	public XmlProtocol kgNewGroup() {
		if (col == null) {
			col = new XmlProtocol(new NewGroupHandler(appliction), loginData
					.getUrl_group(), groupXML.toXml().getBytes(), groupHD,
					appliction);
		} else {
			col.reset(new NewGroupHandler(appliction), loginData
					.getUrl_group(), groupXML.toXml().getBytes());
		}
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * Factory id 61 against the group URL, queued whenever col is stopped.
	 */
	public XmlProtocol getGroupMember(String groupId) {

		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(61, appliction),
					loginData.getUrl_group(), groupXML.toXml().getBytes(),
					groupHD, appliction);
		} else {
			col.reset(HandlerFactory.creator(61, appliction), loginData
					.getUrl_group(), groupXML.toXml().getBytes());
		}
		// One cache file per group in a member subfolder, e.g. groupId "7" gives
		// /data/data/miriren.groups/cache/groupmain/member/7. This sits beside the per-group files
		// of getGroupMainInfo.
		String cache = "/data/data/miriren.groups/cache/groupmain/member/" + groupId;
		col.setCache(cache);
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * The creator(67) result must be a MyTrendsHandler. flag true puts it in append mode before it
	 * is sent to the dynamic URL.
	 */
	public XmlProtocol getMyThreadsData(boolean flag) {
		MyTrendsHandler handler = (MyTrendsHandler) HandlerFactory.creator(
				67, appliction);
		if (flag)
			handler.append();
		if (col == null) {
			col = new XmlProtocol(handler, loginData.getUrl_dynamic(),
					groupXML.toXml().getBytes(), groupHD, appliction);
		} else {
			col
					.reset(handler, loginData.getUrl_dynamic(), groupXML.toXml()
							.getBytes());
		}
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}
//热门推荐
	public XmlProtocol getProdectsCommend(){
		// Append mode is always on here, and the endpoint is a fixed address rather than one taken
		// from LoginData.
		ProdectsCommendHandler pch = (ProdectsCommendHandler) HandlerFactory.creator(75, appliction);
		pch.append();
		if (col == null) {
			col = new XmlProtocol(pch, "http://web.groupsapp.example/rdmapp.action", groupXML.toXml().getBytes(), groupHD, appliction);
		} else {
			col.reset(pch, "http://web.groupsapp.example/rdmapp.action", groupXML.toXml().getBytes());
		}
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}
	/**
	 * Same flow as getMyThreadsData, but with a MyHomeGroupHandler from creator(69).
	 */
	public XmlProtocol getMyThreadsData2(boolean flag) {
		MyHomeGroupHandler handler = (MyHomeGroupHandler) HandlerFactory
				.creator(69, appliction);
		if (flag)
			handler.append();
		if (col == null) {
			col = new XmlProtocol(handler, loginData.getUrl_dynamic(),
					groupXML.toXml().getBytes(), groupHD, appliction);
		} else {
			col
					.reset(handler, loginData.getUrl_dynamic(), groupXML.toXml()
							.getBytes());
		}
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	public XmlProtocol getMyOrJoinGroupListData(boolean flag, String groupsFlag,boolean isBuild) {
		MyOrJoinGroupHandler groupHandler = new MyOrJoinGroupHandler(
				appliction);
		// isBuild is written straight into the handler's field before append mode is decided and
		// before the handler is attached to col.
		groupHandler.isBuild = isBuild;
		if (flag) {
			groupHandler.append();
		}
		if (col == null) {
			col = new XmlProtocol(groupHandler,
					loginData.getUrl_group(), groupXML.toXml().getBytes(),
					groupHD, appliction);
		} else {
			col.reset(groupHandler, loginData.getUrl_group(),
					groupXML.toXml().getBytes());
		}
		String s = "/data/data/miriren.groups/cache/groupmain/mygroups" + groupsFlag;
		if (col.isStoped()) {
			appliction.addTask(col.asTask(), 1);
		}
		return col;
	}

	/**
	 * isDy chooses the handler: CardHandler2, or CardHandler built with false. Both go to the user
	 * URL with no cache path.
	 */
	public XmlProtocol getCard(boolean isDy) {
		DefaultHandler h = null;
		if (isDy) {
			h = new CardHandler2(appliction);
		} else {
			h = new CardHandler(appliction,false);
		}
		if (col == null) {
			col = new XmlProtocol(h, loginData.getUrl_user(), groupXML.toXml()
					.getBytes(), groupHD, appliction);
		} else {
			col.reset(h, loginData.getUrl_user(), groupXML.toXml().getBytes());
		}
		col.setCache(null);
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	 /**
	  * Same request as getCard's non-isDy branch, except that CardHandler is built with true.
	  */
	 public XmlProtocol goGroupAuth() {
	 BaseHandler h = new CardHandler(appliction,true);
	 if (col == null) {
	 col = new XmlProtocol(h, loginData.getUrl_user(), groupXML.toXml()
	 .getBytes(), groupHD, appliction);
	 } else {
	 col.reset(h, loginData.getUrl_user(), groupXML.toXml().getBytes());
	 }
	 col.setCache(null);
	 if (col.isStoped())
	 appliction.addTask(col.asTask(), 1);
	 return col;
	 }

	/**
	 * Factory id 154 against the group URL, with no cache path.
	 */
	public XmlProtocol getGroupDet() {
		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(154, appliction),
					loginData.getUrl_group(), groupXML.toXml().getBytes(),
					groupHD, appliction);
		} else {
			col.reset(HandlerFactory.creator(154, appliction), loginData
					.getUrl_group(), groupXML.toXml().getBytes());
		}
		col.setCache(null);
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * Factory id 62 against the group URL.
	 */
	public XmlProtocol delGroupMember() {

		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(62, appliction),
					loginData.getUrl_group(), groupXML.toXml().getBytes(),
					groupHD, appliction);
		} else {
			col.reset(HandlerFactory.creator(62, appliction), loginData
					.getUrl_group(), groupXML.toXml().getBytes());
		}
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * Callback into setDelOneNoticeData, sent to the dynamic URL.
	 */
	public XmlProtocol delOneTrend() {
		BaseHandler h = new BaseHandler(appliction);
		h.setmCallBack(new BaseHandler.CallBack() {
			@Override
			public void callBack(BaseData data) {
				dataCreator.setDelOneNoticeData(data);
			}
		});
		if (col == null) {
			col = new XmlProtocol(h, loginData.getUrl_dynamic(), groupXML
					.toXml().getBytes(), groupHD, appliction);
		} else {
			col.reset(h, loginData.getUrl_dynamic(), groupXML.toXml()
					.getBytes());
		}
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * SetGroupOnOffHandler against the group URL.
	 */
	public XmlProtocol changeGroupSearchOn() {
		SetGroupOnOffHandler seth = new SetGroupOnOffHandler(appliction);
		if (col == null) {
			col = new XmlProtocol(seth, loginData.getUrl_group(), groupXML
					.toXml().getBytes(), groupHD, appliction);
		} else {
			col.reset(seth, loginData.getUrl_group(), groupXML.toXml()
					.getBytes());
		}
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * Factory id 63 against the group URL.
	 */
	public XmlProtocol changeGroupPushInfo() {
		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(63, appliction),
					loginData.getUrl_group(), groupXML.toXml().getBytes(),
					groupHD, appliction);
		} else {
			col.reset(HandlerFactory.creator(63, appliction), loginData
					.getUrl_group(), groupXML.toXml().getBytes());
		}
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * groupXML must be an XMLRequestBodyers.NewYuXin. Its byte form goes to the voice URL with
	 * upload(true).
	 */
	public XmlProtocol newYuXin() {
		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(70, appliction),
					loginData.getUrl_voice(),
					((XMLRequestBodyers.NewYuXin) groupXML).toXMLByte(),
					groupHD, appliction);
		} else {
			col.reset(HandlerFactory.creator(70, appliction), loginData
					.getUrl_voice(),
					((XMLRequestBodyers.NewYuXin) groupXML).toXMLByte());
		}
		col.upload(true);
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}
	
	/**
	 * Identical to newYuXin apart from the handler, which comes from factory id 12 instead of 70.
	 */
	public XmlProtocol newYuXin2() {
		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(12, appliction),
					loginData.getUrl_voice(),
					((XMLRequestBodyers.NewYuXin) groupXML).toXMLByte(),
					groupHD, appliction);
		} else {
			col.reset(HandlerFactory.creator(12, appliction), loginData
					.getUrl_voice(),
					((XMLRequestBodyers.NewYuXin) groupXML).toXMLByte());
		}
		col.upload(true);
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * Shares factory id 70 and the voice URL with newYuXin, but it sends the plain toXml body and
	 * does not set upload.
	 */
	public XmlProtocol yuXinDeta() {
		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(70, appliction),
					loginData.getUrl_voice(), groupXML.toXml().getBytes(),
					groupHD, appliction);
		} else {
			col.reset(HandlerFactory.creator(70, appliction), loginData
					.getUrl_voice(), groupXML.toXml().getBytes());
		}
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * The creator(70) handler must be a SpeechHandler so append can be switched on when isMore is
	 * true.
	 */
	public XmlProtocol yuXinMore(boolean isMore) {
		SpeechHandler handler = (SpeechHandler) HandlerFactory.creator(70,
				appliction);
		if (isMore)
			handler.append();
		// groupXML must be an XMLRequestBodyers.YUXINDeta here, since the body is its toVpoXml()
		// form rather than toXml().
		if (col == null) {
			col = new XmlProtocol(handler, loginData.getUrl_voice(),
					((XMLRequestBodyers.YUXINDeta) groupXML).toVpoXml()
							.getBytes(), groupHD, appliction);
		} else {
			col.reset(handler, loginData.getUrl_voice(),
					((XMLRequestBodyers.YUXINDeta) groupXML).toVpoXml()
							.getBytes());
		}
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * creator(71) must return an IsOKHandler, and groupXML must be an AddOtherGroupXml. Its
	 * toXml() is the body sent to the user URL.
	 */
	public XmlProtocol addGroup() {
		IsOKHandler handler = (IsOKHandler) HandlerFactory.creator(71, appliction);
		if (col == null) {
			col = new XmlProtocol(handler, loginData.getUrl_user(),
					((XMLRequestBodyers.AddOtherGroupXml) groupXML).toXml()
							.getBytes(), groupHD, appliction);
		} else {
			col.reset(handler, loginData.getUrl_user(),
					((XMLRequestBodyers.AddOtherGroupXml) groupXML).toXml()
							.getBytes());
		}
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * Uses the same factory id 71 as addGroup, but sends the plain toXml body to the doing URL.
	 */
	public XmlProtocol upL() {
		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(71, appliction),
					loginData.getUrl_doing(), groupXML.toXml().getBytes(),
					groupHD, appliction);
		} else {
			col.reset(HandlerFactory.creator(71, appliction), loginData
					.getUrl_doing(), groupXML.toXml().getBytes());
		}
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * groupXML must be a PostIcon. Its byte form goes to the real URL with upload(true).
	 */
	public XmlProtocol postIcon() {
		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(64, appliction),
					loginData.getUrl_real(),
					((XMLRequestBodyers.PostIcon) groupXML).toXMLByte(),
					groupHD, appliction);
		} else {
			col.reset(HandlerFactory.creator(64, appliction), loginData
					.getUrl_real(), ((XMLRequestBodyers.PostIcon) groupXML)
					.toXMLByte());
		}
		col.upload(true);
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * Uses a fixed endpoint rather than LoginData, and groupXML must be a LoginXml whose
	 * toVmmsgXml() supplies the body.
	 */
	public XmlProtocol changeValidFriend() {
		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(11, appliction),
					"http://api.groupsapp.example/quan/real/user",
					((XMLRequestBodyers.LoginXml) groupXML).toVmmsgXml()
							.getBytes(), groupHD, appliction);
		} else {
			col.reset(HandlerFactory.creator(11, appliction),
					"http://api.groupsapp.example/quan/real/user",
					((XMLRequestBodyers.LoginXml) groupXML).toVmmsgXml()
							.getBytes());
		}
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

	/**
	 * groupXML must be a PostIcon. Its byte form goes to the user URL through factory id 13, with
	 * upload(true).
	 */
	public XmlProtocol regInfoPerfect() {
		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(13, appliction),
					loginData.getUrl_user(),
					((XMLRequestBodyers.PostIcon) groupXML).toXMLByte(),
					groupHD, appliction);
		} else {
			col.reset(HandlerFactory.creator(13, appliction), loginData
					.getUrl_user(), ((XMLRequestBodyers.PostIcon) groupXML)
					.toXMLByte());
		}
		col.upload(true);
		if (col.isStoped())
			appliction.addTask(col.asTask(), 1);
		return col;
	}

}
