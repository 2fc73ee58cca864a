/*
 * Shows two paged lists in a FlowAdapterView, trends and notices, plus a private-letter list that
 * is built and loaded the same way but is not handed to the pager adapter. Each list runs the same
 * cycle: onCreate or a page switch tries a cached response first, and otherwise queues a request
 * through GroupsAppliction.addAfterLoginTask. The request's dialog callback reads the parsed data
 * back from dataCreator, copies it into the list behind an adapter, then updates the pull-down
 * view and the tab title in names. Tapping an item routes on its ctp and gmt values to a follow-up
 * request, whose callback opens the next screen or removes the item. Each request keeps its
 * XmlProtocol in a field so it can be reused with reset and checked with isCancle, while tempcol
 * and noticeTempcol point at the latest trends-side and notice-side request.
 */
package miriren.groups.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.CacheHelper;
import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.StartACT;
import miriren.groups.adapter.FlowAdapterView;
import miriren.groups.adapter.MemberOprateAdapter;
import miriren.groups.adapter.TrendsAdapter;
import miriren.groups.comment.CommentACT;
import miriren.groups.comment.SpeechDetACT;
import miriren.groups.comment.VoteACT;
import miriren.groups.interfaces.HDialog;
import miriren.groups.login.BaseACT;
import miriren.groups.parser.ActivityData;
import miriren.groups.parser.BaseData;
import miriren.groups.parser.CardData;
import miriren.groups.parser.CardData2;
import miriren.groups.parser.CommentData;
import miriren.groups.parser.GroupListData;
import miriren.groups.parser.GroupMainData;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.LoginData;
import miriren.groups.parser.NotifyHandler;
import miriren.groups.parser.PriLetterHandler;
import miriren.groups.parser.SpeechData;
import miriren.groups.parser.TrendsData;
import miriren.groups.parser.TrendsHandler;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.TrendsPOJO;
import miriren.groups.ui.SimplePullDownView;
import miriren.groups.ui.TitleFlowIndicatorView;
import miriren.groups.util.DBUtil;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.SettingHelper;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态和通知界面
 * 
 */
public class TrendsLetterMessageACT extends BaseACT {
	
	/**
	 * Pull-down wrapper around the trends list. Its refresh and load-more callbacks, set in
	 * setUpTrendsViews, drive refresh and getMoreData.
	 */
	private SimplePullDownView mPullDownView;
	/**
	 * Read from the "from_where" extra. jumpPage finishes directly for 5 or 7 and goes through
	 * goBack for any other value.
	 */
	private int fromWhere;
	/**
	 * Request slots are kept in fields so a later call can reset the same protocol instead of
	 * building a new one, and so callbacks can ask it isCancle before touching the UI.
	 */
	private XmlProtocol actcol;
	private XmlProtocol cardcol;
	private XmlProtocol cmtactcol;
	private XmlProtocol cmtvotecol;
	private XmlProtocol accdecXmlCol, delOneNoticeCol;
	private XmlProtocol listcol;
	private XmlProtocol clearCol;
	private XmlProtocol audioCol;
	private XmlProtocol discussCol;
	private XmlProtocol votecol;
	/**
	 * Number of rows requested per page for trends, notices, letters, comment lists and speech
	 * details.
	 */
	private int pageSize = 40;
	private XmlProtocol grouplistcol;
	private String phone_number;
	private View trendsView;
	private FlowAdapterView flowView;
	private TitleFlowIndicatorView indicator;
	private TrendsAdapter trendsAdapter;
	/**
	 * Read from the "isTipGo" extra. When true, onCreate skips the cache and always refetches the
	 * opening page.
	 */
	private boolean isTipGo;//提示过没

	/**
	 * Copied from the tapped trend in onSucceed. doComment's callback reads it to decide whether
	 * the comment screen gets the "t" false extra and the header extras.
	 */
	public String ctp;
	/**
	 * Set true by load-more and false by pull refresh. ACTDialog combines it with isFirst to
	 * choose which completion call ends the spinner.
	 */
	boolean isMore;
	/**
	 * Index of the page last switched to. The right header button clears trends on page 0 and
	 * notices on any other page.
	 */
	int switchPos;
	/**
	 * Row index with list header views subtracted. For example, a tap at pos 3 with one header
	 * gives 2. doVote and accOrdec remove the item at this index.
	 */
	private int selectedPosition;
	/**
	 * Full-screen size from getScreenWH. It is applied to the empty views only when the screen is
	 * taller than 800 pixels.
	 */
	private LinearLayout.LayoutParams params;
	private int heightPixels;
	private int widthPixels;
	private Hutils hutils;
	private String voteUrl;
	private TrendsData data;
	private List<TrendsPOJO> trends;
	private ListView list;
	private TrendsPOJO selectedTrend;
	/**
	 * Set by doComment to the activity or the real URL and passed on as the "url" extra to
	 * CommentACT.
	 */
	private String url = null;
	private View trendsEmpty;
	/**
	 * Set by refresh and getMoreData and cleared when a trends response or login failure arrives.
	 */
	private boolean onLoading = false;
	/**
	 * Becomes false once trends come from the cache or a response, or once an item is tapped.
	 * Switching back to page 0 then re-renders from dataCreator instead of fetching again.
	 */
	private boolean toRefresh = true;// 是否该刷新
	/**
	 * True until the first trends response. While it is true, responses end with
	 * onLoadMoreComplete, which closes the first-load footer, rather than onRefreshComplete.
	 */
	private boolean isFirst = true;
	/**
	 * Tab titles shared with MemberOprateAdapter. The refreshUI methods overwrite an entry and
	 * then call indicator.refreshTitle so the new text shows.
	 */
	private String[] names = new String[2];
	/** 监听器*/
	private View.OnClickListener doClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The left button leaves the screen the same way the back key does. The right button
			// asks to clear whichever list is on the current page.
			switch (v.getId()) {
			case R.id.btn_left:
				jumpPage();
				break;
			case R.id.btn_right_2:
				if (switchPos == 0){
					showClearDLG();
				} else {
					noticeShowClearDLG();
				}
				break;
			}
		}
	};
	
	@Override
	protected void dlg_left() {
		super.dlg_left();
		HDefaultDialog hd = new HDefaultDialog() {
			@Override
			public void hit() {
				action_doing = false;
				// A cancelled group-list request is ignored. noticeTempcol points at that request
				// because getNoticeGroupList sets it.
				if (noticeTempcol.isCancle()) {
				} else {
					removeLoading();
					try {
						GroupListData data = dataCreator.getGroupListData3();
						if (data.isOk()) {
							noticeRemoveOprate();
							noticeFowardToSelectGroup();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void error() {
				removeLoading();
				Toast.makeText(TrendsLetterMessageACT.this,getText(R.string.net_error), Toast.LENGTH_SHORT).show();
				action_doing = false;
				if (noticeTempcol.isCancle()) {
				} else {
				}
			}
		};
		// The network fetch is needed only when the cached list is not ok or cannot be read, and
		// both of those paths use this URL.
		String url = loginData.getUrl_group();
		try {
			GroupListData data = dataCreator.getGroupListData3();
			if (data.isOk()) {
				noticeRemoveOprate();
				noticeFowardToSelectGroup();
			} else {
				getNoticeGroupList(hd, url);
			}
		} catch (Exception e) {
			e.printStackTrace();
			getNoticeGroupList(hd, url);
		}
	}
	
	/**
	 * Passes the tapped notice's w, ni and cuid to SelectGroupACT, with from_where fixed at 3.
	 */
	private void noticeFowardToSelectGroup() {
		Intent intent = new Intent(this, SelectGroupACT.class);
		intent.putExtra("did", noticeTrentPojo.w);
		intent.putExtra("na", noticeTrentPojo.ni);
		intent.putExtra("uid", noticeTrentPojo.cuid);
		intent.putExtra("from_where", 3);
		startActivity(intent);
	}

	/**
	 * Shows the spinner, lets Util.getGroupList reuse or replace noticeGrouplistcol, and records
	 * the request in noticeTempcol so hd's cancel check refers to it.
	 */
	private void getNoticeGroupList(HDefaultDialog hd, String url) {
		showLoading();
		noticeGrouplistcol = Util.getGroupList(hd, noticeGrouplistcol,
				this, phone_number, url, 1);
		noticeTempcol = noticeGrouplistcol;
	}
	
	/**
	 * Requests a card for the notice sender's cuid, sending mo with it. On an ok response,
	 * NoticeCardDLG opens UserInviteInfoACT.
	 */
	private void getNoticeCard(String mo) {
		showLoading();
		GroupsAppliction appliction = (GroupsAppliction) getApplication();
		XMLRequestBodyers.CardXml xml = new XMLRequestBodyers.CardXml(getApplication());
		xml.key = "dyhe";
		xml.tel = loginData.telephonyNumber;
		xml.mo = mo;
		xml.uid = noticeTrentPojo.cuid;
		// getCard(true) returns the protocol that was used. It is stored back into noticeCardcol
		// so the next call reuses it and the callbacks can check it.
		noticeCardcol = new ReadySkip(new NoticeCardDLG(), xml,
				noticeCardcol, appliction).getCard(true);
		noticeTempcol = noticeCardcol;
	}
	
	/**
	 * error shows the network toast only while the card request is not cancelled. hit always
	 * clears the spinner first, so a cancelled request still leaves no loading view behind.
	 */
	class NoticeCardDLG extends HDefaultDialog {
		@Override
		public void error() {
			if (!noticeCardcol.isCancle()) {
				try {
					removeLoading();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(TrendsLetterMessageACT.this, R.string.net_error,
						0).show();
			}
		}

		@Override
		public void hit() {
			log.d("hit");
			try {
				removeLoading();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!noticeCardcol.isCancle()) {
				try {
					CardData2 data = dataCreator.getcardData2();
					if (data.isOk()) {
						Intent intent = new Intent(TrendsLetterMessageACT.this, UserInviteInfoACT.class);
						intent.putExtra("did", noticeTrentPojo.w);
						intent.putExtra("ly", noticeTrentPojo.rcs);
						startActivity(intent);
					} else {
						Toast.makeText(TrendsLetterMessageACT.this, data.srsh_s4,
								0).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Callbacks for delOneNotice. On an ok response the notice at noticeP is removed locally;
	 * otherwise the server's srsh_s4 text is shown.
	 */
	class DelDLG extends HDefaultDialog{

		@Override
		public void error() {
			if (!delOneNoticeCol.isCancle()) {
				removeLoading();
				Toast.makeText(TrendsLetterMessageACT.this, R.string.net_error,
						0).show();
			}
		}

		@Override
		public void hit() {
			if (delOneNoticeCol.isCancle()) {
			} else {
				removeLoading();
				try {
					BaseData data = dataCreator.getDelOneNoticeData();
					if (data.isOk()) {
						noticeRemoveOprate();
					} else {
						Toast.makeText(TrendsLetterMessageACT.this,
								data.srsh_s4, 0).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
	}

	/**
	 * Uses dialog 0 through showDialog as its spinner instead of showLoading. CardDLG closes it
	 * with myDismissDialog(0) on both success and error.
	 */
	private void getCard(String uid, String groupid) {
		GroupsAppliction appliction = (GroupsAppliction) getApplication();
		XMLRequestBodyers.CardXml xml = new XMLRequestBodyers.CardXml(getApplication());
		xml.tel = loginData.telephonyNumber;
		xml.uid = uid;
		xml.w = groupid;
		ReadySkip readySkip = new ReadySkip(new CardDLG(), xml, cardcol,
				appliction);
		cardcol = readySkip.getCard(false);
		tempcol = cardcol;
		try {
			showDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class CardDLG extends HDefaultDialog {
		@Override
		public void error() {
			if (!cardcol.isCancle()) {
				try {
					myDismissDialog(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(TrendsLetterMessageACT.this, R.string.net_error,
						0).show();
			}
		}

		@Override
		public void hit() {
			try {
				myDismissDialog(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!cardcol.isCancle()) {
				try {
					CardData data = dataCreator.getcardData();
					if (data.isOk()) {
						noticeRemoveOprate();
						Intent intent = new Intent(TrendsLetterMessageACT.this, UserRegistInfoACT.class);
						// SINGLE_TOP reuses a UserRegistInfoACT that is already on top instead of
						// stacking a second one.
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					} else {
						Toast.makeText(TrendsLetterMessageACT.this, data.srsh_s4,
								0).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Used for notices with gmt "5". On an ok response, GoGroupAuthDialog removes the notice and
	 * opens GroupAuthACT with the notice's w and rcs.
	 */
	private void goGroupAuth(XMLRequestBodyers.CardXml xml) {
		showLoading();
		ReadySkip api = new ReadySkip(new GoGroupAuthDialog(), xml,
				noticeGoGroupAuth, (GroupsAppliction) getApplication());
		noticeGoGroupAuth = api.goGroupAuth();
		tempcol = noticeGoGroupAuth;
	}
	
	class GoGroupAuthDialog extends HDDialog {
		@Override
		public void hit() {
			if (!noticeGoGroupAuth.isCancle()) {
				removeLoading();
				try {
					CardData data = dataCreator.getgoGroupAuthData();
					if (data.isOk()) {
						noticeRemoveOprate();
						startActivity(new Intent(TrendsLetterMessageACT.this, GroupAuthACT.class).putExtra("did", noticeTrentPojo.w).putExtra("ly", noticeTrentPojo.rcs));
					} else {
						Toast.makeText(TrendsLetterMessageACT.this, data.srsh_s4,
								0).show();
					}
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void error() {
			if (!noticeGoGroupAuth.isCancle()) {
				removeLoading();
				Toast.makeText(TrendsLetterMessageACT.this, R.string.net_error,
						0).show();
			}
		}
	}
	
	/**
	 * Set after a successful agree. getNoticeData then shows the spinner for the follow-up
	 * refresh, and NoticeACTDialog removes it and clears this flag.
	 */
	private boolean isagreerefush = false;
	/**
	 * Called from the notice adapter's callback with a row position inside notices, with no header
	 * offset. The request key is changed only when Tools.stringEquals matches gmt with 4, which
	 * also adds na and uid, or with 5. Any other gmt keeps the key the constructor set.
	 */
	private void agreeAdd(int position, View view) {
		TrendsPOJO tp = notices.get(position);
		String uid = loginData.uid;
		XMLRequestBodyers.AgreeComeGroupXml xml = new XMLRequestBodyers.AgreeComeGroupXml(getApplication(),
				tp.gw, tp.w, tp.ni,tp.cuid);
		log.e(tp.toString());
		if(Tools.stringEquals(tp.gmt, 4)){
			xml.key = "gtyjrg";
			xml.na = loginData.ni;
			xml.uid = uid;
		}else if(Tools.stringEquals(tp.gmt, 5)){
			xml.key = "gjrq";
		}
		log.e(xml.toXml()+"");
		// col_agreeAdd is passed in for reuse and then replaced by the protocol ReadySkip returns,
		// which the callbacks check with isCancle.
		ReadySkip apiAccessor = new ReadySkip(new AgreeAddDLG(view),xml, col_agreeAdd,(GroupsAppliction) getApplication());
		col_agreeAdd = apiAccessor.agreeComeGroup();
		showLoading();
	}
	
	private XmlProtocol col_agreeAdd;
	/**
	 * Holds the row view that was tapped so it can be hidden on success.
	 */
	class AgreeAddDLG extends HDDialog{
		View view = null;
		public AgreeAddDLG(View view) {
			this.view = view;
		}
		@Override
		public void hit() {
			removeLoading();
			if(col_agreeAdd.isCancle()){
			}else{
				try {
					BaseData data = dataCreator.getAgreeComeGroup();
					if(data.isOk()){
						Toast.makeText(TrendsLetterMessageACT.this, "请求成功", 0).show();
						// The tapped view is hidden at once. The whole notice list is then
						// refetched by noticeRefresh, with the spinner shown because isagreerefush
						// is set.
						view.setVisibility(View.GONE);
						isagreerefush = true;
						refreshGroupReceiver();
						noticeRefresh();
					}else{
						Toast.makeText(TrendsLetterMessageACT.this, data.srsh_s4, 0).show();
					}
				} catch (Exception e) {
					Toast.makeText(TrendsLetterMessageACT.this, R.string.net_error, 0).show();
				}
			}
		}

		@Override
		public void error() {
			removeLoading();
			if(col_agreeAdd.isCancle()){
			}else{
				Toast.makeText(TrendsLetterMessageACT.this, R.string.net_error, 0).show();
			}
		}
	}
	
	/**
	 * Callback for go. hit cancels refCol, reads the group main data and, when it is ok, opens
	 * GroupMainACT for the tapped notice. A parse exception ends hit silently.
	 */
	HDialog goGroupHd = new HDDialog() {
		@Override
		public void hit() {
			removeLoading();
			refCol.cancle();
			GroupMainData mainData = null;
			try {
				mainData = dataCreator.getGroupMainData();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (mainData.isOk()) {
				goNext();
			} else {
				showToast(mainData.srsh_s4);
			}
		}

		@Override
		public void error() {
			showToast(R.string.net_error);
		}
	};
	
	private XmlProtocol refCol;

	/**
	 * Requests the main info for group id, passing "0" and "10" as the start and size arguments.
	 * The returned protocol is kept in refCol.
	 */
	private void go(String id) {
		showLoading();
		XMLRequestBodyers.GroupMainXML groupMainXML = new XMLRequestBodyers.GroupMainXML(this, id, "0", "10", "",
				"");
		ReadySkip readySkip = new ReadySkip(goGroupHd, groupMainXML, refCol,
				(GroupsAppliction) getApplication());
		refCol = readySkip.refGroupMainInfo(id);
	}

	private void goNext() {
		Intent intent = new Intent(this, GroupMainACT.class);
		intent.putExtra("groupId", noticeTrentPojo.gw);
		intent.putExtra("gName", noticeTrentPojo.gn);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			phone_number = loginData.telephonyNumber;
		} catch (Exception e) {
			e.printStackTrace();
		}

		getScreenWH();
		hutils = new Hutils(instance);
		trendsView = inflater.inflate(R.layout.trends2, null);
		setUpTrendsViews();
		setPreBack(true);

		int target = getIntent().getIntExtra("target", 0);
		fromWhere = getIntent().getIntExtra("from_where", 0);
		isTipGo = getIntent().getBooleanExtra("isTipGo", false);
		log.d("fromWhere:" + fromWhere);
		// The private-letter and notice pages both inflate the notice layout. Both must exist
		// before initNotice and initPrivateLetter run below.
		priLetterView = inflater.inflate(R.layout.notice, null);// 私信界面初始化
		noticeView = inflater.inflate(R.layout.notice, null);
		names[0] = getString(R.string.trends);
		names[1] = getString(R.string.notice);
		flowView = (FlowAdapterView) findViewById(R.id.viewflow);
		// The pager adapter receives only the trends and notice views, with names as their titles.
		MemberOprateAdapter adapter = new MemberOprateAdapter(this,new View[] { trendsView, noticeView }, names);
		indicator = (TitleFlowIndicatorView) findViewById(R.id.viewflowindic);// 设置标题内容和监听
		indicator.setTitleListener(adapter);
		indicator.setSwitchViewListener(new MySwitchViewListener());
		indicator.setScreen(this);
		
		flowView.setFlowIndicator(indicator);
		// Opens the pager on page target.
		flowView.setAdapter(this, adapter, target, false);
		initNotice();
		initPrivateLetter();
		isFirst = true;
		log.e(isTipGo+"isTipGo");
		// Unless isTipGo is set, the opening page first tries its cache. A cache hit sets
		// toRefresh false and fills the list from dataCreator; a miss fetches from the network.
		// The target 1 branch repeats this with the notice cache and makes its decision through
		// toRefresh as well.
		if (target == 0) {
			mPullDownView.addFoot();
			mPullDownView.onFirstLoad();
			if(!isTipGo){
				if (getTrendsCacheData()) {
					onLoadingOver();
					toRefresh = false;
				}
			}
			if (toRefresh) {
				refresh();
			} else {
				notifyChangeData();
			}
		} else if (target == 1) {
			mNoticePullDownView.addFoot();
			mNoticePullDownView.onFirstLoad();
			if(!isTipGo){
				if (getNoticeTrendsCacheData()) {
					onLoadingOver();
					toRefresh = false;
				}
			}
			log.e(toRefresh+"toRefresh");
			if (toRefresh) {
				noticeRefresh();
			} else {
				noticeNotifyChangeData();
			}
		}
	}

	@Override
	protected void doResume() throws Exception {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		log.e("trendsletter--------destroy");
	}
	
	/**
	 * 获取屏幕分辨率
	 */
	private void getScreenWH() {
		// Reads the display size once. A LayoutParams of exactly that width and height is kept for
		// the empty-list views.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		heightPixels = dm.heightPixels;
		widthPixels = dm.widthPixels;
		params = new LinearLayout.LayoutParams(widthPixels, heightPixels);
	}

	/**
	 * 数据改变
	 */
	private void notifyChangeData() {
		// Rebuilds trends from the TrendsData held by dataCreator, which was filled by the cache
		// or an earlier response. More rows are allowed while the list is shorter than l1 parsed
		// as an int; for example, 40 rows with l1 "55" leaves load-more on. refreshUI runs even if
		// any step throws.
		try {
			trends.clear();
			data = dataCreator.getTrendsDataInstance();
			trends.addAll(data.v);
			boolean hasMore = trends.size() < Integer.valueOf(data.l1);
			mPullDownView.setHasMore(hasMore);
			trendsAdapter.notifyDataSetChanged();
			// The first render closes the first-load footer. Later renders close the header
			// refresh and stamp it with the current time.
			if (isFirst){
				isFirst = false;
				mPullDownView.onLoadMoreComplete();
			} else {
				mPullDownView.onRefreshComplete(Hutils.getTime());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		refreshUI();
	}

	@Override
	protected int getLayoutID() {
		return R.layout.flow_member2;
	}

	@Override
	protected void SetUpHeaderViews() {
		center_txt.setTextSize(21);
		center_txt.setText("消息");
	}

	@Override
	protected void setUpViews() {
	}

	/** 初始化control */
	protected void setUpTrendsViews() {
		// The trends list created here is shared with TrendsAdapter. Every later update mutates it
		// in place and then notifies the adapter.
		trends = new ArrayList<TrendsPOJO>();
		mPullDownView = (SimplePullDownView) trendsView
				.findViewById(R.id.pull_down_view);
		mPullDownView.setRefreshListioner(new SimplePullDownView.OnRefreshListioner() {
			@Override
			public void onRefresh() {
				isMore = false;
				refresh();
			}

			@Override
			public void onLoadMore() {
				isMore = true;
				getMoreData();
			}
		});
		trendsEmpty = inflater.inflate(R.layout.trends_empty, null);// 设置预加载布局
		// On screens taller than 800 pixels the empty view fills the whole screen; smaller screens
		// keep its inflated size.
		if (heightPixels > 800) {
			trendsEmpty.setLayoutParams(params);
		}
		mPullDownView.setEmptyHeaderView(trendsEmpty);
		list = (ListView) trendsView.findViewById(R.id.list);
		list.setCacheColorHint(Color.WHITE);
		// The right header button is shared by all pages. Each refreshUI variant enables it and
		// disables it again when its own list is empty.
		btn_right_2.setBackgroundResource(R.drawable.btn_cls_trends_bg);
		btn_right_2.setOnClickListener(doClick);
		findViewById(R.id.btn_left).setOnClickListener(doClick);
		trendsAdapter = new TrendsAdapter(inflater, trends, this, list);
		list.setAdapter(trendsAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				log.d("pos = " + pos + " header = " + list.getHeaderViewsCount());
				toRefresh = false;
				// Taps on header rows give a pos below the header count and are ignored. Setting
				// toRefresh false first keeps a return to page 0 from refetching.
				selectedPosition = pos - list.getHeaderViewsCount();
				if ((pos) >= list.getHeaderViewsCount()) {
					selectedTrend = trends.get(selectedPosition);
					// Work runs only after login through addAfterLoginTask. onSucceed routes on
					// ctp: "1", "2" and "3" load comments, "4" loads speech details, and "0" with
					// gmt "1" asks accept or decline. Any other combination does nothing.
					GroupsAppliction.IafterLogin il = new GroupsAppliction.IafterLogin() {
						@Override
						public void onSucceed() {
							log.d("类型 = " + selectedTrend.ctp + " , ctp = " + selectedTrend.ctp);
							ctp = selectedTrend.ctp;
							if (selectedTrend.ctp.equals("3")
									|| selectedTrend.ctp.equals("1")
									|| selectedTrend.ctp.equals("2")) {
								showLoading();
								doComment(selectedTrend.ctp);
							} else if (selectedTrend.ctp.equals("4")) {
								doSpeech();
							} else if (selectedTrend.ctp.equals("0") && selectedTrend.gmt.equals("1")) {
								removeLoading();
								showAccOrDecDialog(selectedTrend.gn);
							} 
						}
						@Override
						public void onFall() {
							// Both failure callbacks clear the spinner unless the request tied to
							// this item type has been cancelled. A request that was never created
							// counts as not cancelled.
							if (discussCol == null || !discussCol.isCancle()) {
								removeLoading();
							}
						}
						@Override
						public void onError() {
							if (selectedTrend.ctp.equals("1")) {
								if (actcol == null || !actcol.isCancle()) {
									removeLoading();
								}
							} else if (selectedTrend.ctp.equals("2")) {
								if (votecol == null || !votecol.isCancle()) {
									removeLoading();
								}
							} else if (selectedTrend.ctp.equals("3")) {
								if (discussCol == null || !discussCol.isCancle()) {
									removeLoading();
								}
							} else {
								removeLoading();
							}
						}
					};
					((GroupsAppliction) getApplication()).addAfterLoginTask(il);
				}
			}
		});
	}

	private void doComment(String temp) {
		// Asks for the first pageSize comments (k1 0, g1 pageSize) of item ew in group gw. A ctp
		// of "1" goes to the activity URL through cmtactcol; any other ctp goes to the real URL
		// through cmtvotecol. Each protocol is created once and reset afterwards.
		XMLRequestBodyers.CommentXml cXml = new XMLRequestBodyers.CommentXml(
				getApplication(), selectedTrend.gw);
		cXml.k1 = 0;
		cXml.g1 = pageSize;
		cXml._id = selectedTrend.ew;
		cXml.key = "tvpo";
		cXml.gid = selectedTrend.gw;
		cXml.tp = 4;
		HDefaultDialog svd = new HDefaultDialog() {
			@Override
			public void hit() {
				// tempcol is set to the chosen protocol just before the task is queued, so this
				// check refers to this comment request unless a newer request has replaced
				// tempcol.
				if (tempcol.isCancle()) {
				} else {
					removeLoading();
					try {
						final CommentData cd = dataCreator
								.getCommentDataInstance();
						if (cd.isOk()) {
							Intent intent = new Intent();
							intent.putExtra("_id", selectedTrend.ew);
							intent.putExtra("groupId", selectedTrend.gw);
							// gItem is ctp parsed as an int, so "2" becomes 2. Only ctp "3" gets
							// "t" false and the header extras, using group name gn, or the
							// shared-title string with "1" when gn is empty.
							intent.putExtra("gItem", Integer.parseInt(selectedTrend.ctp));
							intent.putExtra("url", url);
							if (ctp.equals("3")){
								log.e(cd.img+"------"+selectedTrend);
								intent.putExtra("t", false);
								if(Tools.isEmpty(selectedTrend.gn)){
									hutils.putCommonHeadIntent(intent,getString(R.string.multi_quan_fenxiang),cd.ni,cd.img,"1");
								}else{
									hutils.putCommonHeadIntent(intent,selectedTrend.gn,cd.ni,cd.img,"0");
								}
							}else{
								intent.putExtra("t", true);
							}
							intent.setClass(TrendsLetterMessageACT.this,CommentACT.class);
							startActivity(intent);
						} else {
							Toast.makeText(TrendsLetterMessageACT.this,
									getText(R.string.operation_failed),
									0).show();
						}
					} catch (Exception e) {
					}
				}
			}
			@Override
			public void error() {
				removeLoading();
				if (tempcol.isCancle()) {
				} else {
					Toast.makeText(TrendsLetterMessageACT.this,
							getText(R.string.net_error), 0).show();
				}
			}
		};
		boolean act_cmt = selectedTrend.ctp.equals("1") ? true : false;
		XmlProtocol xcol;
		if (act_cmt) {
			url = loginData.getUrl_activity();
			if (cmtactcol == null) {
				cmtactcol = new XmlProtocol(HandlerFactory.creator(6, this),
						url, cXml.togetCommentsXml().getBytes(),
						svd, this);
			} else {
				cmtactcol.reset(HandlerFactory.creator(6, this),
						url, cXml.togetCommentsXml().getBytes());
			}
			xcol = cmtactcol;
		} else {
			url = loginData.getUrl_real();
			if (cmtvotecol == null) {
				cmtvotecol = new XmlProtocol(HandlerFactory.creator(6, this),
						url, cXml.togetCommentsXml().getBytes(),
						svd, this);
			} else {
				cmtvotecol.reset(HandlerFactory.creator(6, this), url,
						cXml.togetCommentsXml().getBytes());
			}
			xcol = cmtvotecol;
		}
		tempcol = xcol;
		try {
			((GroupsAppliction) getApplication()).addTask(xcol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doVote() {
		// On an ok vote response, the selected trend is removed, l1 is decreased through subTotal,
		// and VoteACT is opened.
		voteUrl = loginData.getUrl_vote();
		showLoading();
		XMLRequestBodyers.VoteXml vx = new XMLRequestBodyers.VoteXml(getApplication(),
				selectedTrend.gw);
		vx.voteID = selectedTrend.ew;
		HDefaultDialog svd = new HDefaultDialog() {
			@Override
			public void error() {
				removeLoading();
				Toast.makeText(TrendsLetterMessageACT.this,
						getText(R.string.net_error), 0).show();
			}

			@Override
			public void hit() {
				removeLoading();
				if (votecol.isCancle()) {
				} else {
					try {
						if (dataCreator.getVoteDataInstance().isOk()) {
							// Removing from trends alone changes only the visible list. subTotal
							// lowers the stored l1 so later hasMore checks use the smaller total.
							trends.remove(selectedPosition);
							subTotal();
							data.doRefresh = false;
							trendsAdapter.notifyDataSetChanged();
							refreshUI();
							Intent intent = new Intent();
							intent.setClass(TrendsLetterMessageACT.this,
									VoteACT.class);
							startActivity(intent);
						} else {
							Toast.makeText(TrendsLetterMessageACT.this,
									getText(R.string.operation_failed),
									0).show();
						}
					} catch (Exception e) {
					}
				}
			}
		};
		if (votecol == null) {
			votecol = new XmlProtocol(HandlerFactory.creator(8, this),
					voteUrl, vx.toVoteDetXml().getBytes(), svd, this);
		} else {
			votecol.reset(HandlerFactory.creator(8, this),
					voteUrl, vx.toVoteDetXml().getBytes());
		}
		tempcol = votecol;
		try {
			((GroupsAppliction) getApplication()).addTask(votecol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取更多数据
	 */
	protected void getMoreData() {
		// Marks loading and asks getData for the next page in append mode.
		onLoading = true;
		getData(true);
	}

	private void doSpeech() {
		// Fetches speech details from start "0" for pageSize rows through
		// ReadySkip.yuXinMore(false). On an ok response it opens SpeechDetACT with gItem 3 and
		// header extras built from the trend and the response's ns2.
		showLoading();
		HDialog speechDialog = new HDDialog() {
			@Override
			public void hit() {
				removeLoading();
				if (audioCol.isCancle()) {
				} else {
					try {
						SpeechData sd = dataCreator.getSpeechData();
						if (sd.isOk()) {
							Intent intent = new Intent(TrendsLetterMessageACT.this, SpeechDetACT.class);
							intent.putExtra("gItem", 3);
							if(Tools.isEmpty(selectedTrend.gn)){
								hutils.putCommonHeadIntent(intent,getString(R.string.multi_quan_fenxiang),selectedTrend.ni,sd.ns2,"1");
							}
							hutils.putCommonHeadIntent(intent,selectedTrend.gn,selectedTrend.ni,sd.ns2,"0");
							startActivity(intent);
						} else {
							Toast.makeText(TrendsLetterMessageACT.this,
									R.string.operation_failed, 0).show();
						}
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void error() {
				removeLoading();
				if (audioCol.isCancle()) {
				} else {
					Toast.makeText(TrendsLetterMessageACT.this, R.string.net_error, 0)
							.show();
				}
			}
		};
		XMLRequestBodyers.YUXINDeta groupXML = new XMLRequestBodyers.YUXINDeta(getApplication(), selectedTrend.ew, selectedTrend.gw);
		groupXML.start = "0";
		groupXML.num = String.valueOf(pageSize);
		audioCol = new ReadySkip(speechDialog, groupXML,
				audioCol, (GroupsAppliction) getApplication()).yuXinMore(false);
		tempcol = audioCol;
	}

	private void doActivity() {
		// Requests the activity detail for trend ew. On an ok response it opens CommentACT with
		// gItem 1, "t" true and the id w taken from the response rather than from the trend.
		XMLRequestBodyers.ActivityXml actXml = new XMLRequestBodyers.ActivityXml(getApplication(), selectedTrend.gw);
		actXml.actID = selectedTrend.ew;
		String actUrl = loginData.getUrl_activity();
		HDefaultDialog ad = new HDefaultDialog() {
			@Override
			public void error() {
				removeLoading();
				Toast.makeText(TrendsLetterMessageACT.this, TrendsLetterMessageACT.this.getText(R.string.net_error), 1).show();
			}

			@Override
			public void hit() {
				removeLoading();
				if (actcol.isCancle()) {
				} else {
					try {
						ActivityData ad = dataCreator
								.getActivityDataInstance();
						if (ad.isOk()) {
							Intent in = new Intent();
							in.putExtra("_id", ad.w);
							in.putExtra("url", url);
							in.putExtra("groupId", selectedTrend.gw);
							in.putExtra("gItem", 1);
							in.putExtra("t", true);
							in.setClass(TrendsLetterMessageACT.this, CommentACT.class);
							startActivity(in);
						} else {
							Toast.makeText(TrendsLetterMessageACT.this, ad.srsh_s4, 0)
									.show();
						}
					} catch (Exception e) {
					}
				}
			}
		};
		if (actcol == null) {
			actcol = new XmlProtocol(HandlerFactory.creator(5, this),
					actUrl, actXml.toDetailXml().getBytes(), ad, this);
		} else {
			actcol.reset(HandlerFactory.creator(5, this),
					actUrl, actXml.toDetailXml().getBytes());
		}
		tempcol = actcol;
		try {
			((GroupsAppliction) getApplication()).addTask(actcol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showAccOrDecDialog(String mess) {
		// The title is the id_authen text followed by mess. Yes sends "0" to accOrdec and no sends
		// "1".
		final String tip = mess;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(
				getText(R.string.id_authen).toString() + mess).setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				accOrdec(tip, "0");
			}
		}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				accOrdec(tip, "1");
			}
		});
		builder.create().show();
	}

	String flag = "";
	private void accOrdec(String m, String s) {
		// The choice is kept in flag because the callback runs later and must know which answer
		// was sent. The request goes to the dynamic URL with the trend's gw and w.
		flag = s;
		showLoading();
		XMLRequestBodyers.TrendsACCDECXml xml = new XMLRequestBodyers.TrendsACCDECXml(getApplication(), selectedTrend.gw, selectedTrend.w, s);
		xml.tel = loginData.telephonyNumber;
		HDefaultDialog hd = new HDefaultDialog() {
			@Override
			public void hit() {
				// Runs when no request is tracked or the tracked one is not cancelled. tempcol is
				// set to accdecXmlCol below.
				if (tempcol == null || !tempcol.isCancle()) {
					removeLoading();
					BaseData regDataInstance;
					try {
						regDataInstance = dataCreator.getRegDataInstance();
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					if (regDataInstance.isOk()) {
						trends.remove(selectedPosition);
						// trends is filled by copying data.v, so both are trimmed at the same
						// index to stay aligned. subTotal then lowers l1 by one.
						data.v.remove(selectedPosition);
						subTotal();
						data.doRefresh = false;
						trendsAdapter.notifyDataSetChanged();
						refreshUI();
						try {
							GroupListData data = dataCreator.getGroupListData();
							// Accepting raises joinGroupNum by one on the cached group list, so
							// "3" becomes "4". A decline leaves it unchanged, and a parse failure
							// is swallowed.
							if ("0".equals(flag)) {
								data.joinGroupNum = (Integer.parseInt(data.joinGroupNum) + 1) + "";
							} else if ("1".equals(flag)) {
							}
						} catch (Exception e) {
						}
						Toast.makeText(TrendsLetterMessageACT.this, R.string.operation_success, 0).show();
					} else {
						Toast.makeText(TrendsLetterMessageACT.this, data.srsh_s4, 0).show();
					}
				}
			}

			@Override
			public void error() {
				removeLoading();
				if (accdecXmlCol.isCancle()) {
				} else {
					Toast.makeText(TrendsLetterMessageACT.this, getText(R.string.operation_failed), 0).show();
				}
			}
		};
		String Url = loginData.getUrl_dynamic();
		if (accdecXmlCol == null) {
			accdecXmlCol = new XmlProtocol(HandlerFactory.creator(3, this), Url, xml.toXml().getBytes(), hd, this);
		} else {
			accdecXmlCol.reset(HandlerFactory.creator(3, this), Url, xml.toXml().getBytes());
		}
		tempcol = accdecXmlCol;
		try {
			((GroupsAppliction) getApplication()).addTask(accdecXmlCol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 种获取更多的请求 isappend:是否在加载更多数据 */
	private void getData(final boolean isappend) {
		// Runs after login. Loads fresh login data, then builds the trends request starting at k
		// with g rows. Only full refreshes set the cache file that getTrendsCacheData reads on the
		// next start.
		GroupsAppliction.IafterLogin il = new GroupsAppliction.IafterLogin() {
			@Override
			public void onSucceed() {
				try {
					loginData = dataCreator.getLoginDataInstance();
				} catch (Exception e2) {
					e2.printStackTrace();
					return;
				}
				String Url = loginData.getUrl_dynamic();
				String phone_number = loginData.telephonyNumber;
				String k = "0";
				String g = pageSize + "";
				String x = "";
				try {
					if (isappend) {
						// In append mode, k comes from k1 and x from the first row's w. If v is
						// empty, get(0) throws after k is already set, so x stays ""; if the data
						// is missing, both keep their defaults.
						k = dataCreator.getTrendsDataInstance().k1;
						x = dataCreator.getTrendsDataInstance().v.get(0).w;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				String tel = loginData.telephonyNumber;
				XMLRequestBodyers.TrendsXml tXml = new XMLRequestBodyers.TrendsXml(getApplication(), k, g, x, "postmsg", tel);
				tXml.tel = phone_number;
				tXml.start = k;
				tXml.over = g;
				tXml.uid = loginData.uid;
				// The handler type matches the one getTrendsCacheData uses, so cached and live
				// responses are parsed the same way.
				final int type = 300;
				HDialog dlg = new ACTDialog(isappend);
				TrendsHandler th = (TrendsHandler) HandlerFactory.creator(type, TrendsLetterMessageACT.this);
				if (isappend) {
					// Puts the handler in append mode for load-more responses.
					th.append();
				}
				// A new protocol is built on every call. tempcol and listcol both point at it for
				// the cancel checks.
				listcol = new XmlProtocol(th, Url, tXml.toXml().getBytes(), dlg, TrendsLetterMessageACT.this);
				if (!isappend){
					listcol.setCache("/data/data/miriren.groups/cache/trends.cache");
				}
				tempcol = listcol;
				try {
					((GroupsAppliction) getApplication()).addTask(listcol.asTask(), 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFall() {
				onLoadingOver();
			}

			@Override
			public void onError() {
				onLoadingOver();
			}
		};
		((GroupsAppliction) getApplication()).addAfterLoginTask(il);
	}

	private boolean getTrendsCacheData() {
		// Returns CacheHelper.useCache's result for the trends cache file. true lets onCreate skip
		// the network fetch.
		return CacheHelper.useCache(HandlerFactory.creator(300, this), "/data/data/miriren.groups/cache/trends.cache");
	}

	class ACTDialog extends HDDialog {
		/**
		 * Set at request time so the callback knows whether to end a refresh or a load-more.
		 */
		boolean append;

		public ACTDialog(boolean append) {
			this.append = append;
		}

		@Override
		public void hit() {
			if (listcol.isCancle()) {
			} else {
				if (!append){
					onLoadingOver();
				} else {
					onGetMoreOver();
				}
				try {
					// trends is rebuilt from the parsed data.v for both refresh and append
					// responses. The failure toast shows after the copy, and the adapter is
					// notified only on ok.
					data = dataCreator.getTrendsDataInstance();
					data.doRefresh = true;
					trends.clear();
					trends.addAll(data.v);
					if (data == null || !data.isOk()) {
						Toast.makeText(TrendsLetterMessageACT.this, getText(R.string.operation_failed), 0)
								.show();
					} else {
						trendsAdapter.notifyDataSetChanged();
						toRefresh = false;
					}
					int total = Integer.valueOf(data.l1);
					log.d("trends.size = " + trends.size() + " , total = " + total + " , isMore = " + isMore);
					// Load-more stays on only while the list is shorter than l1. For example, 40
					// rows with l1 "40" turns it off, and with "90" it stays on.
					mPullDownView.setHasMore(trends.size() >= total ? false : true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				log.d("isFirst = " + isFirst);
				//成功返回时数据变化头部菊花消失
				if (!isMore && !isFirst) {
					trendsAdapter.notifyDataSetChanged();
					mPullDownView.onRefreshComplete(Hutils.getTime());
				} else {
					isFirst = false;
					trendsAdapter.notifyDataSetChanged();
					mPullDownView.onLoadMoreComplete(Hutils.getTime());
				}
				refreshUI();
			}
		}

		@Override
		public void error() {
			// The spinner is stopped and load-more is disabled even for a cancelled request. The
			// toast and the loading flag are handled only when the request is not cancelled.
			if (!isMore && !isFirst) {
				mPullDownView.onRefreshComplete(Hutils.getTime());
			}else{
				isFirst = false;
				mPullDownView.onLoadMoreComplete(Hutils.getTime());
			}
			mPullDownView.setHasMore(false);
			if (listcol.isCancle()) {
			} else {
				if (!append){
					onLoadingOver();
				} else {
					onGetMoreOver();
				}
				Toast.makeText(TrendsLetterMessageACT.this, getText(R.string.net_error),
						0).show();
			}
		}
	}

	///////////////////////////////////////////////////清空动态///////////////////////////////////////////////////

	/** 执行清空*/
	private void showClearDLG() {
		// There is nothing to clear when no trends are loaded or l1 is "0".
		if (data == null || Tools.stringEquals(data.l1, "0")){
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(TrendsLetterMessageACT.this);
		builder.setTitle(R.string.clear_trends).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				clearTrends();
			}
		}).setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	private void clearTrends() {
		// Sends the first row's w, or "" if the list is empty, with the "del" key.
		showLoading();
		String mw = "";
		try {
			mw = dataCreator.getTrendsDataInstance().v.get(0).w;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		XMLRequestBodyers.DelTrendsXml xml = new XMLRequestBodyers.DelTrendsXml(getApplication(), mw);
		xml.key = "del";
		xml.tel = loginData.telephonyNumber;
		String Url = loginData.getUrl_dynamic();
		HDefaultDialog hd = new HDefaultDialog() {
			@Override
			public void hit() {
				removeLoading();
				if (clearCol.isCancle()) {
				} else {
					try {
						BaseData bd = dataCreator.getRegDataInstance();
						if (bd.isOk()) {
							Toast.makeText(TrendsLetterMessageACT.this,
									R.string.clear_suc, 0).show();
							// On ok, the screen list, the cached instance's v and l1, and the
							// cache file are all cleared. data is set to null so the title loses
							// its count and showClearDLG returns early.
							trends.clear();
							dataCreator.getTrendsDataInstance().v.clear();
							dataCreator.getTrendsDataInstance().l1 = "0";
							CacheHelper.delCache_Trends();
							data = null;
							mPullDownView.setHasMore(false);
							trendsAdapter.notifyDataSetChanged();
							mPullDownView.onRefreshComplete(Hutils.getTime());
							refreshUI();
							mPullDownView.setHasMore(false);
							mPullDownView.onLoadMoreComplete();
						} else {
							Toast.makeText(TrendsLetterMessageACT.this,
									getText(R.string.operation_failed),
									0).show();
						}
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void error() {
				removeLoading();
				log.d("833 error");
				if (clearCol.isCancle()) {
				} else {
					Toast.makeText(TrendsLetterMessageACT.this,
							getText(R.string.operation_failed), 0).show();
				}
			}
		};
		if (clearCol == null) {
			clearCol = new XmlProtocol(HandlerFactory.creator(3, this), Url, xml.toXml().getBytes(), hd, this);
		} else {
			clearCol.reset(HandlerFactory.creator(3, this), Url, xml.toXml().getBytes());
		}
		tempcol = clearCol;
		try {
			((GroupsAppliction) getApplication()).addTask(clearCol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*** 重新获取数据 */
	private void refresh() {
		// A full reload: the request starts at "0" and the response replaces the list.
		onLoading();
		getData(false);
	}

	void onLoading() {
		onLoading = true;
	}

	void onLoadingOver() {
		onLoading = false;
	}

	void onGetMoreOver() {
		onLoading = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			jumpPage();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		// Without a saved phone number or password, goes to StartACT. Otherwise, when the local
		// database has groups, loads the group list and summary from cache for the user's uid
		// before signalling h. The uid comes from login data and falls back to SettingHelper.
		String phone = SettingHelper.getUserLastNumber(this);
		String pwd = SettingHelper.getPwd(this);
		if (Tools.isEmpty(phone) || Tools.isEmpty(pwd)){
			foward();
			return;
		}
		if (DBUtil.getGroupListCount(this) > 0){
			String uid;
			try {
				LoginData loginData = dataCreator.getLoginDataInstance();
				uid = loginData.uid;
			} catch (Exception e) {
				e.printStackTrace();
				uid = SettingHelper.getUserUid(this);
			}
			CacheHelper.getGroupListFromCache(dataCreator, uid);
			CacheHelper.getGroupSummaryFromCache(dataCreator, uid);
		}
		h.sendEmptyMessage(1);
	}

	/** 跳到登录界面 */
	private void foward() {
		// CLEAR_TOP with SINGLE_TOP drops every activity above StartACT and reuses it, then this
		// screen finishes.
		Intent in = new Intent();
		in.setClass(this, StartACT.class);
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(in);
		finish();
	}

	/** refresh UI state */
	private void refreshUI() {
		// Disables the clear button when no trends remain. The tab title gets the count of data.v,
		// so 12 rows give " (12)" and 0 rows add nothing. All exceptions are swallowed.
		try {
			btn_right_2.setEnabled(true);
			if (trends.size() == 0) {
				btn_right_2.setEnabled(false);
			}
			String trendsTile = getString(R.string.trends);
			if(data != null){
				trendsTile += (Tools.stringEquals("0", data.v.size()) ? "" : (" (" +data.v.size() + ")"));
			}
			names[0] = trendsTile;
			indicator.refreshTitle(); //修改后刷新
		} catch (Exception e) {
		}
	}

	private void subTotal() {
		// Lowers l1 by one in place, so "5" becomes "4". A non-numeric value leaves it unchanged.
		try {
			int total = Integer.valueOf(dataCreator.getTrendsDataInstance().l1);
			total--;
			dataCreator.getTrendsDataInstance().l1 = total + "";
		} catch (Exception e) {
		}
	}

	@Override
	protected void dlg_right() {
		super.dlg_right();
	}

	private void fowardToSelectGroup() {
	}

	/**
	 * Shows the spinner and reuses or replaces grouplistcol through Util.getGroupList.
	 */
	private void getGroupList(HDefaultDialog hd, String url) {
		showLoading();
		grouplistcol = Util.getGroupList(hd, grouplistcol, this, phone_number, url, 1);
	}

	class MySwitchViewListener implements TitleFlowIndicatorView.SwitchViewListener {
		@Override
		public void onSwitched(View view, int position) {
			log.d("onSwitched pos:" + position);
			Message msg = mHandler.obtainMessage();
			msg.what = position;
			switchPos = position;
			switch (position) {
			case 0:
				// When page 0 has no data yet it fetches; otherwise it re-renders what dataCreator
				// already holds.
				if(toRefresh){
					refresh();
				} else {
					notifyChangeData();
				}
				break;
			case 1:
				if (noticeToRefresh){
					// The first visit to a page that still needs data adds the footer and starts
					// the first-load display before the delayed fetch.
					if(isNoticeFirst){
						mNoticePullDownView.addFoot();
						mNoticePullDownView.onFirstLoad();
					}
				}
				mHandler.sendMessageDelayed(msg, 200);
				break;
			case 2:
				if (priLetterToRefresh){
					if(isPriLetterFirst){
						mPriLetterPullDownView.addFoot();
						mPriLetterPullDownView.onFirstLoad();
					}
				}
				mHandler.sendMessageDelayed(msg, 2000);
				break;
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////通知界面
	private String notice_id = "";
	/**
	 * Notice-page state mirrors the trends fields above; noticeP and noticeTrentPojo hold the last
	 * tapped notice row.
	 */
	private int noticeTotalCount = 0;
	private boolean noticeOnLoading = false;
	private boolean noticeToRefresh = true;// 是否该刷新
	private int noticeP;
	private View noticeView, noticeEmpty;
	private SimplePullDownView mNoticePullDownView;
	private boolean isNoticeMore;
	private List<TrendsPOJO> notices;
	private ListView noticeList;
	private TrendsAdapter noticeAdapter;
	private XmlProtocol noticeActcol, noticeCardcol,
			noticeCmtactcol, noticeAudioCol, noticeCmtvotecol;
	private XmlProtocol noticeDiscussCol;
	private XmlProtocol noticeVotecol;
	private TrendsPOJO noticeTrentPojo;
	private String noticeVoteUrl;
	private View noticeDataRL;
	private String noticeUrl = null;
	private TrendsData noticeData;
	private XmlProtocol noticeListcol, noticeClearCol;
	private XmlProtocol noticeGoGroupAuth;
	protected XmlProtocol noticeTempcol;
	private XmlProtocol noticeGrouplistcol, noticeAccdecXmlCol;
	private String noticeFlag = "";
	private boolean isTrendsFirst = true;
	private boolean isNoticeFirst = true;


	private void initNotice() {
		// Builds the notice views, then tries the notice cache. A hit sets noticeToRefresh false,
		// so mHandler case 1 re-renders instead of fetching.
		setNoticeUpViews();
		setPreBack(true);
		if (getNoticeTrendsCacheData()){
			onNoticeLoadingOver();
			noticeToRefresh = false;
		} else {
			isNoticeFirst = true;
			noticeList = (ListView) noticeView.findViewById(R.id.list);// 初始化控件
		}
	}

	/*** 通知数据改变 */
	private void noticeNotifyChangeData() {
		try {
			// Rebuilds notices from dataCreator's notify data. hasMore is computed the same way as
			// for trends, and only the first render closes the footer.
			notices.clear();
			noticeData = dataCreator.getMyNotifyData();
			notices.addAll(noticeData.v);
			noticeAdapter.notifyDataSetChanged();
			boolean hasMore = notices.size() < Integer.valueOf(noticeData.l1);
			mNoticePullDownView.setHasMore(hasMore);
			if (isNoticeFirst){
				mNoticePullDownView.onLoadMoreComplete(null);
				isNoticeFirst = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		noticeRefreshUI();
	}

	class NoticeACTDialog extends HDDialog {
		/**
		 * Mirrors ACTDialog for notices, and also clears the spinner that an agree-triggered
		 * refresh showed.
		 */
		boolean append;

		public NoticeACTDialog(boolean append) {
			this.append = append;
		}

		@Override
		public void hit() {
			if(isagreerefush){
				removeLoading();
				isagreerefush = false;
			}
			if (noticeListcol.isCancle()) {
			} else {
				if (!append){
					onNoticeLoadingOver();
				} else {
					onNoticeGetMoreOver();
				}
				try {
					noticeData = dataCreator.getMyNotifyData();
					noticeData.doRefresh = true;
					log.d(noticeData.v.toString());
					notices.clear();
					notices.addAll(noticeData.v);
					// Unlike trends, the notice adapter is notified only when the response is ok;
					// otherwise a failure toast is shown.
					if (noticeData.isOk()) {
						noticeAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(TrendsLetterMessageACT.this,
								getText(R.string.operation_failed), 0).show();
					}
					int total = Integer.valueOf(noticeData.l1);
					log.d("notices.size = " + notices.size() + " , total = " + total + " , isMore = " + isNoticeMore);
					mNoticePullDownView.setHasMore(notices.size() >= total ? false : true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				log.d("isFirst = " + isNoticeFirst);
				if (!isNoticeMore && !isNoticeFirst) {
					noticeAdapter.notifyDataSetChanged();
					mNoticePullDownView.onRefreshComplete(Hutils.getTime());
				} else {
					isNoticeFirst = false;
					noticeAdapter.notifyDataSetChanged();
					mNoticePullDownView.onLoadMoreComplete(Hutils.getTime());
				}
				noticeRefreshUI();
			}
		}

		@Override
		public void error() {
			if(isagreerefush){
				removeLoading();
				isagreerefush = false;
			}
			if (!isNoticeMore && !isNoticeFirst) {
				mNoticePullDownView.onRefreshComplete(Hutils.getTime());
			}else{
				isNoticeFirst = false;
				mNoticePullDownView.onLoadMoreComplete(Hutils.getTime());
			}
			mNoticePullDownView.setHasMore(false);
			if (noticeListcol.isCancle()) {
			} else {
				if (!append){
					onNoticeLoadingOver();
				} else {
					onNoticeGetMoreOver();
				}
				Toast.makeText(TrendsLetterMessageACT.this, getText(R.string.net_error),
						0).show();
			}
		}
	}

	/*** 设置控件 */
	protected void setNoticeUpViews() {
		notices = new ArrayList<TrendsPOJO>();
		// Same setup as the trends page, plus an adapter callback that sends a row's button tap to
		// agreeAdd.
		mNoticePullDownView = (SimplePullDownView) noticeView.findViewById(R.id.pull_down_view);
		mNoticePullDownView.setRefreshListioner(noticeRefreshListener);
		noticeEmpty = inflater.inflate(R.layout.trends_empty, null);// 设置预加载布局
		TextView noticeText = (TextView) noticeEmpty.findViewById(R.id.tip_trends);
		noticeText.setText(R.string.nonew_notice);
		if (heightPixels > 800) {
			noticeEmpty.setLayoutParams(params);
		}
		mNoticePullDownView.setEmptyHeaderView(noticeEmpty);
		noticeList = (ListView) noticeView.findViewById(R.id.list);
		noticeList.setCacheColorHint(Color.WHITE);
		noticeAdapter = new TrendsAdapter(inflater, notices, this, noticeList);
		noticeAdapter.setCallBack(new TrendsAdapter.CallBack() {
			@Override
			public void handleClick(int position, View view) {
				agreeAdd(position, view);
			}
		});
		noticeList.setAdapter(noticeAdapter);
		noticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				noticeToRefresh = false;
				// Header rows are skipped, and noticeP is kept for noticeRemoveOprate once a
				// follow-up request succeeds.
				noticeP = pos - noticeList.getHeaderViewsCount();
				if (pos >= noticeList.getHeaderViewsCount()) {
					noticeTrentPojo = notices.get(noticeP);
					GroupsAppliction.IafterLogin il = new GroupsAppliction.IafterLogin() {
						@Override
						public void onSucceed() {
							// Routing for notices: ctp "0" with gmt "4" or "8"/"3" opens the
							// group through go(gw), gmt "5" (asks to join my group) the verification
							// screen, gmt "6"/"7" opens the sender's info by cuid,
							// gmt "2" (asks to be added to a group of mine) the asker's card, and gmt
							// "9" (a new user) asks, then adds him to my groups (dlg_left).
							// Other notices do nothing on tap.
							if (noticeTrentPojo.ctp.equals("0") && noticeTrentPojo.gmt.equals("4")) {
								removeLoading();
								go(noticeTrentPojo.gw);
							} else if (noticeTrentPojo.ctp.equals("0") && noticeTrentPojo.gmt.equals("5")) {
								XMLRequestBodyers.CardXml xml = new XMLRequestBodyers.CardXml(getApplication());
								xml.key = "dyhe";
								xml.uid = noticeTrentPojo.cuid;
								xml.w = noticeTrentPojo.gw;
								goGroupAuth(xml);
							} else if (noticeTrentPojo.ctp.equals("0") && (noticeTrentPojo.gmt.equals("6") || noticeTrentPojo.gmt.equals("7"))) {
								removeLoading();
								initMyInfo("he", noticeTrentPojo.cuid);
							} else if (noticeTrentPojo.ctp.equals("0") && (noticeTrentPojo.gmt.equals("8") || noticeTrentPojo.gmt.equals("3"))) {
								removeLoading();
								go(noticeTrentPojo.gw);
							} else if (noticeTrentPojo.ctp.equals("0") && noticeTrentPojo.gmt.equals("2")) {
								getNoticeCard(noticeTrentPojo.cuid);
							} else if (noticeTrentPojo.ctp.equals("0") && noticeTrentPojo.gmt.equals("9")) {
								showCommonDialog(getText(R.string.invate_in_group).toString(), noticeTrentPojo.ni);
							} 
						}
						@Override
						public void onFall() {
							// Failure handling mirrors the trends list but checks the notice-side
							// protocols.
							if (noticeDiscussCol == null || !noticeDiscussCol.isCancle()) {
								removeLoading();
							}
						}
						@Override
						public void onError() {
							if (noticeTrentPojo.ctp.equals("1")) {
								if(noticeActcol == null || !noticeActcol.isCancle()){
									removeLoading();
								}
							} else if (noticeTrentPojo.ctp.equals("2")) {
								if(noticeVotecol == null || !noticeVotecol.isCancle()){
									removeLoading();
								}
							} else if (noticeTrentPojo.ctp.equals("3")) {
								if(noticeDiscussCol == null || !noticeDiscussCol.isCancle()){
									removeLoading();
								}
							} else {
								removeLoading();
							}
						}
					};
					((GroupsAppliction) getApplication()).addAfterLoginTask(il);
				}
			}
		});
	}

	protected void getNoticeMoreData() {
		// Marks notice loading and fetches the next notice page in append mode.
		noticeOnLoading = true;
		getNoticeData(true);
	}

	private void showNoticeAccOrDecDialog(String mess) {
		// Same dialog as showAccOrDecDialog, but the answer goes to noticeAccOrdec.
		final String tip = mess;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(
				getText(R.string.id_authen).toString() + mess).setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				noticeAccOrdec(tip, "0");
			}
		}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				noticeAccOrdec(tip, "1");
			}
		});
		builder.create().show();
	}

	private void noticeAccOrdec(String m, String s) {
		// The choice is stored in noticeFlag for the callback. On ok the tapped notice is removed,
		// and accepting raises joinGroupNum by one, so "2" becomes "3".
		noticeFlag = s;
		showLoading();
		XMLRequestBodyers.TrendsACCDECXml xml = new XMLRequestBodyers.TrendsACCDECXml(getApplication(), noticeTrentPojo.gw, noticeTrentPojo.w, s);
		xml.tel = loginData.telephonyNumber;
		HDefaultDialog hd = new HDefaultDialog() {
			@Override
			public void hit() {
				if (noticeTempcol == null || !noticeTempcol.isCancle()) {
					removeLoading();
					BaseData regDataInstance;
					try {
						regDataInstance = dataCreator.getRegDataInstance();
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					if (regDataInstance.isOk()) {
						noticeRemoveOprate();
						if ("0".equals(noticeFlag)) {
							try {
								GroupListData data = dataCreator.getGroupListData();
								data.joinGroupNum = (Integer.parseInt(data.joinGroupNum) + 1) + "";
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if ("1".equals(noticeFlag)) {
							log.d("trends jujue~!!!");
						}
						Toast.makeText(TrendsLetterMessageACT.this, R.string.operation_success, 0).show();
					} else {
						Toast.makeText(TrendsLetterMessageACT.this, noticeData.srsh_s4, 0).show();
					}
				}
			}

			@Override
			public void error() {
				removeLoading(); 
				if (noticeAccdecXmlCol.isCancle()) {
				} else {
					Toast.makeText(TrendsLetterMessageACT.this, getText(R.string.operation_failed), 0).show();
				}
			}
		};
		String Url = loginData.getUrl_dynamic();
		if (noticeAccdecXmlCol == null) {
			noticeAccdecXmlCol = new XmlProtocol(HandlerFactory.creator(3, this), Url, xml.toXml().getBytes(), hd, this);
		} else {
			noticeAccdecXmlCol.reset(HandlerFactory.creator(3, this), Url, xml.toXml().getBytes());
		}
		noticeTempcol = noticeAccdecXmlCol;
		try {
			((GroupsAppliction) getApplication()).addTask(noticeAccdecXmlCol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void getNoticeData(final boolean isappend) {
		// Same flow as getData, but it uses NotifyHandler, the notify cache file and
		// NoticeACTDialog. It shows the spinner first when an agree triggered the refresh.
		GroupsAppliction.IafterLogin il = new GroupsAppliction.IafterLogin() {
			@Override
			public void onSucceed() {
				try {
					loginData = dataCreator.getLoginDataInstance();
				} catch (Exception e2) {
					e2.printStackTrace();
					return;
				}
				String Url = loginData.getUrl_dynamic();
				String phone_number = loginData.telephonyNumber;
				String k = "0";
				String g = pageSize + "";
				String x = "";
				try {
					if (isappend) {
						k = dataCreator.getMyNotifyData().k1;
						x = dataCreator.getMyNotifyData().v.get(0).w;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				String tel = loginData.telephonyNumber;
				XMLRequestBodyers.TrendsXml tXml = new XMLRequestBodyers.TrendsXml(getApplication(), k, g, x, "groupmsg", tel);
				tXml.tel = phone_number;
				tXml.start = k;
				tXml.over = g;
				tXml.uid = loginData.uid;
				HDialog dlg = new NoticeACTDialog(isappend);
				NotifyHandler nh = new NotifyHandler(TrendsLetterMessageACT.this);
				if (isappend) {
					nh.append();
				}
				if(isagreerefush){
					showLoading();
				}
				noticeListcol = new XmlProtocol(nh, Url, tXml.toXml().getBytes(), dlg, TrendsLetterMessageACT.this);
				if (!isappend){
					noticeListcol.setCache("/data/data/miriren.groups/cache/notify");
				}
				noticeTempcol = noticeListcol;
				try {
					((GroupsAppliction) getApplication()).addTask(noticeTempcol.asTask(), 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFall() {
				onNoticeLoadingOver();
			}

			@Override
			public void onError() {
				onNoticeLoadingOver();
			}
		};
		((GroupsAppliction) getApplication()).addAfterLoginTask(il);
	}

	private boolean getNoticeTrendsCacheData() {
		// Returns whether the notify cache file could be loaded through CacheHelper.useCache.
		return CacheHelper.useCache(HandlerFactory.creator(303, this), "/data/data/miriren.groups/cache/notify");
	}

	private void noticeShowClearDLG() {
		// There is nothing to clear when no notices are loaded or l1 is "0".
		if (noticeData == null || Tools.stringEquals("0", noticeData.l1))
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(
				TrendsLetterMessageACT.this);
		builder.setTitle(R.string.clear_trends_notice)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								clearNotices();
							}
						}).setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	private void clearNotices() {
		// Uses the "delmsg" key and the first notice's w. On ok it clears the notice list, the
		// cached data and the cache file, and sets noticeData to null.
		showLoading();
		String mw = "";
		try {
			mw = dataCreator.getMyNotifyData().v.get(0).w;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		XMLRequestBodyers.DelTrendsXml xml = new XMLRequestBodyers.DelTrendsXml(getApplication(), mw);
		xml.key = "delmsg";
		xml.tel = loginData.telephonyNumber;
		String Url = loginData.getUrl_dynamic();
		HDefaultDialog hd = new HDefaultDialog() {
			@Override
			public void hit() {
				removeLoading();
				if (noticeClearCol.isCancle()) {
				} else {
					try {
						BaseData bd = dataCreator.getRegDataInstance();
						if (bd.isOk()) {
							Toast.makeText(TrendsLetterMessageACT.this,
									R.string.clear_suc, 0).show();
							notices.clear();
							dataCreator.getMyNotifyData().v.clear();
							dataCreator.getMyNotifyData().l1 = "0";
							CacheHelper.delCache_Notice();
							noticeData = null;
							mNoticePullDownView.setHasMore(false);
							noticeAdapter.notifyDataSetChanged();
							mNoticePullDownView
									.onRefreshComplete(Hutils.getTime());
							noticeRefreshUI();
						} else {
							Toast.makeText(TrendsLetterMessageACT.this,
									getText(R.string.operation_failed),
									0).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void error() {
				removeLoading();
				if (noticeClearCol.isCancle()) {
				} else {
					Toast.makeText(TrendsLetterMessageACT.this,
							getText(R.string.operation_failed), 0).show();
				}
			}
		};
		if (noticeClearCol == null) {
			noticeClearCol = new XmlProtocol(HandlerFactory.creator(3, this), Url, xml.toXml().getBytes(), hd, this);
		} else {
			noticeClearCol.reset(HandlerFactory.creator(3, this), Url, xml.toXml().getBytes());
		}
		noticeTempcol = noticeClearCol;
		try {
			((GroupsAppliction) getApplication()).addTask(noticeClearCol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void refreshNotice() {
		// A pull refresh is never an append, so isNoticeMore is cleared before reloading.
		isNoticeMore = false;
		noticeRefresh();
	}

	private void noticeRefresh() {
		// Marks notice loading and refetches the notice list from the start.
		onNoticeLoading();
		getNoticeData(false);
	}

	void onNoticeLoading() {
		noticeOnLoading = true;
	}

	void onNoticeLoadingOver() {
		// Unlike the trends version, this also closes the header refresh.
		noticeOnLoading = false;
		mNoticePullDownView.onRefreshComplete();
	}

	void onNoticeGetMoreOver() {
		// Clears the loading flag and closes the load-more footer.
		noticeOnLoading = false;
		mNoticePullDownView.onLoadMoreComplete();
	}

	private void noticeRefreshUI() {
		// Disables the clear button when notices is empty. The title gets the count of
		// noticeData.v, for example " (3)" for three rows.
		try {
			btn_right_2.setEnabled(true);
			if (notices.size() == 0) {
				btn_right_2.setEnabled(false);
			}
			String noticeTitle = getString(R.string.notice);
			if(noticeData != null){
				noticeTitle += (Tools.stringEquals("0", noticeData.v.size()) ? "" : (" (" +noticeData.v.size() + ")"));
			}
			names[1] = noticeTitle;
			indicator.refreshTitle(); //修改后刷新
		} catch (Exception e) {
		}
	}

	private void noticeSubTotal() {
		// Lowers the notice l1 by one in place. A non-numeric value is logged and left unchanged.
		try {
			int total = Integer.valueOf(dataCreator.getMyNotifyData().l1);
			total--;
			dataCreator.getMyNotifyData().l1 = String.valueOf(total);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/////////////////////////////////////////////////刷新优化///////////////////////////////////////////////////

	private SimplePullDownView.OnRefreshListioner noticeRefreshListener = new SimplePullDownView.OnRefreshListioner() {
		@Override
		public void onRefresh() {
			refreshNotice();
		}
		@Override
		public void onLoadMore() {
			isNoticeMore = true;
			getNoticeMoreData();
		}
	};

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The delayed switch messages land here. what 1 is the notice page and what 2 the
			// letter page. Each page either fetches or re-renders from dataCreator, then rewrites
			// its title.
			switch (msg.what) {
			case 1:
				if(noticeToRefresh){
					onNoticeLoading();
					isNoticeMore = false;
					noticeRefresh();
				}else{
					noticeNotifyChangeData();
				}
				noticeRefreshUI();
				break;
			case 2:
				if(priLetterToRefresh){
					onPriLetterLoading();
					isPriLetterMore = false;
					priLetterRefresh();
				}else{
					priLetterNotifyChangeData();
				}
				priLetterRefreshUI();
				break;
			}
		}
	};
	
	///////////////////////////////////////////////////////////////////////私信界面
	protected TrendsPOJO priLetterTrentPojo;
	/**
	 * Private-letter state mirrors the notice fields.
	 */
	protected boolean isPriLetterMore;
	public TrendsData priLetterData;
	public boolean isPriLetterFirst;
	public XmlProtocol priLetterListcol;
	protected XmlProtocol priLetterTempcol;
	private SimplePullDownView mPriLetterPullDownView;
	private ListView priLetterList;
	private TrendsAdapter priLetterAdapter;
	private View priLetterEmpty;
	private View priLetterView;
	private ArrayList<TrendsPOJO> priLetters;
	private int priLetterP;
	/**
	 * Starts false as a field default, and initPrivateLetter only ever sets it false, so mHandler
	 * case 2 re-renders from dataCreator.
	 */
	protected boolean priLetterToRefresh;
	private boolean priLetterOnLoading;
	
	private SimplePullDownView.OnRefreshListioner priLetterRefreshListener = new SimplePullDownView.OnRefreshListioner() {
		// A pull refresh clears isPriLetterMore and refetches the letter list.
		@Override
		public void onRefresh() {
			isPriLetterMore = false;
			priLetterRefresh();
		}
		@Override
		public void onLoadMore() {
			isPriLetterMore = true;
			getNoticeMoreData();
		}
	};
	private XmlProtocol priLetterActcol;
	private XmlProtocol priLetterDiscussCol;
	private XmlProtocol priLetterVotecol;

	private void initPrivateLetter() {
		// Builds the letter views, then tries the letter cache. A hit marks loading over and keeps
		// priLetterToRefresh false.
		setPriLetterUpViews();
		setPreBack(true);
		if (getPriLetterTrendsCacheData()){
			onPriLetterLoadingOver();
			priLetterToRefresh = false;
		} else {
			isPriLetterFirst = true;
			priLetterList = (ListView) priLetterView.findViewById(R.id.list);// 初始化控件
		}
	}

	private boolean getPriLetterTrendsCacheData() {
		// Returns whether the letter cache file could be loaded through CacheHelper.useCache.
		return CacheHelper.useCache(HandlerFactory.creator(304, this), "/data/data/miriren.groups/cache/priletter");
	}

    /** 设置控件 */
    protected void setPriLetterUpViews() {
        // Same setup as the notice page, but with no item click listener or adapter callback, so
        // letter rows are only displayed.
        priLetters = new ArrayList<TrendsPOJO>();
        mPriLetterPullDownView = (SimplePullDownView) priLetterView.findViewById(R.id.pull_down_view);
        mPriLetterPullDownView.setRefreshListioner(priLetterRefreshListener);
        priLetterEmpty = inflater.inflate(R.layout.trends_empty, null);// 设置预加载布局
        TextView noticeText = (TextView) priLetterEmpty.findViewById(R.id.tip_trends);
        noticeText.setText(R.string.nonew_priletter);
        if (heightPixels > 800) {
        	priLetterEmpty.setLayoutParams(params);
        }
        mPriLetterPullDownView.setEmptyHeaderView(priLetterEmpty);
        priLetterList = (ListView) priLetterView.findViewById(R.id.list);
        priLetterList.setCacheColorHint(Color.WHITE);
        priLetterAdapter = new TrendsAdapter(inflater, priLetters, this, priLetterList);
        priLetterList.setAdapter(priLetterAdapter);
    }
    
	private void getPriLetterData(final boolean isappend) {
		// Same flow as getNoticeData with the "lstmsg" tag, PriLetterHandler and the letter cache
		// file. Here k, g and x reach the request only through the constructor.
		GroupsAppliction.IafterLogin il = new GroupsAppliction.IafterLogin() {
			@Override
			public void onSucceed() {
				try {
					loginData = dataCreator.getLoginDataInstance();
				} catch (Exception e2) {
					e2.printStackTrace();
					return;
				}
				String Url = loginData.getUrl_dynamic();
				String phone_number = loginData.telephonyNumber;
				String k = "0";
				String g = pageSize + "";
				String x = "";
				try {
					if (isappend) {
						k = dataCreator.getPriLetterData().k1;
						x = dataCreator.getPriLetterData().v.get(0).w;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				String tel = loginData.telephonyNumber;
				XMLRequestBodyers.TrendsXml tXml = new XMLRequestBodyers.TrendsXml(getApplication(), k, g, x, "lstmsg", tel);
				tXml.tel = phone_number;
				PriLetterACTDialog dlg = new PriLetterACTDialog(isappend);
				PriLetterHandler nh = new PriLetterHandler(TrendsLetterMessageACT.this);
				if (isappend) {
					nh.append();
				}
				priLetterListcol = new XmlProtocol(nh, Url, tXml.toXml().getBytes(), dlg, TrendsLetterMessageACT.this);
				if (!isappend){
					priLetterListcol.setCache("/data/data/miriren.groups/cache/priletter");
				}
				priLetterTempcol = priLetterListcol;
				try {
					((GroupsAppliction) getApplication()).addTask(priLetterTempcol.asTask(), 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFall() {
				onPriLetterLoadingOver();
			}

			@Override
			public void onError() {
				onPriLetterLoadingOver();
			}
		};
		((GroupsAppliction) getApplication()).addAfterLoginTask(il);
	}
    
    class PriLetterACTDialog extends HDDialog {
    	/**
    	 * Mirrors NoticeACTDialog for the letter list.
    	 */
    	boolean append;

        public PriLetterACTDialog(boolean append) {
            this.append = append;
        }

        @Override
        public void hit() {
            if (priLetterListcol.isCancle()) {
            } else {
                if (!append){
                	onPriLetterLoadingOver();
                } else {
                	onPriLetterGetMoreOver();
                }
                try {
                	priLetterData = dataCreator.getPriLetterData();
                	priLetterData.doRefresh = true;
                	priLetters.clear();
                	priLetters.addAll(priLetterData.v);
                    if (priLetterData.isOk()) {
                    	priLetterAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(TrendsLetterMessageACT.this, getText(R.string.operation_failed), 0).show();
                    }
                    int total = Integer.valueOf(priLetterData.l1);
                    log.d("priLetters.size = " + priLetters.size() + " , total = " + total + " , isMore = " + isPriLetterMore);
                    mPriLetterPullDownView.setHasMore(priLetters.size() >= total ? false : true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                log.d("isFirst = " + isPriLetterFirst);
                if (!isPriLetterMore && !isPriLetterFirst) {
                	priLetterAdapter.notifyDataSetChanged();
                	mPriLetterPullDownView.onRefreshComplete(Hutils.getTime());
                } else {
                	isPriLetterFirst = false;
                	priLetterAdapter.notifyDataSetChanged();
                	mPriLetterPullDownView.onLoadMoreComplete(Hutils.getTime());
                }
                priLetterRefreshUI();
            }
        }

        @Override
        public void error() {
            if (!isPriLetterMore && !isPriLetterFirst) {
            	mPriLetterPullDownView.onRefreshComplete(Hutils.getTime());
            }else{
            	isPriLetterFirst = false;
            	mPriLetterPullDownView.onLoadMoreComplete(Hutils.getTime());
            }
            mPriLetterPullDownView.setHasMore(false);
            if (priLetterListcol.isCancle()) {
            } else {
                if (!append){
                	onPriLetterLoadingOver();
                } else {
                    onPriLetterGetMoreOver();
                }
                Toast.makeText(TrendsLetterMessageACT.this, getText(R.string.net_error),
                        0).show();
            }
        }
    }

	/*** 通知数据改变 */
	private void priLetterNotifyChangeData() {
		// Rebuilds priLetters from dataCreator's letter data and enables load-more while the list
		// is shorter than l1. Exceptions are swallowed.
		try {
			priLetters.clear();
			priLetterData = dataCreator.getPriLetterData();
			priLetters.addAll(priLetterData.v);
			priLetterAdapter.notifyDataSetChanged();
			boolean hasMore = priLetters.size() < Integer.valueOf(priLetterData.l1);
			mPriLetterPullDownView.setHasMore(hasMore);
			if (isNoticeFirst){
				mPriLetterPullDownView.onLoadMoreComplete(null);
				isPriLetterFirst = false;
			}
		} catch (Exception e) {
		}
		priLetterRefreshUI();
	}
	
	private void priLetterRefreshUI() {
		// The count comes from l1 rather than the list size, so l1 "7" gives " (7)". The text is
		// written into names[1], the same slot the notice title uses.
		try {
			btn_right_2.setEnabled(true);
			if (priLetters.size() == 0) {
				btn_right_2.setEnabled(false);
			}
			String priLetterTitle = getString(R.string.private_letter);
			if(priLetterData != null){
				priLetterTitle += (Tools.stringEquals("0", priLetterData.l1) ? "" : (" (" +priLetterData.l1 + ")"));
			}
			names[1] = priLetterTitle;
			indicator.refreshTitle();
		} catch (Exception e) {
		}
	}

	private void priLetterRefresh() {
		// Marks letter loading and refetches the letter list from the start.
		onPriLetterLoading();
		getPriLetterData(false);
	}

	void onPriLetterLoading() {
		priLetterOnLoading = true;
	}
	
	void onPriLetterLoadingOver() {
		priLetterOnLoading = false;
	}
	
	void onPriLetterGetMoreOver() {
		priLetterOnLoading = false;
	}
	
	///////////////////////////////////////////////////删除单条///////////////////////////////////////////////////
	private void delOneNotice(String did) {
		// Spinner failures are ignored so the delete request is still sent. DelDLG removes the
		// notice at noticeP on an ok response.
		try {
			showLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
		GroupsAppliction appliction = (GroupsAppliction) getApplication();
		XMLRequestBodyers.DelOneTrendsXml xml = new XMLRequestBodyers.DelOneTrendsXml(getApplication());
		xml.tel = loginData.telephonyNumber;
		xml.did = did;
		ReadySkip readySkip = new ReadySkip(new DelDLG(), xml,
				delOneNoticeCol, appliction);
		delOneNoticeCol = readySkip.delOneTrend();
		tempcol = delOneNoticeCol;
	}

	private void noticeRemoveOprate() {
		// Relies on noticeP from the last tap. Removes that row from both notices and
		// noticeData.v, lowers l1, and rewrites the title.
		notices.remove(noticeP);
		noticeData.v.remove(noticeP);
		noticeSubTotal();
		noticeData.doRefresh = false;
		noticeAdapter.notifyDataSetChanged();
		noticeRefreshUI();
	}
	
	private void jumpPage(){
		// Screens opened with from_where 5 or 7 just finish. Any other origin goes through goBack.
		if (fromWhere == 5 || fromWhere == 7){
			finish();
		} else {
			goBack();
		}
	}
	
}
