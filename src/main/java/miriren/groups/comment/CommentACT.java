/*
 * Shows one discussion post as a list header above its comment list, and handles pull-to-refresh,
 * load-more, sending text and voice comments, and deleting comments. Each request is built with
 * XMLRequestBodyers.CommentXml, wrapped in an XmlProtocol that parses with
 * HandlerFactory.creator(6, ...), and queued through the application's addTask. Each callback's
 * hit() or error() then reads the shared CommentData from dataCreator, copies its comments into
 * list_data and notifies commentAdapter. State shared across these paths includes list_data, data,
 * action_doing and tempcol. tempcol is the request whose cancel flag each callback checks before
 * touching the UI.
 */
package miriren.groups.comment;

import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.adapter.CommentAdapter;
import miriren.groups.parser.CommentData;
import miriren.groups.parser.CommentHandler;
import miriren.groups.parser.DelCommentData;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.task.AsyncGroupBigDiscussTask;
import miriren.groups.ui.SimplePullDownView;
import miriren.groups.util.DialogUtils;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.MyMediaRecorder;
import miriren.groups.util.Tools;
import miriren.groups.widget.AsyncImageView;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Registered with the pull-down view in setUpViews, so that view calls onRefresh for a pull and
 * onLoadMore for paging.
 */
public class CommentACT extends BaseCommentACT implements
		SimplePullDownView.OnRefreshListioner{
	RandomAccessFile arf;
	private LinearLayout discuss_detail;
	View footer;
	TextView refresh;
	TextView more;
	private ImageView discuss,voice;
	private TextView share;
	private AsyncImageView photo;
	private TextView name,title;
	private ImageView sex,pic;
	private TextView  num,fo;
	private View shareLL;
	private Hutils hutils;
	private GroupUtil groupUtil;
	/**
	 * Local cache file for the header picture: /sdcard/DCIM/Camera/.big/<data.ns>.jpg.
	 */
	private File discussFile;
	private String discussImg;
	private Bitmap mBitmap2;
	/**
	 * Set when the header picture is shown, either from the cache file or after DownIconDialog.hit
	 * decodes the downloaded file.
	 */
	private boolean img_down_complete;
	private boolean img_downing;
	boolean isTel;
	CharSequence[] items;
	ListView mList;
	SimplePullDownView mPullDownView;
	XmlProtocol col;
	XmlProtocol deletecol;
	XmlProtocol refreshcol;
	XmlProtocol sendcol;
	ACTDialog dlg;
	
	String cmtUrl,deleteUrl;
	String groupId = "";
	String _id = "";
	/**
	 * Start offset sent as k1. refresh resets it to 0 and getData derives it from the last
	 * response's k1.
	 */
	int startIndex = 0;
	int pageSize = 10;
	/**
	 * Page size sent as g1: 10 for a refresh, page_num - 1 = 9 for load-more.
	 */
	int page_num = 10;

	int commentTotal = 0;
	int totalCount = 0;
	/**
	 * True only while the first refresh started from onCreate is pending, so that a failure of
	 * that load closes the screen.
	 */
	private boolean isFirst = false;
	String phone_number;
	
	/**
	 * Latest CommentData snapshot. getData reads k1 from it and the click handler reads uid from
	 * it, so a null here makes those paths throw.
	 */
	CommentData data = null;

	/**
	 * Header views photo, name and shareLL, the comment button and the back button are routed
	 * here. The discuss, voice and pic views also use this listener but fall to the default
	 * branch.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.photo:
				createMTDLG(getIntent().getStringExtra("photo"));
				break;
			case R.id.name:
			case R.id.shareLL:
				initMyInfo("he", data.uid);
				break;
			case R.id.btn_comment:
				showDialog(0);
				break;
			case R.id.btn_left:
				exitEditTip();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Passed to the loading dialog (id 0). Returning false leaves key events unconsumed, and
	 * cancelling needs no cleanup.
	 */
	private DialogUtils.ProcessDialogCallBack processBack = new DialogUtils.ProcessDialogCallBack() {
		@Override
		public boolean doKeyClick(DialogInterface dialog, int keyCode, KeyEvent event, int resultCode) {
			return false;
		}

		@Override
		public void doCancelClick(DialogInterface dialog, int resultCode) {
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// list_data and the helpers must exist before setUpViews runs, because setUpViews adds the
		// cached comments straight into list_data.
		super.onCreate(savedInstanceState);
		try {
			phone_number = dataCreator.getLoginDataInstance().telephonyNumber;
		} catch (Exception e) {
			e.printStackTrace();
		}
		mRecorder = new MyMediaRecorder();
		list_data = new ArrayList<>();
		groupUtil = new GroupUtil();
		hutils=new Hutils(instance);
		setUpViews();
		setPreBack(true);
		_id = getIntent().getStringExtra("_id");
		groupId = getIntent().getStringExtra("groupId");
		cmtUrl = getIntent().getStringExtra("url");
		// A missing gItem gives -1, which picks the default "vpo" key in refresh and getData.
		group_item = getIntent().getIntExtra("gItem", -1);

		// 得到系统震动
		mVibrator = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);
		// 查询评论
		if (group_item == 2 || group_item == 1) {
			// Only item types 1 and 2 fetch a fresh page on open. Other types show the comments
			// already cached in CommentData by setUpViews.
			isFirst = true;
			refresh();
		}
	}

	@Override
	protected void doResume() throws Exception {
		// Reopens the adapter, then refreshUI re-reads the shared CommentData so changes made
		// while the screen was hidden show up.
		commentAdapter.open();
		try {
			refreshUI();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops any comment voice playback when the screen leaves the foreground.
		commentAdapter.stopVoice();
	}
	
	@Override
	protected int getLayoutID() {
		
		return R.layout.reply;
	}

	@Override
	protected void SetUpHeaderViews() {
		findViewById(R.id.btn_left).setOnClickListener(clickListener);
		btn_right_2.setBackgroundResource(0);
		btn_right_2.setVisibility(View.GONE);
	}

	/**
	 * Fills the header view from the cached CommentData, loads or downloads the post picture,
	 * wires the list's click and scroll listeners, and creates the adapter once.
	 */
	@Override
	protected void setUpViews() {

		super.setUpViews();
		try {
			data = dataCreator.getCommentDataInstance();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		mPullDownView = (SimplePullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setRefreshListioner(this);

		mList = (ListView) findViewById(R.id.list);

		final View headerView = inflater.inflate(R.layout.discuss_det_item,
				null);
		discuss_detail=(LinearLayout)headerView.findViewById(R.id.discuss_detail);
		title=(TextView)headerView.findViewById(R.id.title);
		num=(TextView)headerView.findViewById(R.id.num);
		fo=(TextView)headerView.findViewById(R.id.fo);
		pic=(ImageView)headerView.findViewById(R.id.pic);
		fo.setText(data.fo);
		photo=(AsyncImageView)headerView.findViewById(R.id.photo);
		sex=(ImageView)headerView.findViewById(R.id.sex);
		discuss=(ImageView)headerView.findViewById(R.id.discuss);
		voice=(ImageView)headerView.findViewById(R.id.voice);
		name=(TextView)headerView.findViewById(R.id.name);
		share=(TextView)headerView.findViewById(R.id.share);
		shareLL=headerView.findViewById(R.id.shareLL);
		photo.setOnClickListener(clickListener);
		shareLL.setOnClickListener(clickListener);
		name.setOnClickListener(clickListener);
		discuss.setOnClickListener(clickListener);
		voice.setOnClickListener(clickListener);
		// The picture view starts as a square at 90% of screen width (972 px on a 1080 px screen)
		// until a bitmap gives real dimensions.
		int maxBound=(int)(getResources().getDisplayMetrics().widthPixels*0.9);
		log.d("maxBound = "+maxBound);
		android.view.ViewGroup.LayoutParams param = pic.getLayoutParams();
		param.width = maxBound;
		param.height = maxBound;
		pic.setLayoutParams(param);
		pic.setOnClickListener(clickListener);

		name.setText(data.ni);
		title.setText(emotion.replace(data.to));
		fo.setText(data.ti+"   "+data.fo);
		
		discussImg = data.ns;
		log.d("discussImg = " + discussImg);
		if (discussImg != null && !discussImg.equals("")) {

			File bigDir = new File("/sdcard/DCIM/Camera/.big");
			if (!bigDir.exists()) {
				bigDir.mkdirs();
			}
			discussFile = new File("/sdcard/DCIM/Camera/.big", discussImg
					+ ".jpg");
			// 当本地没有图时，从网上下
			if (!discussFile.exists()) {
				// 开启异步进程 下载图片
				new AsyncGroupBigDiscussTask(this, new DownIconDialog(
						discussFile.toString()), discussImg, 5).doExecute();
				pic.setImageResource(R.drawable.default_nodisplay);
			} else {
				mBitmap2 = BitmapFactory.decodeFile(discussFile
						.toString());

				// The cache file exists but cannot be decoded, so it is downloaded again the same
				// way.
				if (mBitmap2 == null) {
					new AsyncGroupBigDiscussTask(this, new DownIconDialog(
							discussFile.toString()), discussImg, 5).doExecute();
					pic.setImageResource(R.drawable.default_nodisplay);
				} else 
				{// 改变大小
						int width=mBitmap2.getWidth();
						int height=mBitmap2.getHeight();
						android.view.ViewGroup.LayoutParams param1 = pic.getLayoutParams();
						
						  double max_width1 =
						  getResources().getDisplayMetrics().widthPixels * 0.8; 
						  double max_width=getResources().getDisplayMetrics().widthPixels;
						  
						  // Tall images are bounded by full screen width on their height, and wide
						  // images by 80% of screen width on their width. A scale below 1 is
						  // clamped so small images are never enlarged. For example, on a 1080 px
						  // screen an 800x1600 image gets scale 1.48 and becomes 540x1080, and a
						  // 2000x1000 image gets scale 2.31 against 864 and becomes 864x432.
						  if(width<height) 
						  {
							  double scale = ((double) height) / max_width; 
							  if (scale< 1) 
							  { 
								  scale = 1; 
							  }
							  param1.width =(int) (width / scale); 
							  param1.height =(int) (height / scale);
							   
						  } else 
						  {
						  double scale = ((double) width) /max_width1; 
						  if (scale < 1) 
						  {
							  scale = 1;
						  }
						  param1.width = (int) (width / scale); 
						  param1.height = (int) (height / scale);
						   
						  }
						 
					pic.setLayoutParams(param1);
					pic.setImageBitmap(mBitmap2);
					img_down_complete = true;
					img_downing = false;
					
				}
			}
		} else {
			pic.setVisibility(View.GONE);
		}
	
			
		
		
		 setCenterText(data.rc);
		 
		// 公共头
		 if (getIntent().getBooleanExtra("t", false)) {
				headerView.setVisibility(View.GONE);
			} else {
				// 公共头
				hutils.setCommonHeadValue(getIntent(),
						photo, share, name,headerView.findViewById(R.id.share_bg),
						headerView.findViewById(R.id.more));
				mList.addHeaderView(headerView);
			}
		try {
			gcs = data.gcs;

			gmt = data.gmt;

			commentTotal = data.l1;
			
			list_data.addAll(data.comments);

			// The adapter is created at most once here. refreshUI creates one only if this step
			// threw before reaching it.
			if (commentAdapter == null) {
				log.d(data.w);
				commentAdapter = new CommentAdapter(inflater, list_data, this,
						null, mList, data.id,data.w);
				mList.setAdapter(commentAdapter);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		center_txt.setText(R.string.comment);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// action_doing blocks item clicks while a load or delete is running. Subtracting
				// the header count turns the list position into a list_data index, and a click on
				// the header itself (position 0 when shown) is ignored.
				if (!action_doing) {
					boolean myself = false;
					log.e(list_data.size()+"");
					log.e((position-mList.getHeaderViewsCount())+"");
					if(position>=mList.getHeaderViewsCount())
					{
						// myself becomes true when the comment's uid matches the logged-in uid. It
						// decides which options the base class's start dialog offers.
						if (Tools.stringEquals(loginData.uid,
								list_data.get(position-mList.getHeaderViewsCount()).uid)) {
							myself = true;
						}
						if(commentAdapter.isPlaying){
							if(commentAdapter!=null)
								commentAdapter.stopVoice();
						}

						initStartDialog(position-mList.getHeaderViewsCount(), myself);
					}
				}
			}
		});


		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {
				if (mList == absListView) {
					// Pauses image loading in the visible rows during a fling and resumes it for
					// any other scroll state.
					searchAsyncImageViews(absListView,
							scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	private void setCenterText(String n)
	{
		 // The leading non-breaking space keeps a gap before the count text.
		 num.setText(Html.fromHtml("&nbsp;"+n));
	}

	private void searchAsyncImageViews(ViewGroup viewGroup, boolean pause) {
		int childCount = viewGroup.getChildCount();
		// getChildCount covers only the rows currently laid out, so off-screen rows are not
		// touched.
		for (int i = 0; i < childCount; i++) {
			AsyncImageView image = (AsyncImageView) viewGroup.getChildAt(i)
					.findViewById(R.id.quan_icon);
			if (image != null) {
				image.setPaused(pause);
			}
		}
	}

	private Dialog buildGLD;

	/**
	 * Id 0 is the loading dialog and id 2 is the voice-record dialog. Any other id goes to
	 * BaseCommentACT.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {

		case 0:
			return dialogUtils.showProcessDialog(getString(R.string.loading),
					processBack, 0, false, true);
		case 2: // 录制 (not id 1: that is BaseCommentACT's resend dialog, which a failed voice upload shows)
			buildGLD = null;
			buildGLD = new Dialog(this, R.style.builGroupDialog);
			common = inflater.inflate(R.layout.comment_voice_dlg, null);

			common.findViewById(R.id.reply).setOnClickListener(clickListener);
			common.findViewById(R.id.recorder)
					.setOnClickListener(clickListener);


			buildGLD.setContentView(common);
			buildGLD.setCancelable(true);
			buildGLD.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					buildGLD.dismiss();
				}
			});

			// DLG_TIP is static, so this value is visible to every Hutils instance, including the
			// one created on the next line.
			Hutils.DLG_TIP = hutils.COMMENT_VOICE_TIP;
			new Hutils(getBaseContext()).setAttributes(this, buildGLD);
			buildGLD.setCanceledOnTouchOutside(true);
			return buildGLD;
		default:
			return super.onCreateDialog(id);
		}
	}

	/**
	 * Replaces list_data with the shared CommentData's comments when that data is OK, and
	 * otherwise leaves the list unchanged. hasMore stays true while fewer comments are loaded than
	 * the total l1; for example, 10 loaded of 25 keeps load-more enabled.
	 */
	private void refreshUI() {
		try {
			CommentData data = dataCreator.getCommentDataInstance();
			if (!data.isOk()) {

			} else {
				this.data = data;
				commentTotal = data.l1;
				list_data.clear();
				list_data.addAll(data.comments);
				
				if (commentAdapter == null) {
					commentAdapter = new CommentAdapter(inflater, list_data,
							this, null, mList, data.id,phone_number);
					mList.setAdapter(commentAdapter);
				}
				mPullDownView.setHasMore(list_data.size() < data.l1);
				mPullDownView.onLoadMoreComplete(Hutils.getTime());
				commentAdapter.notifyDataSetChanged();
				setHeaderText(data.l1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 组织参数
	 */
	private void refresh() {
		// The request key depends on group_item. Values other than 1 to 4 keep "vpo".
		String key = "vpo";
		switch (group_item) {
		case 1:
			key = "dvpo";
			break;
		case 2:
			key = "vvpo";
			break;
		case 3:
			key = "tvpo";
			break;
		case 4:
			key = "yvpo";
			break;
		}

		// A refresh always asks for the first page, starting at offset 0.
		startIndex = 0;

		XMLRequestBodyers.CommentXml aXml = new XMLRequestBodyers.CommentXml(
				getApplication(), groupId);
		aXml.tel = phone_number;
		aXml._id = _id;
		aXml.k1 = startIndex;
		aXml.g1 = page_num;
		aXml.key = key;

		// hit replaces the whole list with the first page. error closes the screen only if this
		// was the first load opened from onCreate.
		HDefaultDialog d = new HDefaultDialog() {

			@Override
			public void hit() {
				isFirst = false;
				if (!tempcol.isCancle()) {
					try {
						CommentData cData = dataCreator
								.getCommentDataInstance();
						if (!cData.isOk()) {
							mPullDownView.onRefreshComplete();
						} else {
							data = cData;
							list_data.clear();
							list_data.addAll(cData.comments);
							mPullDownView
									.setHasMore(list_data.size() < cData.l1 ? true
											: false);
							mPullDownView.onRefreshComplete(Hutils.getTime());
							commentAdapter.notifyDataSetChanged();
							setHeaderText(cData.l1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void error() {
				if (isFirst) {
					finish();
				}
				mPullDownView.onRefreshComplete();

			}

		};

		// The protocol object is reused with reset after the first call instead of being rebuilt.
		if (refreshcol == null) {
			refreshcol = new XmlProtocol(HandlerFactory.creator(6, this),
					cmtUrl, aXml.togetCommentsXml().getBytes(), d, this);
		} else {
			refreshcol.reset(HandlerFactory.creator(6, this), cmtUrl, aXml
					.togetCommentsXml().getBytes());
		}
		// tempcol must point at this request so the callbacks' isCancle checks refer to it.
		tempcol = refreshcol;
		try {
			((GroupsAppliction) getApplication()).addTask(
					refreshcol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 评论列表
	 */
	private void getData() {
		
	
		CommentHandler h = (CommentHandler) HandlerFactory.creator(6, this);

		// A CommentHandler is created for this request and append() is called on it before it
		// parses the load-more response.
		h.append();
		try {
			// The next page starts one past the last response's k1, except that k1 0 stays 0. For
			// example, k1 9 gives a start of 10. If data is null the exception ends the method
			// without sending a request.
			startIndex = (data.k1 == 0) ? data.k1 : data.k1 + 1;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		XMLRequestBodyers.CommentXml aXml = new XMLRequestBodyers.CommentXml(
				getApplication(), groupId);
		String key = "vpo";
		switch (group_item) {
		case 1:
			key = "dvpo";
			break;
		case 2:
			key = "vvpo";
			break;
		case 3:
			key = "tvpo";
			break;
		case 4:
			key = "yvpo";
			break;
		}
		aXml.tel = phone_number;
		aXml._id = _id;
		aXml.k1 = startIndex;
		// Load-more asks for 9 items, while refresh asks for page_num (10).
		aXml.g1 = page_num - 1;
		aXml.key = key;
		dlg = new ACTDialog();

		if (col == null) {
			col = new XmlProtocol(h, cmtUrl, aXml.togetCommentsXml().getBytes(), dlg,
					this);
		} else {
			col.reset(h, cmtUrl, aXml.togetCommentsXml().getBytes());
		}
		tempcol = col;
		try {
			((GroupsAppliction) getApplication()).addTask(col.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Load-more callback: on success the shared comment list replaces list_data as a whole, and
	 * the total updates hasMore.
	 */
	class ACTDialog extends HDDialog {

		@Override
		public void hit() {

			try {
				CommentData data = dataCreator.getCommentDataInstance();
				if (!data.isOk()) {
					mPullDownView.onLoadMoreComplete(Hutils.getTime());
				} else {
					commentTotal = data.l1;
					list_data.clear();
					list_data.addAll(data.comments);
					mPullDownView.setHasMore(list_data.size() < data.l1);
				    mPullDownView.onLoadMoreComplete(Hutils.getTime());
					commentAdapter.notifyDataSetChanged();
					/**
					 * 更新标题
					 */
					setHeaderText(data.l1);
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clears the busy flag after success, failure or an exception, so item clicks work
			// again.
			action_doing = false;
		}

		@Override
		public void error() {
			// Duration 0 equals Toast.LENGTH_SHORT.
			Toast.makeText(CommentACT.this, getText(R.string.net_error), 0)
					.show();
			mPullDownView.onLoadMoreComplete(Hutils.getTime());

		}

	}

	@Override
	protected boolean preBackPressed() {

		return preBack;
	}

	/**
	 * Always sets the fixed comment title. The count argument does not change the text.
	 */
	private void setHeaderText(int num) {
		center_txt.setText(R.string.comment);
	}

	/**
	 * loading...
	 */
	private void onLoading() {
		// While action_doing is true, item clicks are ignored and the title is disabled.
		action_doing = true;
		center_txt.setEnabled(false);
	}

	/**
	 * loading over
	 */
	private void onLoadingOver() {
		action_doing = false;
		center_txt.setEnabled(true);
	}


	

	/**
	 * Callback for the header picture download. The file at imagePath counts as downloaded only if
	 * it exists and is non-empty.
	 */
	class DownIconDialog extends HDDialog {

		@Override
		public void error() {
			img_downing = false;
		}

		@Override
		public void hit() {

			File f = new File(imagePath);
			if (f.exists() && f.length() != 0) {
				img_downing = false;
				img_down_complete = true;
			
				mBitmap2 = BitmapFactory
						.decodeFile(imagePath);
									
				if (mBitmap2 != null) {
					// The downloaded image's dimensions are halved before the same bounding as in
					// setUpViews. For example, a 1600x1200 file becomes 800x600; it is wide, and
					// on a 1080 px screen 800/864 is below 1, so the scale clamps to 1 and the
					// view is 800x600.
					int width2 =mBitmap2.getWidth()/2;
					int height2 =mBitmap2.getHeight()/2;
					log.d("width2 = "+width2+"height2 = "+height2);
					android.view.ViewGroup.LayoutParams param2 = pic.getLayoutParams();
					  double max_width1=
					  getResources().getDisplayMetrics().widthPixels*0.8; 
					  double max_width2=getResources().getDisplayMetrics().widthPixels;
					  if(width2<height2) 
					  { 
						  double scale2 = ((double) height2) / max_width2; 
						  if (scale2 < 1) 
						  {
							  scale2 = 1; 
						  }
						  param2.width = (int) (width2 / scale2); 
						  param2.height = (int) (height2 / scale2);
						   
					  }
					  else
					  {
						double scale2 = ((double) width2) / max_width1;
						  if (scale2 < 1) 
						  {
							  scale2 = 1; 
						  } 
						  param2.width = (int) (width2 / scale2); 
						  param2.height = (int) (height2 / scale2); 
						   
					  }
					 
					pic.setLayoutParams(param2);
					if (mBitmap2 != null) {
						pic.setImageBitmap(mBitmap2);
					}
				}
				
			} else {
				img_downing = false;
			}
		}

		public DownIconDialog(String imagePath) {
			this.imagePath = imagePath;
		}

		private String imagePath;

	}

	@Override
	protected HDefaultDialog getSendCMTCallBack() {

		HDefaultDialog d = new HDefaultDialog() {

			@Override
			public void error() {
				removeLoading();
				Toast.makeText(CommentACT.this, getText(R.string.net_error),
						Toast.LENGTH_SHORT).show();
				if (tempcol.isCancle()) {

				}
			}

			@Override
			public void hit() {

				if (!tempcol.isCancle()) {
					removeLoading();
					try {
						CommentData cData = dataCreator
								.getCommentDataInstance();
						if (!cData.isOk()) {

							// data is assigned before deal_err because deal_err shows
							// data.srsh_s4.
							data = cData;

							deal_err(cData.srsh_s3);
						} else {
							data = cData;
							Toast.makeText(CommentACT.this,
									R.string.operation_success,
									Toast.LENGTH_SHORT).show();

							mo = null;
							pid = null;
							comment.setText("");
							if (mBitmap != null) {
								mBitmap.recycle();
								mBitmap = null;
							}
							cut_img.setVisibility(View.GONE);
							refreshUI();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		};
		return d;
	}

	/**
	 * Clears the input and reply target, then shows the server message from data.srsh_s4.
	 */
	private void deal_err(String s3) {

		comment.setText("");
		pid = null;
		Toast.makeText(instance, data.srsh_s4, Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onRefresh() {
		if(commentAdapter.isPlaying){
			if(commentAdapter!=null)
				commentAdapter.stopVoice();
		}
		
		refresh();

	}

	@Override
	protected HDefaultDialog getSendCMTCallBack2() {

		return getSendCMTCallBack();
	}

	@Override
	public void onLoadMore() {

		getData();
		
	}

	@Override
	protected int getCMTType() {

		return 6;
	}

	@Override
	protected HDefaultDialog getSendCMTCallBack3() {
		HDefaultDialog d = new HDefaultDialog() {

			@Override
			public void error() {
				try {
					// Resets aacId, which preSendAudioCMT set before the upload.
					dataCreator.getCommentDataInstance().aacId = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				removeUploading();
				// After an upload error BaseCommentACT's dialog 1 offers to resend the recording.
				showDialog(1);
				Toast.makeText(CommentACT.this, getText(R.string.net_error),
						Toast.LENGTH_SHORT).show();
				if (tempcol.isCancle()) {

				}
			}

			@Override
			public void hit() {

				if (!tempcol.isCancle()) {
					removeUploading();
					removeDialog(10);
					try {
						CommentData cData = dataCreator
								.getCommentDataInstance();
						// A rejected upload deletes the local recording and shows the server
						// message.
						if (!cData.isOk()) {
							cData.aacId = null;
							
							groupUtil.delete(recordFPath);
							Toast.makeText(CommentACT.this, data.srsh_s4,
									Toast.LENGTH_SHORT).show();
						} else {
							data = cData;
							// An accepted upload moves the recording to
							// /sdcard/DCIM/Camera/.audio/<aacId>.amr, then clears aacId.
							groupUtil.rename(recordFPath,
									"/sdcard/DCIM/Camera/.audio" + File.separator
											+ cData.aacId + ".amr");
							cData.aacId = null;
							list_data.clear();
							commentTotal = cData.l1;
							list_data.addAll(cData.comments);
							commentAdapter.notifyDataSetChanged();
							/**
							 * 更新标题
							 */
							setHeaderText(cData.l1);
							refreshUI();

						}

					} catch (Exception e) {
						e.printStackTrace();
						// Any failure while handling the response also deletes the recording.
						groupUtil.delete(recordFPath);
						Toast.makeText(CommentACT.this,
								getText(R.string.operation_failed),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		return d;
	}

	@Override
	protected void preSendAudioCMT() {
		try {
			// Marks aacId as non-null before a voice upload. Both outcomes of getSendCMTCallBack3
			// set it back to null.
			dataCreator.getCommentDataInstance().aacId = "";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected HDefaultDialog getDelCMTCallBack() {
		HDefaultDialog svd = new HDefaultDialog() {
			@Override
			public void error() {
				Toast.makeText(CommentACT.this,
				getText(R.string.net_error), Toast.LENGTH_LONG)
				.show();
				onLoadingOver();
				removeLoading();
				if (tempcol.isCancle()) {
				}
			}

			@Override
			public void hit() {
				if (!tempcol.isCancle()) {
					removeLoading();
					commentAdapter.deleteVoice(deleteId);
					try {
						DelCommentData data = dataCreator
								.getDelCommentDataInstance();
						if (!data.isOk()) {
							showToast(data.srsh_s4);
						} else {
							// The same position is removed from list_data and from the shared
							// comments so both lists stay index-aligned.
							list_data.remove(deletePosition);
							
							// Decrementing l1 keeps the hasMore comparison right. Decrementing k1
							// shifts the next load-more offset, k1 + 1, back by the one removed
							// row.
							dataCreator.getCommentDataInstance().l1--;
							dataCreator.getCommentDataInstance().k1--;
							center_txt.setText(R.string.comment);
							dataCreator.getCommentDataInstance().comments
									.remove(deletePosition);
							commentAdapter.notifyDataSetChanged();
							showToast(R.string.delete_success);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					onLoadingOver();
				}
			}
		};
		return svd;
	}


}
