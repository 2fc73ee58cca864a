/*
 * Shows one group vote and lets the user pick options, submit or withdraw a vote, add options,
 * open comments and list who voted. On create it takes the current VoteData from dataCreator and
 * derives maxSelect, canVote, isStarter and voteExState from it. It then calls refresh(), which
 * rebuilds the option rows and chooses which buttons appear. Each server call builds an XML body
 * with XMLRequestBodyers, puts it in a reused XmlProtocol field, records that protocol in tempcol
 * and queues it on the application. The reply callbacks read the parsed result back from
 * dataCreator, reassign the data field and redraw through refresh().
 */
package miriren.groups.comment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.adapter.VoteResAdapter;
import miriren.groups.login.BaseACT;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.VoteData;
import miriren.groups.parser.VoteHandler;
import miriren.groups.parser.VoteResData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.Comment;
import miriren.groups.po.Vote;
import miriren.groups.po.VoteRes;
import miriren.groups.task.AsyncGroupBigDiscussTask;
import miriren.groups.ui.LoadingView;
import miriren.groups.ui.RadioButton;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;
import miriren.groups.widget.AsyncImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoteACT extends BaseACT {

	private ImageView voice, sex, discuss, more;
	ImageView vote_img;
	private AsyncImageView photo;
	private TextView starter, theme, vote_state, begin_time, end_time,
			vote_type, vote_num, name, share;
	TextView take_detail;
	private Button btn_opration, btn_1, btn_2;
	LoadingView refresh;
	private View shareLL;
	LinearLayout option_layout, btn_layout, comment_layout;
	private Hutils hutils;

	/**
	 * Decides what btn_2 does: true submits the selection through vote(), false asks in
	 * showClearDLG whether to cancel the vote.
	 */
	private boolean confirmVote = true;
	/**
	 * Stays false until the first doResume, so the resume that follows onCreate does not refetch
	 * the details just read.
	 */
	boolean doRefresh = false;
	/**
	 * True only when data.ex and data.cf are both "0". When false, generateView hides the
	 * selection buttons and shows only the counts.
	 */
	private boolean canVote = true;

	/**
	 * One flag per option row for multi-select, indexed like map. Each refresh() reallocates it,
	 * which clears every selection.
	 */
	private boolean[] checkedBtn;
	/**
	 * Maps a row position to its option id (Vote.w). refresh() fills it and getCheckedVotedIDs
	 * reads it to turn checked rows into ids.
	 */
	private Map<Integer, String> map = new HashMap<Integer, String>();
	private Intent gIntent;
	VoteData data;
	/**
	 * getCheckedVotedIDs clears and returns this same list, so a list a caller holds changes on
	 * the next call.
	 */
	List<String> votedIDs = new ArrayList<String>();
	private String voteID = "", url = null;
	String phone_number = "", groupId, voteUrl;
	/**
	 * temp keeps data.mx before it is clamped to at least 1. pageStart and pageSize are sent with
	 * the comment request.
	 */
	int pageStart = 0, pageSize = 10, temp;
	int optionNum = 0;
	Handler handler = new Handler();

	private View.OnClickListener doClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 投票 添加选项
			case R.id.btn_1:
				addOption();
				break;
			// 投票 确定／取消投票
			case R.id.btn_2:
				if (confirmVote) {
					vote();
				} else {
					showClearDLG();
				}
				break;
			// 投票 统计
			case R.id.take_detail:
				getTakeDet();
				break;
			// 评论
			case R.id.btn_right_2:
				// Shows dialog 101 through showDialogInner, then queues the comment request.
				// CommentACT opens only from that request's hit().
				showDialogInner(101);
				getCMTS();
				break;
			// 分享
			case R.id.shareLL:
				// Sharing runs only when the intent extra "est" matches 1 under
				// Tools.stringEquals; any other value ignores the click.
				if (Tools.stringEquals(getIntent().getStringExtra("est"), 1)) {
					getShareGroupList(voteID);
				}
				break;
			case R.id.head_item:
			case R.id.name:
				// The header item and the name label both open the info view for data.pid.
				initMyInfo("my", data.pid);
				break;
			case R.id.photo:
				createMTDLG(gIntent.getStringExtra("photo"));
				break;
			case R.id.btn_left:
				finish();
				break;
			default:
				break;
			}

		}
	};

	/** 是否为举办者 */
	String isStarter = "0";
	/** 投票状态 */
	String voteExState = "0";
	private String voteUrl_Result;
	private final static int DLG_VOTERES = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gIntent = getIntent();
		hutils = new Hutils(instance);
		// If reading the login fields throws, the fields not yet set keep their defaults:
		// phone_number stays "" and url stays null.
		try {
			phone_number = loginData.telephonyNumber;
			voteUrl = loginData.getUrl_vote();
			url = loginData.getUrl_real();
		} catch (Exception e) {
			e.printStackTrace();
		}
		doRefresh = false;

		try {
			data = dataCreator.getVoteDataInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Must run after data is loaded, because setUpViews reads data.zd to decide whether the
		// top sign is shown.
		setUpViews();

		setUpFocusView(theme);

		// These are copied before the isOk check, so they are set even when the result is not ok.
		groupId = data.id;
		gcs = data.gcs;
		gmt = data.gmt;

		if (data.isOk()) {
			maxSelect = data.mx;
			voteExState = data.ex;
			isStarter = data.at;

			// Example: mx 0 gives temp 0 and maxSelect 1, so rows behave as single choice; mx 3
			// allows up to three checks. addOption and VoteDlg.hit repeat this clamp and the
			// canVote rule, so keep all three in step.
			temp = maxSelect;
			maxSelect = maxSelect < 1 ? 1 : maxSelect;

			voteID = data.w;

			if (data.ex.equals("0") && data.cf.equals("0")) {
				canVote = true;
			} else {
				canVote = false;
			}
		}
		// Draws the vote image and then the texts and rows, both from the data just loaded.
		setImage();
		refresh();

	}

	@Override
	protected void doResume() throws Exception {
		// The first resume only arms doRefresh. Every later resume, such as returning from
		// CommentACT or StartVoteACT, refetches the details.
		if (doRefresh) {
			getDetail();
		} else {
			doRefresh = true;
		}
	}

	@Override
	protected void SetUpHeaderViews() {

		center_txt.setText(R.string.vote);

		btn_right_2.setBackgroundResource(R.drawable.discuss_d);
		findViewById(R.id.btn_left).setOnClickListener(doClick);
		btn_right_2.setOnClickListener(doClick);
	}

	

	@Override
	protected void setUpViews() {
		refresh = (LoadingView) findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// action_doing blocks a second detail fetch until VoteDlg's hit or error sets it
				// back to false.
				if (action_doing == false) {
					action_doing = true;
					refresh.onLoading();
					getDetail();
				}
			}
		});

		vote_img = (ImageView) findViewById(R.id.vote_img);
		take_detail = (TextView) findViewById(R.id.take_detail);
		starter = (TextView) findViewById(R.id.starter);
		theme = ((TextView) findViewById(R.id.theme));
		vote_state = (TextView) findViewById(R.id.vote_state);
		begin_time = (TextView) findViewById(R.id.begin_time);
		end_time = (TextView) findViewById(R.id.end_time);
		vote_type = (TextView) findViewById(R.id.vote_type);
		vote_num = (TextView) findViewById(R.id.vote_num);
		btn_opration = (Button) findViewById(R.id.btn_opration);
		btn_1 = (Button) findViewById(R.id.btn_1);
		btn_2 = (Button) findViewById(R.id.btn_2);

		take_detail.setOnClickListener(doClick);
		btn_1.setOnClickListener(doClick);
		btn_2.setOnClickListener(doClick);

		option_layout = (LinearLayout) findViewById(R.id.option_layout);
		btn_layout = (LinearLayout) findViewById(R.id.btn_layout);

		findViewById(R.id.top_sign).setVisibility(Tools.stringEquals(data.zd, 1) ? View.VISIBLE
				: View.GONE);
		photo = (AsyncImageView) findViewById(R.id.photo);
		sex = (ImageView) findViewById(R.id.sex);
		discuss = (ImageView) findViewById(R.id.discuss);
		voice = (ImageView) findViewById(R.id.voice);
		more = (ImageView) findViewById(R.id.more);
		name = (TextView) findViewById(R.id.name);
		share = (TextView) findViewById(R.id.share);
		shareLL = findViewById(R.id.shareLL);
		findViewById(R.id.head_item).setOnClickListener(doClick);
		photo.setOnClickListener(doClick);
		shareLL.setOnClickListener(doClick);
		name.setOnClickListener(doClick);
		discuss.setOnClickListener(doClick);
		voice.setOnClickListener(doClick);
		more.setOnClickListener(doClick);
		// Fills the header's photo, share and name views from the launching intent.
		hutils.setCommonHeadValue(gIntent, photo, share, name, findViewById(R.id.share_bg),
				findViewById(R.id.more));

	}

	/**
	 * Inflates one option row with its name, a progress bar, a count and, when canVote, a
	 * RadioButton tagged with its row position. The bar's max is data.zo and its progress is
	 * vote.pc, so zo 10 and pc 3 show the bar 30% full.
	 */
	private View generateView(Vote vote, int position) {

		View v = inflater.inflate(R.layout.vote_select_item2, null);
		TextView name = (TextView) (v.findViewById(R.id.vote_name)), vote_item_num = (TextView) v
				.findViewById(R.id.vote_item_num);
		ProgressBar bar = (ProgressBar) v.findViewById(R.id.bar_vote_num);
		RadioButton radio = (RadioButton) v.findViewById(R.id.btn_select);

		name.setText(vote.na);
		bar.setMax(Integer.valueOf(data.zo));
		bar.setProgress(Integer.valueOf(vote.pc).intValue());

		if (canVote) {
			radio.setVisibility(View.VISIBLE);
			vote_item_num.setVisibility(View.VISIBLE);
			vote_item_num.setText(String.valueOf(vote.pc));
			radio.setTag(position);
			radio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RadioButton r = (RadioButton) v;

					int index = (Integer) r.getTag();
					int num = getCheckedNum();
					// Multi-select: an unchecked row is checked only while fewer than maxSelect
					// are checked. With maxSelect 3 and two checked, a third click checks; a
					// fourth row is forced back to unchecked.
					if (maxSelect > 1) {
						if (!checkedBtn[index]) {
							if (num >= maxSelect) {
								r.setChecked(false);
							} else {
								r.setChecked(true);
								checkedBtn[index] = true;
							}
						} else {
							r.setChecked(false);
							checkedBtn[index] = false;
						}
					} else if (maxSelect == 1) {
						if (checkedRadio == null) {
							r.setChecked(true);
							checkedRadio = r;
						} else {
							if (r == checkedRadio) {
								r.setChecked(false);
								checkedRadio = null;
							} else {
								checkedRadio.setChecked(false);
								r.setChecked(true);
								checkedRadio = r;
							}
						}
					}
					// When at and ex are both "0", btn_2 follows the selection. With nothing
					// checked it shows cancel_vote and confirmVote is false; with any check it
					// shows confirm_vote and confirmVote is true.
					if ((isStarter.equals("0") && "0".equals(voteExState))) {
						if (getCheckedVotedIDs().size() == 0) {
							btn_2.setText(R.string.cancel_vote);
							confirmVote = false;
						} else {
							btn_2.setText(R.string.confirm_vote);
							confirmVote = true;
						}
					}
				}
			});
		} else {
			radio.setVisibility(View.GONE);
			vote_item_num.setVisibility(View.VISIBLE);
			vote_item_num.setText(String.valueOf(vote.pc));
		}
		return v;

	}

	/**
	 * Builds one comment row of nickname, text and time. Each field that is null is skipped, so
	 * that view keeps its layout text.
	 */
	private View generateCMTView(Comment c) {
		View v = inflater.inflate(R.layout.detail_cmt_item, null);
		TextView username = (TextView) v.findViewById(R.id.t1);
		TextView cmt = (TextView) v.findViewById(R.id.t2);
		TextView time = (TextView) v.findViewById(R.id.t3);
		if (c.ni != null)
			username.setText(c.ni + ":");
		if (c.z != null)
			cmt.setText(c.z + "");
		if (c.ti != null)
			time.setText(c.ti + "");
		return v;
	}

	@Override
	public void drawScroll(int lenth, int curx, int page) {

	}

	@Override
	protected int getLayoutID() {
		return R.layout.vote;

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog d;
		switch (id) {
		// Lists vrs in a VoteResAdapter. The close button calls removeDialog, so the next
		// showDialogInner builds a new dialog over the current vrs rather than reusing an old one.
		case DLG_VOTERES:
			d = new Dialog(this, R.style.creategroupdialog3);
			ViewGroup ll = (ViewGroup) inflater.inflate(R.layout.voteres_dlg,
					null);
			ListView list = (ListView) ll.findViewById(R.id.listvote);
			ll.findViewById(R.id.btn_close).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							removeDialog(DLG_VOTERES);
						}
					});

			ListAdapter la = new VoteResAdapter(vrs, this);
			if (list != null)
				list.setAdapter(la);

			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setView(ll);

			d.setContentView(ll);
			d.setCanceledOnTouchOutside(true);
			// The dialog is sized from the default display; for example, 720 by 1280 gives 648 by
			// 1024.
			WindowManager m = getWindowManager();
			Display dis = m.getDefaultDisplay();
			WindowManager.LayoutParams p = d.getWindow().getAttributes(); // 获取对话框当前的参数值
			p.width = (int) (dis.getWidth() * 0.9); // 宽度设置为屏幕的0.9
			p.height = (int) (dis.getHeight() * 0.8); // 高度设置为屏幕的0.8
			d.getWindow().setAttributes(p);
			d.show();
			break;
		default:
			d = super.onCreateDialog(id);
			break;
		}
		return d;
	}

	protected XmlProtocol col, refreshcol, addcol, cancol;

	/**
	 * Refetches the vote details, and a VoteDlg applies the reply. The protocol object is built
	 * once; later calls pass only a new handler, url and body to reset, with no callback argument.
	 */
	private void getDetail() {
		setImage();
		setPreBack(true);
		XMLRequestBodyers.VoteXml vx = new XMLRequestBodyers.VoteXml(this, groupId);
		vx.tel = phone_number;
		vx.voteID = voteID;
		vx.groupId = groupId;
		VoteDlg svd = new VoteDlg();
		if (refreshcol == null)
			refreshcol = new XmlProtocol(
					HandlerFactory.creator(8, this),
					voteUrl, vx.toVoteDetXml().getBytes(), svd, this);
		else
			refreshcol.reset(
					HandlerFactory.creator(8, this),
					voteUrl, vx.toVoteDetXml().getBytes());
		// tempcol always points at the request queued last, and VoteResHDefaultDialog checks
		// isCancle on it.
		tempcol = refreshcol;
		try {
			((GroupsAppliction) getApplication()).addTask(refreshcol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Redraws everything from data: header texts, state, single or multi label, the count line and
	 * the option rows. It then chooses between btn_layout (btn_1 plus btn_2) and the single
	 * btn_opration.
	 */
	private void refresh() {

		starter.setText(data.ni);
		theme.setText(data.to);
		begin_time.setText(data.cr);
		end_time.setText(data.se);
		int ex_txt = 0;
		String ex = data.ex;
		// ex "0", "1" and "2" each pick a state string. Any other value leaves vote_state
		// unchanged.
		if ("0".equals(ex)) {
			ex_txt = R.string.voteing;
		} else if ("1".equals(ex)) {
			ex_txt = R.string.vote_canceled;
		} else if ("2".equals(ex)) {
			ex_txt = R.string.vote_overdue;// 过期。
		}
		if (ex_txt != 0)
			vote_state.setText(ex_txt);

		if (maxSelect > 1) {
			vote_type.setText(R.string.multip_select);
		} else {
			vote_type.setText(R.string.single_select);
		}
		List<Vote> votes = data.votes;
		// The format receives the number of options and data.zo.
		vote_num.setText(String.format(getText(R.string.vote_num).toString(),
				votes.size(), data.zo));
		int len = votes.size();
		// Rows and flags are rebuilt from scratch. map entries are overwritten by position, and
		// checkedBtn's length bounds which keys the multi-select lookup reads.
		checkedBtn = new boolean[len];
		option_layout.removeAllViews();
		for (int i = 0; i < len; i++) {
			Vote v = votes.get(i);
			map.put(i, v.w);
			ViewGroup v_vote = (ViewGroup) generateView(v, i);
			option_layout.addView(v_vote);
		}

		getCheckedNum();

		// When at is "0" and ex is "0", btn_layout is shown with add option and btn_2 starting in
		// cancel mode. Otherwise a disabled btn_opration is labelled from ex.
		if (data.at.equals("0")) {
			if ("0".equals(data.ex)) {
				if ("1".equals(data.cf)) {
					btn_2.setText(R.string.cancel_vote);
					confirmVote = false;
				} else {
					btn_2.setText(R.string.cancel_vote);
					confirmVote = false;
				}
				btn_opration.setVisibility(View.GONE);
				btn_layout.setVisibility(View.VISIBLE);
				btn_1.setText(R.string.add_option);

				// Adding options is disabled once 20 options exist.
				if (votes.size() >= 20) {
					btn_1.setEnabled(false);
					btn_1.setBackgroundResource(R.drawable.huise_bt_bg);
				}
			} else {
				btn_opration.setVisibility(View.VISIBLE);
				btn_layout.setVisibility(View.GONE);
				if ("1".equals(data.ex)) {
					btn_opration.setText(R.string.vote_canceled);
				} else if ("2".equals(data.ex)) {
					btn_opration.setText(R.string.vote_overdue);
				}
				btn_opration.setBackgroundResource(R.drawable.huise_bt_bg);
				btn_opration.setEnabled(false);
			}
		} else {
			// For any other at value only btn_opration is shown. It is enabled with confirm_vote
			// only when ex and cf are both "0", and then it requires at least one checked option
			// before calling vote().
			btn_opration.setVisibility(View.VISIBLE);
			btn_layout.setVisibility(View.GONE);

			if ("0".equals(data.ex)) {
				if ("0".equals(data.cf)) {
					btn_opration.setBackgroundResource(R.drawable.title_bt_bg);
					btn_opration.setEnabled(true);
					btn_opration.setText(R.string.confirm_vote);
					btn_opration.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (getCheckedVotedIDs().size() == 0) {
								Toast.makeText(VoteACT.this,
										R.string.least_1_vote,
										Toast.LENGTH_SHORT).show();
							} else {
								vote();
							}
						}
					});
				} else {
					btn_opration.setBackgroundResource(R.drawable.huise_bt_bg);
					btn_opration.setEnabled(false);
					btn_opration.setText(R.string.already_vote);
				}
			} else {
				if ("1".equals(data.ex)) {
					btn_opration.setText(R.string.vote_canceled);
				} else if ("2".equals(data.ex)) {
					btn_opration.setText(R.string.vote_overdue);
				}
				btn_opration.setBackgroundResource(R.drawable.huise_bt_bg);
				btn_opration.setEnabled(false);
			}
		}

	}

	/**
	 * Fetches fresh vote data before editing. If ex is still "0", it opens StartVoteACT in edit
	 * mode with request code 0, which onActivityResult handles. Otherwise it applies the new state
	 * and redraws. A reply that is not ok goes to deal_overtime_cancel.
	 */
	private void addOption() {
		showLoading();
		XMLRequestBodyers.VoteXml vx = new XMLRequestBodyers.VoteXml(this, groupId);
		vx.tel = phone_number;
		vx.voteID = voteID;
		vx.groupId = groupId;
		HDefaultDialog vd = new HDefaultDialog() {
			@Override
			public void hit() {
				removeLoading();
				try {
					data = dataCreator.getVoteDataInstance();
					if (data.isOk()) {
						if ("0".equals(data.ex)) {
							Intent in = new Intent();
							in.setClass(VoteACT.this, StartVoteACT.class);
							in.putExtra("edit", "edit");
							in.putExtra("c_id", data.id);
							in.putExtra("v_id", data.w);
							startActivityForResult(in, 0);
						} else {
							maxSelect = data.mx;
							temp = maxSelect;
							maxSelect = maxSelect < 1 ? 1 : maxSelect;
							if (data.ex.equals("0") && data.cf.equals("0")) {
								canVote = true;
							} else {
								canVote = false;
							}
							refresh();
						}
					} else {
						deal_overtime_cancel(data.srsh_s3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void error() {
				try {
					removeLoading();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(VoteACT.this, getText(R.string.net_error),
						Toast.LENGTH_SHORT).show();
			}
		};
		VoteHandler voteHandler = new VoteHandler(this);

		String addOptionXml = vx.toAddOptionXml();
		byte[] bytes = addOptionXml.getBytes();
		if (addcol == null)
			addcol = new XmlProtocol(voteHandler, voteUrl, bytes, vd, this);
		else
			addcol.reset(HandlerFactory.creator(8, this),
					voteUrl, vx.toAddOptionXml().getBytes());
		tempcol = addcol;
		try {
			((GroupsAppliction) getApplication()).addTask(addcol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the cancel request for voteID, and a VoteDlg applies the reply. It is reached only
	 * through the confirm button in showClearDLG.
	 */
	private void cancelVote() {
		showLoading();
		XMLRequestBodyers.VoteXml vx = new XMLRequestBodyers.VoteXml(this, groupId);
		vx.tel = phone_number;
		vx.voteID = voteID;
		vx.groupId = groupId;

		if (cancol == null)
			cancol = new XmlProtocol(
					HandlerFactory.creator(8, this), voteUrl, vx
							.toCancelVoteXml().getBytes(), new VoteDlg(), this);
		else
			cancol.reset(
					HandlerFactory.creator(8, this), voteUrl, vx
							.toCancelVoteXml().getBytes());
		tempcol = cancol;
		try {
			((GroupsAppliction) getApplication()).addTask(cancol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	RadioButton checkedRadio;
	/**
	 * The default is 0 until an ok VoteData is applied, and at least 1 afterwards.
	 */
	int maxSelect;

	/**
	 * Counts the true flags in checkedBtn; it returns 0 for an empty array.
	 */
	private int getCheckedNum() {
		int num = 0;
		int len = checkedBtn.length;
		for (int i = 0; i < len; i++) {
			if (checkedBtn[i])
				num++;
		}
		return num;
	}

	/**
	 * Multi-select collects map ids for checked rows, so rows 0 and 2 checked give [map.get(0),
	 * map.get(2)]. Single-select reads checkedRadio's Integer tag through map. Nothing checked
	 * gives an empty list.
	 */
	private List<String> getCheckedVotedIDs() {
		votedIDs.clear();
		if (maxSelect > 1) {
			int len = checkedBtn.length;
			for (int i = 0; i < len; i++) {
				if (checkedBtn[i]) {
					votedIDs.add(map.get(i));
				}
			}
		} else {
			if (checkedRadio != null) {
				String id = map.get(checkedRadio.getTag());
				votedIDs.add(id);
			}
		}
		return votedIDs;
	}

	/**
	 * Requests the page given by pageStart and pageSize of comments for data.w, with key "vvpo".
	 * If col was cancelled, hit() does nothing. An ok result opens CommentACT through forward();
	 * otherwise a toast shows.
	 */
	private void getCMTS() {
		XMLRequestBodyers.CommentXml cXml = new XMLRequestBodyers.CommentXml(getApplication(), groupId);
		cXml.tel = phone_number;
		cXml.key = "vvpo";
		cXml._id = data.w;
		cXml.k1 = pageStart;
		cXml.g1 = pageSize;
		HDefaultDialog actdlg = new HDefaultDialog() {

			@Override
			public void error() {
				removeLoading();
				Toast.makeText(instance, getText(R.string.net_error),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void hit() {
				if (!col.isCancle()) {
					removeLoading();
					try {
						if (dataCreator.getCommentDataInstance().isOk()) {
							forward();
						} else
							Toast.makeText(instance,
									R.string.operation_failed,
									Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		};

		if (col == null)
			col = new XmlProtocol(HandlerFactory.creator(6, this),
					voteUrl, cXml.togetCommentsXml().getBytes(), actdlg,
					this);
		else
			col.reset(HandlerFactory.creator(6, this), voteUrl,
					cXml.togetCommentsXml().getBytes());
		tempcol = col;
		try {
			((GroupsAppliction) getApplication()).addTask(col.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens CommentACT with voteID, url, groupId, gItem 2 and t true.
	 */
	private void forward() {
		Intent in = new Intent();
		in.putExtra("_id", voteID);
		in.putExtra("url", url);
		in.putExtra("groupId", groupId);
		in.putExtra("gItem", 2);
		in.putExtra("t", true);
		in.setClass(this, CommentACT.class);
		startActivity(in);

	}

	/**
	 * Records the usage statistic before checking the selection. An empty selection shows
	 * vote_not_zero and sends nothing.
	 */
	private void vote() {
		Util.updateFuncStatistics(this, "vote", loginData.uid);
		List<String> list = getCheckedVotedIDs();
		if (list.size() == 0) {
			Toast.makeText(VoteACT.this, R.string.vote_not_zero,
					Toast.LENGTH_SHORT).show();
		} else {
			showLoading();

			XMLRequestBodyers.VoteXml vx = new XMLRequestBodyers.VoteXml(this, groupId);
			vx.tel = phone_number;
			vx.voteID = voteID;
			// This is the shared votedIDs list that getCheckedVotedIDs returns.
			vx.voteIDs = list;
			vx.groupId = groupId;

			if (votecol == null)
				votecol = new XmlProtocol(
						HandlerFactory.creator(8, this), voteUrl,
						vx.toVoteXml().getBytes(), new VoteDlg(), this);
			else
				votecol.reset(
						HandlerFactory.creator(8, this), voteUrl,
						vx.toVoteXml().getBytes());
			tempcol = votecol;
			try {
				((GroupsAppliction) getApplication()).addTask(votecol.asTask(), 1);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Confirm dismisses the dialog and calls cancelVote. Cancel has a null listener, so it only
	 * closes the dialog.
	 */
	private void showClearDLG() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.cancel_vote)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								cancelVote();
							}
						}).setNegativeButton(R.string.cancel, null);
		b.create().show();
	}

	/**
	 * Matches by substring and in order, so "113" takes the first branch and a status holding both
	 * "13" and "29" refetches instead of finishing. Codes 13 to 17 show srsh_s4 and refetch. 29
	 * shows it and finishes. 28 shows vote_beyondtime and refetches. Anything else resets the
	 * LoadingView and shows operation_failed. A null s3 throws at contains.
	 */
	private void deal_overtime_cancel(String s3) {
		String status = s3;
		if (status.contains("13") || status.contains("14")
				|| status.contains("15") || status.contains("16")
				|| status.contains("17")) {
			reGetDetail(data.srsh_s4);
		} else if (status.contains("29")) {
			Toast.makeText(VoteACT.this, data.srsh_s4, Toast.LENGTH_SHORT)
					.show();
			finish();
		} else if (status.contains("28")) {
			reGetDetail(getString(R.string.vote_beyondtime));

		} else {
			refresh.onWaiting();
			Toast.makeText(VoteACT.this, getText(R.string.operation_failed),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shared reply callback for detail, vote and cancel requests. It reloads data from dataCreator
	 * and redraws on success.
	 */
	class VoteDlg extends HDefaultDialog {

		@Override
		public void hit() {
			try {
				data = dataCreator.getVoteDataInstance();
				if (data.isOk()) {
					refresh.onWaiting();
					voteExState = data.ex;
					isStarter = data.at;
					maxSelect = data.mx;
					temp = maxSelect;
					maxSelect = maxSelect < 1 ? 1 : maxSelect;
					if (data.ex.equals("0") && data.cf.equals("0")) {
						canVote = true;
					} else {
						canVote = false;
					}
					refresh();
					// After an ok result, sets groupMainRef and groupListRef on the FlagPOJO.
					dataCreator.getFlagPOJO().groupMainRef = true;
					dataCreator.getFlagPOJO().groupListRef = true;
				} else {
					deal_overtime_cancel(data.srsh_s3);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// These run after the try block, so even a parsing exception clears the loading view
			// and action_doing.
			removeLoading();
			action_doing = false;
		}

		@Override
		public void error() {
			refresh.onWaiting();
			removeLoading();
			Toast.makeText(VoteACT.this, getText(R.string.net_error),
					Toast.LENGTH_SHORT).show();
			action_doing = false;
		}

	}

	/**
	 * Shows the prompt, then queues a fresh detail request.
	 */
	private void reGetDetail(String prompt) {
		Toast.makeText(this, prompt, Toast.LENGTH_SHORT).show();
		getDetail();
	}

	File voteFile;
	Bitmap mBitmap;
	boolean img_down_complete = false, img_downing = false;

	/**
	 * When data.ns is set, it shows the cached ns + ".jpg" from the .big directory, creating the
	 * directory if needed. If the file is absent, it starts a download that DownIconDialog
	 * finishes. An empty ns hides the image.
	 */
	private void setImage() {
		if (!Tools.isEmpty(data.ns)) {
			File bigDir = new File("/sdcard/DCIM/Camera/.big");
			if (!bigDir.exists()) {
				bigDir.mkdirs();
			}
			voteFile = new File("/sdcard/DCIM/Camera/.big", data.ns + ".jpg");
			if (voteFile.exists()) {
				mBitmap = BitmapFactory.decodeFile(voteFile.toString());
				if (mBitmap != null) {
					vote_img.setImageBitmap(new Hutils(instance)
							.scaleBitmap(this, mBitmap));
				}
			} else {
				new AsyncGroupBigDiscussTask(instance, new DownIconDialog(data.ns),
						data.ns, 5).doExecute();
			}
		} else {
			vote_img.setVisibility(View.GONE);
		}
	}

	protected XmlProtocol votecol, voterescol;

	/**
	 * Requests the voter list for voteID. k1 and g1 get 0 and 200, the fields getCMTS fills from
	 * pageStart and pageSize. The URL is read again from loginData on each call.
	 */
	private void getTakeDet() {
		showLoading();
		XMLRequestBodyers.VoteXml vx = new XMLRequestBodyers.VoteXml(this, groupId);
		vx.tel = phone_number;
		vx.voteID = voteID;
		vx.k1 = 0;
		vx.g1 = 200;

		voteUrl_Result = loginData.getUrl_vote();
		HDefaultDialog hd = new VoteResHDefaultDialog();

		if (voterescol == null)
			voterescol = new XmlProtocol(
					HandlerFactory.creator(9, this),
					voteUrl_Result, vx.toVoteResXml().getBytes(), hd, this);
		else
			voterescol.reset(
					HandlerFactory.creator(9, this),
					voteUrl_Result, vx.toVoteResXml().getBytes());
		tempcol = voterescol;
		try {
			((GroupsAppliction) getApplication()).addTask(voterescol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the voter list reply. It replaces vrs and either opens DLG_VOTERES or shows
	 * no_person_vote when the list is empty.
	 */
	private class VoteResHDefaultDialog extends HDefaultDialog {

		@Override
		public void hit() {
			// Runs only if the request queued last was not cancelled; tempcol may belong to a
			// request other than the voter list.
			if (tempcol == null || !tempcol.isCancle()) {
				try {
					removeLoading();
				} catch (Exception e) {
					e.printStackTrace();
				}
				VoteResData data = null;
				try {
					data = dataCreator.getVoteResDataInstance();
				} catch (Exception e) {
					e.printStackTrace();
					// If the result cannot be read, it returns before super.hit().
					return;
				}
				if (data.isOk()) {
					// vrs is emptied and refilled only on an ok result, so a result that is not ok
					// leaves the previous list in place.
					vrs.clear();
					vrs.addAll(data.votes);
					if (vrs.size() > 0) {
						showDialogInner(DLG_VOTERES);
					} else {
						Toast.makeText(VoteACT.this,
								getText(R.string.no_person_vote),
								Toast.LENGTH_SHORT).show();
					}
				}
				super.hit();
			}
		}

		@Override
		public void error() {
			try {
				removeLoading();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Toast.makeText(VoteACT.this, getText(R.string.net_error),
					Toast.LENGTH_SHORT).show();
			super.error();
		}

	};

	/**
	 * 投票结果
	 */
	List<VoteRes> vrs = new ArrayList<VoteRes>();

	/**
	 * Callback for the image download started by setImage. It checks the voteFile field that
	 * setImage set before starting the download.
	 */
	class DownIconDialog extends HDDialog {
		private String ns;

		public DownIconDialog(String ns) {
			this.ns = ns;

		}

		@Override
		public void hit() {

			// A missing or zero-length file leaves the image as it was and sets img_downing back
			// to false.
			if (voteFile.exists() && voteFile.length() != 0) {
				vote_img.setVisibility(View.VISIBLE);
				img_down_complete = true;
				vote_img.setImageBitmap(new Hutils(VoteACT.this).scaleBitmap(
						VoteACT.this,
						BitmapFactory.decodeFile(voteFile.toString())));
			} else {
				img_downing = false;
			}
		}

		@Override
		public void error() {
			img_downing = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// Request 0 is the StartVoteACT edit started in addOption. A result code of 200 closes
			// this screen too.
			if (resultCode == 200) {
				finish();
			}
			break;

		default:
			break;
		}
	}
}
