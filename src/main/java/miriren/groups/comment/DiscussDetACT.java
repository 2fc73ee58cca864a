/*
 * Shows one discussion with its author header, an optional picture, an optional location map and a
 * pull-down list of comments, and lets the user refresh, page, send, record and delete comments.
 * Every screen update reads the shared DiscussData instance from dataCreator: network callbacks
 * parse into that instance, then copy its comments into list_data, which CommentAdapter displays,
 * and recompute commentTotal to decide whether more pages exist. Requests run as XmlProtocol tasks
 * queued on the application, and tempcol is set to the request just queued so callbacks can check
 * whether it was cancelled. The picture and map are cached as files under /sdcard/DCIM/Camera/.big
 * and downloaded only when missing or undecodable.
 */
package miriren.groups.comment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.adapter.CommentAdapter;
import miriren.groups.interfaces.HDialog;
import miriren.groups.parser.DelCommentData;
import miriren.groups.parser.DiscussData;
import miriren.groups.parser.DiscussHandler;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.task.AsyncGroupBigDiscussTask;
import miriren.groups.ui.SimplePullDownView;
import miriren.groups.util.Download;
import miriren.groups.util.EmoticonsUtil;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.MyMediaPlayer;
import miriren.groups.util.MyMediaRecorder;
import miriren.groups.util.Tools;
import miriren.groups.widget.AsyncImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DiscussDetACT extends BaseCommentACT implements SimplePullDownView.OnRefreshListioner{
	XmlProtocol refreshcol;
	File iconFile;
	private GroupUtil groupUtil;
	private Bitmap imageViewBitmap;
	private Dialog buildGLD;
	private DiscussData data;
	File discussFile;
	long pressInterval;
	long mOverInterval = 10000L;

	/**根据提供的评论数，隐藏或显示评论列表 */
	private void setVisibOrGone(String cmt_num) {
		// The count is made visible first, so a nonzero count shows it again after an earlier zero
		// hid it. In the zero branch the picture is shown only when discussImg is non-empty; the
		// nonzero branch leaves the picture alone and only shows the detail layout.
		num.setVisibility(View.VISIBLE);
		// 没有评论时隐藏评论数
		if (Tools.isEmpty(Tools.formatIntStr(cmt_num)) || "0".equals(cmt_num)) {
			num.setVisibility(View.GONE);
			if(discussImg!=null && !discussImg.equals("")){
				pic.setVisibility(View.VISIBLE);
			}else{
				pic.setVisibility(View.GONE);
			}
		} else { // 有评论
			discuss_detail.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			myTel = loginData.telephonyNumber;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			data = dataCreator.getDiscussDataInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Url = loginData.getUrl_real();
		imageUrl = loginData.getUrl_pic();
		emotion = new EmoticonsUtil(this);
		telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Call-state events let an incoming call discard a recording in progress; onDestroy
		// removes this listener again.
		telManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

		mRecorder = new MyMediaRecorder();
		groupUtil = new GroupUtil();
		str = getIntent().getStringExtra("local");
		hutils = new Hutils(instance);
		phone_number = loginData.telephonyNumber;
		list_data = new ArrayList<>();
		// Must run before setUpViews, which passes commentTotal to setCenterText; an empty l1
		// means zero comments, and any other value must parse as an integer.
		commentTotal = Tools.isEmpty(data.l1) ? 0 : Integer.valueOf(data.l1);

		setUpViews(); // 构造页面

		// These ids are assigned only after setUpViews, so setUpViews cannot use dis_id, groupId,
		// gcs or gmt and reads data directly instead.
		dis_id = data.w;
		_id = data.w;
		groupId = data.id;
		gcs = data.gcs;
		gmt = data.gmt;
		group_item = 3;
		cmtUrl = loginData.getUrl_real();
	}
	@Override
	protected void doResume() throws Exception {
		// Runs on every resume, so coming back to this screen re-reads the shared discuss data and
		// redraws the list.
		commentAdapter.open();
		refreshUI();
	}
	@Override
	protected void onStop() {
		super.onStop();
		commentAdapter.stopVoice();
	}
	/**跟新界面UI */
	private void refreshUI() throws Exception{
		// The shared instance is read again because callbacks may have replaced its contents; when
		// isOk is false nothing changes, and exceptions are only logged. The adapter is created
		// only if missing. hasMore compares loaded comments with the server total: 20 loaded of 35
		// keeps load-more enabled, 35 of 35 disables it.
		try {
			data = dataCreator.getDiscussDataInstance();
			if (data.isOk()) {
				subtitle.setText(data.ti + "  " + data.fo);
				commentTotal = Tools.isEmpty(data.l1) ? 0 : Integer.valueOf(data.l1);
				list_data.clear();
				list_data.addAll(data.comments);
				if(commentAdapter == null){
					commentAdapter = new CommentAdapter(inflater, list_data, this, null, mList, data.id,data.w);
					mList.setAdapter(commentAdapter);
				}
				setVisibOrGone(data.l1);
				commentAdapter.notifyDataSetChanged();
				// 是否有更多数据
				mPullDownView.setHasMore(list_data.size() < commentTotal);
				mPullDownView.onLoadMoreComplete(Hutils.getTime());
				setCenterText(commentTotal);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected int getLayoutID() {
		return R.layout.reply;
	}
	//下载图标宽高
	private final int DOWN_ICON_W = 600;
	/**
	 * Together with DOWN_ICON_W, the 600 by 600 size written into the download request by
	 * getSerDiscIcon.
	 */
	private final int DOWN_ICON_H = 600;

	@Override
	protected void SetUpHeaderViews() {
		super.SetUpHeaderViews();
		center_txt.setText(R.string.discuss);
		right_layout.setVisibility(View.GONE);
		findViewById(R.id.btn_left).setOnClickListener(clickListener);
		
		center_txt.setOnClickListener(clickListener);
	}

	@Override
	protected void setUpViews() {
		super.setUpViews();

		// The pull-down view reports its refresh and load-more gestures back through onRefresh and
		// onLoadMore.
		mPullDownView = (SimplePullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setRefreshListioner(this);

		mList = (ListView) findViewById(R.id.list);
		mList.setCacheColorHint(Color.WHITE);
		// Inflated without a parent because it becomes the list's header row rather than part of
		// the activity layout.
		View headerView = inflater.inflate(R.layout.discuss_det_item, null);

		headerView.findViewById(R.id.head_item).setOnClickListener(clickListener);
		discuss_detail = (LinearLayout) headerView.findViewById(R.id.discuss_detail);
		title = (TextView) headerView.findViewById(R.id.title);
		num = (TextView) headerView.findViewById(R.id.num);
		subtitle = (TextView) headerView.findViewById(R.id.fo);
		pic = (ImageView) headerView.findViewById(R.id.pic);
		pic_map = (ImageView) headerView.findViewById(R.id.pic_map);

		photo = (AsyncImageView) headerView.findViewById(R.id.photo);
		sex = (ImageView) headerView.findViewById(R.id.sex);
		discuss = (ImageView) headerView.findViewById(R.id.discuss);
		voice = (ImageView) headerView.findViewById(R.id.voice);
		name = (TextView) headerView.findViewById(R.id.name);
		share = (TextView) headerView.findViewById(R.id.share);
		shareLL = headerView.findViewById(R.id.shareLL);

		photo.setOnClickListener(clickListener);
		shareLL.setOnClickListener(clickListener);
		name.setOnClickListener(clickListener);
		discuss.setOnClickListener(clickListener);
		voice.setOnClickListener(clickListener);
		hutils.setCommonHeadValue(getIntent(), photo, share, name,
				headerView.findViewById(R.id.share_bg),
				headerView.findViewById(R.id.more));

		// The picture slot starts as a square 90 percent of the screen width, e.g. 972 by 972
		// pixels on a 1080-pixel-wide screen, until a decoded bitmap resizes it.
		double widthScale = 0.9;
		int maxBound = (int)(getResources().getDisplayMetrics().widthPixels * widthScale);
		log.d("maxBound = " + maxBound);
		ViewGroup.LayoutParams param = pic.getLayoutParams();
		param.width = maxBound;
		param.height = maxBound;
		pic.setLayoutParams(param);
		pic.setOnClickListener(clickListener);

		name.setText(data.ni);
		title.setText(emotion.replace(data.to));
		subtitle.setText(data.ti + "   " + data.fo);

		discussImg = data.ns;
		log.d("discussImg = "+discussImg);
		// The server-supplied name becomes a file path; if its canonical form leaves the .big
		// folder, for example through "..", the name is dropped and the picture hidden, so neither
		// decoding nor the download below uses a path outside that folder.
		if (discussImg != null && !isInsideFolder(new File("/sdcard/DCIM/Camera/.big"),
				new File("/sdcard/DCIM/Camera/.big", discussImg + ".jpg"))) {
			discussImg = null;
		}
		if(discussImg != null && !discussImg.equals("")){
			// Creates the cache folder when absent so a download has somewhere to write.
			File file = new File("/sdcard/DCIM/Camera/.big");
			if (!file.exists())
				file.mkdirs();
		
			discussFile = new File("/sdcard/DCIM/Camera/.big", discussImg + ".jpg");
			
			// A cached file is decoded and sized at once; a missing or undecodable file starts a
			// background download whose DownIconDialog callback decodes the saved file, while the
			// no-display placeholder fills the slot.
			if (discussFile.exists()) {
				mBitmap2 = BitmapFactory.decodeFile(discussFile.toString());
				if (mBitmap2 != null) {
						int width2 = mBitmap2.getWidth();
						int height2 = mBitmap2.getHeight();
					ViewGroup.LayoutParams param1 = pic.getLayoutParams();
					double max_width1 = getResources().getDisplayMetrics().widthPixels * 0.8;
					double max_width = getResources().getDisplayMetrics().widthPixels;
					// Tall images are fitted by height to the full screen width, wide ones by
					// width to 80 percent of it, and scale never drops below 1 so small images are
					// not enlarged. On a 1080-pixel screen 800x1600 gives scale 1.48 and a
					// 540x1080 view; 1600x900 gives scale 1.85 against 864 and an 864x486 view.
					if (width2 < height2) {
						// 竖屏
						double scale = height2 / max_width;
						if (scale < 1)
							scale = 1;
						param1.width = (int) (width2 / scale);
						param1.height = (int) (height2 / scale);
					} else {
						double scale = width2 / max_width1;
						if (scale < 1)
							scale = 1;
						param1.width = (int) (width2 / scale);
						param1.height = (int) (height2 / scale);
					}
					pic.setLayoutParams(param1);
					pic.setImageBitmap(mBitmap2);
					// These flags gate showSaveDLG, which opens the zoom view only once a decoded
					// picture is shown.
					img_down_complete = true;
					img_downing = false;
				} 
				else {
						new AsyncGroupBigDiscussTask(this, 
										 new DownIconDialog(discussFile.toString()),
										 discussImg, 5).doExecute();
					
					pic.setImageResource(R.drawable.default_nodisplay);
				}
			} else {
				new AsyncGroupBigDiscussTask(this, 
						 new DownIconDialog(discussFile.toString()),
						 discussImg, 5).doExecute();
				pic.setImageResource(R.drawable.default_nodisplay);
			}
		}else{
			pic.setVisibility(View.GONE);
		}
		log.d("la:" + data.la + ", lo:" + data.lo);
		pic_map.setOnClickListener(clickListener);
		// The map is set up only when both coordinate strings are present; otherwise la_lo stays
		// null.
		if (!Tools.isEmpty(data.la) && !Tools.isEmpty(data.lo)) {
			// 显示定位地图
			dealLocationMap(data);
		}

		list_data.addAll(data.comments);
		commentAdapter = new CommentAdapter(inflater, list_data, this, null,
				mList, data.id, phone_number);

		setCenterText(commentTotal);

		// The header is added before setAdapter, which ListView requires on older Android
		// versions.
		mList.addHeaderView(headerView);

		mList.setAdapter(commentAdapter);
		commentTotal = Tools.isEmpty(data.l1) ? 0 : Integer.valueOf(data.l1);
		// 是否有更多数据
		mPullDownView.setHasMore(list_data.size() < commentTotal);
		mPullDownView.onLoadMoreComplete(Hutils.getTime());

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// action_doing表示停止点击执行下面操作
				if (action_doing) {
					return;
				}
				// With one header, position 0 is the header and positions 1 to n map to comments 0
				// to n-1; position n+1, one past the last comment, is ignored too. For 3 comments,
				// taps at 1, 2 and 3 open comments 0, 1 and 2, and 4 is skipped.
				int hc = mList.getHeaderViewsCount();

				// 跳过列表头
				if (position <= hc - 1
						|| position == list_data.size() + hc) {

					return;
				}
				// Tells initStartDialog whether the tapped comment belongs to the logged-in user,
				// compared by uid.
				boolean myself = false;
				log.d("c:" + list_data.get(position - hc));
				// 点击的评论是否是自己发的
				if (Tools.stringEquals(loginData.uid,
						list_data.get(position - hc).uid)) {
					myself = true;
				}
				initStartDialog(position - hc, myself);

			}

		});
		setVisibOrGone(data.l1);
	}

	/**
	 * 下载讨论图片
	 * @param ns
	 * @param user_ID
	 */
	private void getSerDiscIcon(String ns, String user_ID) {
		// Set before the request so the zoom view stays blocked until DownIconDialog clears it in
		// hit or error; if building the request throws, the flag stays true.
		img_downing = true;
		try {
			XMLRequestBodyers.DownDiscussIcon my = new XMLRequestBodyers.DownDiscussIcon(
					getApplication(), dataCreator.getDiscussDataInstance().w);// 初始化下载器
			my.h = DOWN_ICON_H;
			my.w = DOWN_ICON_W;
			Download download = new Download(loginData.getUrl_pic(), ns,
					new DownIconDialog(ns), my.toXml().getBytes(), this);
			((GroupsAppliction) getApplication()).addTask(download.asTask(),
					2);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void setIcon(DiscussData data) {
	}

	private static boolean isInsideFolder(File base, File file) {
		try {
			// Canonical paths resolve ".", ".." and symbolic links before comparing; the appended
			// separator stops a sibling such as ".bigger" from matching ".big", and the base
			// folder itself counts as outside. An IOException is treated as outside.
			String basePath = base.getCanonicalPath();
			return file.getCanonicalPath().startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	
	
	/**
	 * 下载头像
	 * @param ns
	 * @param callback
	 */
	private void getSerIcon2(String ns, HDialog callback) {
		try {
			// Asks the picture server for the picture of user data.cm and reports the result to
			// the given callback.
			XMLRequestBodyers.DownMyIconXML my = new XMLRequestBodyers.DownMyIconXML(getApplication(),
					dataCreator.getDiscussDataInstance().cm);
			Download download = new Download(loginData.getUrl_pic(), ns,
					callback, my.toXml().getBytes(), this);
			((GroupsAppliction) getApplication()).addTask(download.asTask(),
					2);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setHeadPic(String filename) {

		// Only records where the avatar file is expected; nothing here loads it.
		iconFile = new File("/sdcard/DCIM/.Camera", filename);
	}
	
	/***解析定位信息*/
	private void dealLocationMap(DiscussData data) {
		// la_lo is allocated before parsing, so when either value fails to parse it keeps zeros
		// (or only the latitude) and pic_map keeps its layout image.
		la_lo = new double[2];
		try {
			la_lo[0] = Double.parseDouble(data.la);
			la_lo[1] = Double.parseDouble(data.lo);
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
			return;
		}

		// The cache name joins the discussion's id and w, giving each discussion one map file in
		// the .big folder.
		final String map_s_name = data.id+"_"+data.w;
		File mapsFile = new File("/sdcard/DCIM/Camera/.big", map_s_name
				);
		if (mapsFile.exists()) {
			pic_map.setImageBitmap(BitmapFactory.decodeFile(mapsFile.toString()));
		} else {
			pic_map.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.default_map));
			
			try {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// The map is requested at full screen width and a third of the height, e.g.
				// "1080x640" on a 1080x1920 screen.
				final int width = dm.widthPixels;
				final int height = dm.heightPixels / 3;
				// Network and file work run in doInBackground off the main thread; only
				// onPostExecute touches pic_map, and la_lo arrives as params[0].
				new AsyncTask<double[], Void, Bitmap>() {
					
					@Override
					protected Bitmap doInBackground(double[]... params) {
						// '|' is not allowed in a request line; Android's client escapes it, the JVM's does not
						String url=Hutils.getSelfLocationMap(DiscussDetACT.this,
								width+"x"+height, 
								params[0]).replace("|", "%7C");
						Hutils uHutils =new Hutils(DiscussDetACT.this);
						int length=0;
						
						try {
							XMLRequestBodyers.DownDiscussIcon my = new XMLRequestBodyers.DownDiscussIcon(
									getApplication(), dataCreator.getDiscussDataInstance().w);
							 // writeMapsFile stores the response under map_s_name and returns its
							 // length; a zero length or any exception falls back to the default
							 // map drawable.
							 length=uHutils.writeMapsFile(
									uHutils.post(url, my.toXml()),
									map_s_name);
						} catch (Exception e) {
							e.printStackTrace();
							
						}
						
						return length > 0 ? BitmapFactory
								.decodeFile(new File(
										"/sdcard/DCIM/Camera/.big", map_s_name).toString())
										: BitmapFactory.decodeResource(getResources(),
												R.drawable.default_map);
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						pic_map.setImageBitmap(result);
					}
					
				}.execute(la_lo);
			} catch (Exception e) {
				e.printStackTrace();
			}

			
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 1 is shown by the audio-upload error callback: confirm resends recordFPath, while
		// cancel or back deletes the recording. buildGLD keeps the created dialog so its handlers
		// can dismiss it.
		switch (id) {
		case 1: // 发送失败
			return this.buildGLD = new AlertDialog.Builder(this).
					setTitle(R.string.send_failure).setMessage(
					R.string.try_again).setNeutralButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									buildGLD.dismiss();
									sendAudioComment(recordFPath);
								}
							}).setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											buildGLD.dismiss();
											// 删除 amr文件
											groupUtil.delete(recordFPath);
										}
									}).setOnCancelListener(
											new DialogInterface.OnCancelListener() {
												public void onCancel(DialogInterface dialog) {
													buildGLD.dismiss();
													groupUtil.delete(recordFPath);
												}
											}).create();

		}
		return super.onCreateDialog(id);
	}

	

	private void refresh() {

		// A refresh restarts from offset 0 with pageSize (20) comments, whereas load-more
		// continues from the server's k1 with page_num (10).
		startIndex = 0;
		setPreBack(true);
		XMLRequestBodyers.DiscussXml disXml = new XMLRequestBodyers.DiscussXml(getApplication(), groupId);
		disXml.tel = phone_number;
		disXml.id = dis_id;
		disXml.k1 = startIndex;
		disXml.g1 = pageSize;
		disXml.x1 = 0;
		disXml.groupId = groupId;

		// On success the callback replaces data, the comment list and the count from the freshly
		// parsed instance; on isOk false or a network error it ends the refresh animation with a
		// toast. Both paths clear action_doing so list taps work again.
		HDefaultDialog hdg = new HDefaultDialog() {
			@Override
			public void hit() {

				try {

					DiscussData tempData = dataCreator
							.getDiscussDataInstance();
					if (tempData.isOk()) {

						data = tempData;
						list_data.clear();
						list_data.addAll(data.comments);

						commentTotal = Tools.isEmpty(data.l1) ? 0
								: Integer.valueOf(data.l1);
						// 设置评论个数
						setCenterText(commentTotal);
						subtitle.setText(data.ti + "   " + data.fo);

						// 根据返回的评论个数显示隐藏评论列表
						int commentNum = commentTotal;

						setVisibOrGone(data.l1);

						// 是否有更多数据
						mPullDownView.setHasMore(list_data.size()
								< commentNum);
						mPullDownView.onRefreshComplete(Hutils.getTime());
						commentAdapter.notifyDataSetChanged();

					} else {
						mPullDownView.onRefreshComplete();
						Toast.makeText(DiscussDetACT.this,
								getText(R.string.operation_failed), 0)
								.show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				action_doing = false;
			}

			@Override
			public void error() {
				mPullDownView.onRefreshComplete();
				// 显示网络错误
				Toast.makeText(DiscussDetACT.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
				action_doing = false;
			}
		};

		// The protocol is built once and reset afterwards; reset is not given the new hdg, so the
		// callback from the first refresh keeps receiving later results.
		if (refreshcol == null) {
			refreshcol = new XmlProtocol(HandlerFactory.creator(
					301, this), Url, disXml
					.toViewDiscussXml().getBytes(), hdg, this);
		} else {
			refreshcol.reset(HandlerFactory.creator(
					301, this), Url, disXml
					.toViewDiscussXml().getBytes());
		}
		// Marks the request in flight for the isCancle checks in the callbacks.
		tempcol = refreshcol;

		try {
			((GroupsAppliction) getApplication()).addTask(
					refreshcol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getData() {
		setPreBack(true);
		// 起始位置
		String k1Str;
		try {
			// Load-more starts at the server-supplied k1; null or empty means 0, a non-numeric
			// value makes Integer.valueOf throw, and if the shared instance cannot be read nothing
			// is sent.
			k1Str = dataCreator.getDiscussDataInstance().k1;
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		if (k1Str == null || "".equals(k1Str)) {
			k1Str = "0";
		}
		startIndex = Integer.valueOf(k1Str);
		XMLRequestBodyers.DiscussXml disXml = new XMLRequestBodyers.DiscussXml(getApplication(), groupId);
		disXml.tel = phone_number;
		disXml.id = dis_id;
		disXml.k1 = startIndex;
		disXml.g1 = page_num;
		disXml.groupId = groupId;

		// Handler type 301 is also what refresh and getCMTType use; ACTDialog later copies the
		// instance's whole comment list into list_data, not only the new page.
		DiscussHandler h = (DiscussHandler) HandlerFactory.creator(
				301, this);
		h.append();
		dlg = new ACTDialog();
		// As with refreshcol, a reused detcol keeps the ACTDialog it was built with; later dlg
		// objects are not attached to it.
		if (detcol == null) {
			detcol = new XmlProtocol(h, Url, disXml.toViewDiscussXml()
					.getBytes(), dlg, this);
		} else {
			detcol.reset(h, Url, disXml.toViewDiscussXml().getBytes());
		}
		tempcol = detcol;

		try {
			((GroupsAppliction) getApplication()).addTask(detcol.asTask(),1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private byte[] getPostAac(String sPath) {

		// Paging uses the current startIndex and pageSize, and v1 carries the recording's duration
		// as text, read from recordFPath.
		XMLRequestBodyers.PostAACXML aacxml = new XMLRequestBodyers.PostAACXML(getApplication(), sPath, groupId);
		aacxml._id = dis_id;
		aacxml.k1 = startIndex;
		aacxml.g1 = pageSize;
		// 语音长度
		aacxml.v1 = new MyMediaPlayer().getDuration(recordFPath) + "";

		return aacxml.toXMLByte();
	}

	
	
	@Override
	protected void onDestroy() {
		// Bitmaps are recycled and nulled, this discussion's data is cleared from dataCreator, and
		// passing 0 to listen stops call-state callbacks.
		super.onDestroy();
		if (mBitmap2 != null) {
			mBitmap2.recycle();
			mBitmap2 = null;
		}
		if (imageViewBitmap != null){
			imageViewBitmap.recycle();
			imageViewBitmap = null;
		}
		// 清空评论列表数据
		dataCreator.clearGroupDiscussData();
		telManager.listen(listener, 0);
	}

	/**设置评论列表头中的评论数*/
	private void setCenterText(int n) {
		// fromHtml turns the leading entity into a non-breaking space, so 5 shows as " 5".
		num.setText(Html.fromHtml("&nbsp;" + n));

	}

	PhoneStateListener listener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Only ringing is handled: isTel is set and the recording at recordFPath is deleted;
			// other states just reach the superclass.
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				isTel = true;
				mRecorder.delRecorder(recordFPath);
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	private String discussImg;
	private Bitmap mBitmap2;
	private void showSaveDLG() {
		// Opens the zoom view only after the picture downloaded and decoded with no download
		// running; otherwise a toast says it is not ready.
		if (img_down_complete && !img_downing) {
			new Tools().jumpImageZoomACT(this, discussImg);
		} else {
			Toast.makeText(DiscussDetACT.this, getText(R.string.pic_down_no_complete),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void onLoading() {
		// Blocks list item taps until onLoadingOver or a load callback clears the flag.
		action_doing = true;
	}

	private void onLoadingOver() {
		// Besides clearing the flag, re-enables the back button and the picture.
		action_doing = false;
		findViewById(R.id.btn_left).setEnabled(true);
		pic.setEnabled(true);
	}

	/**点击事件*/
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				exitEditTip(); // 返回
				break;
			case R.id.head_item:
			case R.id.name:
				try {
					commentAdapter.getCard(data.uid, data.id);
				} catch (Exception e) {
					e.printStackTrace();
				} // 讨论发起人
				break;
			case R.id.photo:
				// The avatar URL comes from the intent extra "photo"; this local shadows the
				// imageUrl field.
				String imageUrl = getIntent().getStringExtra("photo");
				createMTDLG(imageUrl);
				break;
			case R.id.shareLL:
				// 分享到群组
				try {
					// Sharing is offered only when the intent extra "est" equals 1; exceptions are
					// only logged.
					if (Tools.stringEquals(
							getIntent().getStringExtra("est"), 1)) {
						getShareGroupList(dis_id);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
				// 讨论大图
			case R.id.pic:
				showSaveDLG();
				break;
			case R.id.pic_map:
				// la_lo is null when the discussion had no location and holds zeros when parsing
				// failed; a false return means no map application, reported by toast.
				boolean isInstallGMap=Hutils.startMapACT(DiscussDetACT.this,la_lo,data.jw);
				if (!isInstallGMap) {
					Toast.makeText(DiscussDetACT.this, R.string.no_install_gmap, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	private ImageView discuss;
	private ImageView voice;
	TextView name;
	private TextView share;
	private View shareLL;
	ListView mList;
	TextView num;
	LinearLayout discuss_detail;
	TextView subtitle;

	SimplePullDownView mPullDownView;

	// load more
	TextView more;
	private Hutils hutils;

	class ACTDialog extends HDefaultDialog {
		@Override
		public void hit() {
			try {
				// This local shadows the activity's data field, so unlike refresh the field stays
				// as it was while the list is rebuilt from the shared instance.
				DiscussData data = dataCreator
						.getDiscussDataInstance();
				if (data.isOk()) { // 检查标头是否通过
					commentTotal = Tools.isEmpty(data.l1) ? 0
							: Integer.valueOf(data.l1);

					title.setText(emotion.replace(data.to));
					subtitle.setText(data.ti + "   " + data.fo);

					list_data.clear();
					list_data.addAll(data.comments);
					setCenterText(commentTotal);
					// 是否有更多数据
					mPullDownView.setHasMore(list_data.size() < commentTotal);
					mPullDownView.onLoadMoreComplete(Hutils.getTime());
					commentAdapter.notifyDataSetChanged();
					setVisibOrGone(data.l1);

				} else {
					mPullDownView.onLoadMoreComplete();
					Toast.makeText(DiscussDetACT.this,
							getText(R.string.operation_failed), 0)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared on every path, including exceptions, so list taps resume after load-more.
			action_doing = false;
		}

		@Override
		public void error() {
			mPullDownView.onLoadMoreComplete();
			// 显示网络错误
			Toast.makeText(DiscussDetACT.this, getText(R.string.net_error), 0)
					.show();
			action_doing = false;
		}
	}

	/**下载图标Dialog*/
	class DownIconDialog extends HDDialog {
		/**
		 * Path checked and decoded in hit once the download reports success.
		 */
		private String ns;

		public DownIconDialog(String ns) {
			this.ns = ns;
		}

		@Override
		public void error() {
			// Only the in-progress flag is cleared; img_down_complete stays false, so the zoom
			// view remains blocked.
			img_downing = false;
		}

		@Override
		public void hit() {

			File file = new File(ns);
			// A missing or zero-length file counts as failure; a file that decodes to null resets
			// img_down_complete after img_downing was already cleared.
			if (file.exists() && file.length() != 0) {
				img_downing = false;
				img_down_complete = true;
				mBitmap2 = BitmapFactory.decodeFile(ns);
				if (mBitmap2 == null) {
					img_down_complete = false;
					return;
				}
						
				
					// Sizes are halved before fitting, unlike setUpViews: 1600x1200 becomes
					// 800x600, wide, and 800/864 is below 1 so scale is 1 and the view is 800x600
					// on a 1080-pixel screen.
					int width2 = mBitmap2.getWidth()/2;
					int height2 = mBitmap2.getHeight()/2;
					log.d("width2 = " + width2 + "height2 = " + height2);
					ViewGroup.LayoutParams param = pic.getLayoutParams();
					double max_width1 = getResources().getDisplayMetrics().widthPixels * 0.8;
					double max_width = getResources().getDisplayMetrics().widthPixels;
					if (width2 < height2) {
						// 竖屏
						double scale = height2 / max_width;
						if (scale < 1)
							scale = 1;
						param.width = (int) (width2 / scale);
						param.height = (int) (height2 / scale);
					} else {
						double scale = width2 / max_width1;
						if (scale < 1)
							scale = 1;
						param.width = (int) (width2 / scale);
						param.height = (int) (height2 / scale);
					}
					
					
					
					pic.setLayoutParams(param);
					if (mBitmap2 != null) {
						pic.setImageBitmap(mBitmap2);
					}
					

			} else {
				img_downing = false;
			}

		}
	}

	/**下载头像Dialog*/
	class DownIconDialog2 extends HDDialog {
		String ns;

		public DownIconDialog2(String ns) {
			this.ns = ns;
		}

		@Override
		public void error() {
		}

		@Override
		public void hit() {
			// Only records the avatar path; error does nothing.
			setHeadPic(ns);
		}
	}

	boolean img_down_complete = false;
	boolean img_downing = false;
	String deleteUrl = null;
	String phone_number = null; // 电话号码
	String dis_id = "";// 发言id
	int startIndex = 0;// 起始索引
	/**
	 * pageSize serves refresh and the audio body, page_num serves load-more.
	 */
	int pageSize = 20; // 每页的数量
	int page_num = 10; // 每页的数量
	/**
	 * The server's total from l1, not the list size; compared with list_data.size() to decide
	 * whether more pages exist, and decremented after a delete.
	 */
	int commentTotal = 0;// 评论总数
	int totalCount = 0;

	String Url;
	String imageUrl;
	XmlProtocol piccol;
	boolean isTel;
	String myTel;
	XmlProtocol deletecol;
	XmlProtocol detcol;
	XmlProtocol cmtcol;
	ImageView pic;
	ImageView pic_map;
	XmlProtocol col;
	private AsyncImageView photo;
	private ImageView sex;
	TextView title;
	ACTDialog dlg;
	EmoticonsUtil emotion;
	TelephonyManager telManager;
	// 定位经纬度
	double[] la_lo;
	
	@Override
	public void onRefresh() {
		// Voice playback stops before the refresh replaces the list data.
		if(commentAdapter!=null&&commentAdapter.isPlaying)
			commentAdapter.stopVoice();
		refresh();
	}
	@Override
	public void onLoadMore() {
		getData();
	}
	
	@Override
	protected HDefaultDialog getSendCMTCallBack() {
		HDefaultDialog d = new HDefaultDialog() {

			@Override
			public void hit() {
				// When the request was cancelled the whole response is ignored, loading indicator
				// included. On success the input, mo, pid and the attached picture are cleared and
				// refreshUI redraws from the parsed instance; otherwise deal_err handles srsh_s3.
				if(!tempcol.isCancle()){
				removeLoading();
				try {

					data = dataCreator
							.getDiscussDataInstance();
					if (data.isOk()) {
						Toast.makeText(DiscussDetACT.this, getText(R.string.operation_success), 0).show();
						mo = null;
						pid = null;
						comment.setText("");
						if(mBitmap != null){
							mBitmap.recycle();
							mBitmap = null;
						}
						cut_img.setVisibility(View.GONE);
						refreshUI();
					} else {
						deal_err(data.srsh_s3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
			}

			@Override
			public void error() {
				removeLoading();
				// 显示网络错误
				Toast.makeText(DiscussDetACT.this, getText(R.string.net_error),
						Toast.LENGTH_SHORT).show();

				if (tempcol.isCancle()) {
				}
			}
		};
		return d;
	}
		private void deal_err(String s3){
		// s3 must not be null; when it contains "17", the saved text and pid are cleared and the
		// server message srsh_s4 is shown, otherwise a generic failure toast.
		if(s3.contains("17")){
			// 如果包含关键字“17”就把上次保存的评论内容清空
			comment.setText("");
			pid = null;
			Toast.makeText(instance, data.srsh_s4, Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(instance, getText(R.string.operation_failed), Toast.LENGTH_SHORT)
			.show();
		}
	}
	@Override
	protected HDefaultDialog getSendCMTCallBack2() {
		// The second send path shares the same callback.
		return getSendCMTCallBack();
	}
	@Override
	protected int getCMTType() {
		// Matches the handler type 301 used for refresh and load-more.
		return 301;
	}
	
	
	@Override
	protected HDefaultDialog getSendCMTCallBack3() {
		HDefaultDialog dlg = new HDefaultDialog() {

			@Override
			public void hit() {
				// 上传并接收运行完毕 关闭录音的等待框
				removeUploading();
				// Both indicators close before the cancel check, so they close even for a
				// cancelled upload.
				removeDialog(10);

				if (!tempcol.isCancle()) {

					try {
						DiscussData data = dataCreator
								.getDiscussDataInstance();

						if (data.isOk()) { // 检查根标头是否通过
							// 存储语音
							// 修改amr的文件名为数据库中的aacid
							groupUtil.rename(recordFPath,"/sdcard/DCIM/Camera/.audio"
											+ File.separator+ data.aacId+ ".amr");

							data.aacId = null;
							list_data.clear();
							commentTotal = Tools.isEmpty(data.l1) ? 0 : Integer.valueOf(data.l1);
							list_data.addAll(dataCreator
									.getDiscussDataInstance().comments);
							setVisibOrGone(data.l1);
							setCenterText(commentTotal);
							commentAdapter.notifyDataSetChanged();

						} else {

							// On rejection the recording is deleted and the server message shown;
							// an exception also deletes it.
							data.aacId = "";
							groupUtil.delete(recordFPath);
							Toast.makeText(DiscussDetACT.this,data.srsh_s4,Toast.LENGTH_SHORT).show();

						}

					} catch (Exception e) {
						e.printStackTrace();
						groupUtil.delete(recordFPath);
						Toast.makeText(DiscussDetACT.this, getText(R.string.operation_failed),
								Toast.LENGTH_SHORT).show();
					}

				}
			}

			@Override
			public void error() {

				try {
					dataCreator.getDiscussDataInstance().aacId = "";
				} catch (Exception e) {
					e.printStackTrace();
				}
				removeUploading();
				// The countdown timer restarts and retry dialog 1 appears even for a cancelled
				// request; only the network toast depends on the cancel check.
				initCountTimer();
				DiscussDetACT.this.showDialog(1);
				if (!tempcol.isCancle()) {
					// 显示网络错误
					Toast.makeText(DiscussDetACT.this,
							getText(R.string.net_error), Toast.LENGTH_SHORT)
							.show();
				}

			}
		};
		return dlg;
	}
	
	
	@Override
	protected HDefaultDialog getDelCMTCallBack(){
		HDefaultDialog svd = new HDefaultDialog() {
			@Override
			public void error() {
				Toast.makeText(DiscussDetACT.this, getText(R.string.net_error),
						Toast.LENGTH_LONG).show();
				onLoadingOver();
				if (!tempcol.isCancle()) {
					removeLoading();
				}
			}

			@Override
			public void hit() {
				if (!tempcol.isCancle()) {
					removeLoading();
					
					// Runs before the server result is checked, so the voice for deleteId is
					// dropped even if deletion is refused.
					commentAdapter.deleteVoice(deleteId);

					try {

						DelCommentData data = dataCreator
								.getDelCommentDataInstance();
						if (data.isOk()) { // 检查根标头是否通过

							// The same index is removed from list_data and the shared instance to
							// keep them aligned; l1 and k1 then drop by one, e.g. k1 "20" becomes
							// "19", so the next load-more offset moves down with the removed
							// comment.
							list_data.remove(deletePosition);
							commentTotal--;
							setCenterText(commentTotal);
							dataCreator.getDiscussDataInstance().comments
									.remove(deletePosition);
							commentAdapter.notifyDataSetChanged();
							
							int total = Integer.valueOf(dataCreator.getDiscussDataInstance().l1);
							int start = Integer.valueOf(dataCreator.getDiscussDataInstance().k1);
							dataCreator.getDiscussDataInstance().l1 = String.valueOf(total - 1);
							dataCreator.getDiscussDataInstance().k1 = String.valueOf(start - 1);
							setVisibOrGone(String.valueOf(commentTotal));
							Toast.makeText(DiscussDetACT.this, 
									R.string.delete_success,
									Toast.LENGTH_LONG).show();

						} else {
						
							Toast.makeText(DiscussDetACT.this,
									data.srsh_s4,
									Toast.LENGTH_LONG).show();

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// In hit onLoadingOver runs only for a non-cancelled request, whereas error
					// always calls it.
					onLoadingOver();
				}

			}
		};
		return svd;
	}
	
	@Override
	protected void preSendAudioCMT() {
		try {
			// Reset before each audio upload so the upload callback reads an id taken from the new
			// response.
			dataCreator.getDiscussDataInstance().aacId = "";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
