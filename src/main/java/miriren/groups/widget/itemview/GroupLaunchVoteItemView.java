/*
 * Fills a vote row: it loads an optional image, shows the vote title in colour, and shows the
 * closing time, the maximum and minimum choices, and the participant count from the item's
 * GroupMainPOJO. prepareItemView must run before setObject, because setObject writes to the views
 * it looks up.
 */
package miriren.groups.widget.itemview;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import miriren.groups.R;
import miriren.groups.po.GroupMainPOJO;
import miriren.groups.util.Tools;
import miriren.groups.widget.AsyncImageView;
import miriren.groups.widget.item.GroupLaunchVoteItem;
import miriren.groups.widget.item.Item;

public class GroupLaunchVoteItemView extends GroupLaunchItemView {
	private TextView vote_title = null;
	private TextView end_time;
	private TextView max_vote;
	private TextView min_vote;
	private TextView quan_common_bottom;
	private AsyncImageView discussImg;

	@Override
	protected View getFromInflate() {
		return LayoutInflater.from(context).inflate(R.layout.group_launch_vote_detail, null, false);
	}

	public GroupLaunchVoteItemView(Context context) {
		this(context, null);
	}

	public GroupLaunchVoteItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void prepareItemView() {
		super.prepareItemView();
		vote_title = (TextView) commentView.findViewById(R.id.vote_title);
		end_time = (TextView) commentView.findViewById(R.id.end_time);
		max_vote = (TextView) commentView.findViewById(R.id.vote_max);
		min_vote = (TextView) commentView.findViewById(R.id.vote_min);
		quan_common_bottom = (TextView) commentView.findViewById(R.id.quan_common_bottom);
		discussImg = (AsyncImageView) commentView.findViewById(R.id.group_discuss_img);
	}
	

	public void setObject(Item item) {
		super.setObject(item);
		GroupLaunchVoteItem i=(GroupLaunchVoteItem) item;
		GroupMainPOJO pojo = i.pojo;
		log.d("vote:" + pojo);
		// The image is hidden first and shown only when pojo.img is non-empty, so a reused row
		// never keeps an old picture.
		discussImg.setVisibility(View.GONE);
		discussImg.setOnClickListener(listener);
		if (!Tools.isEmpty(pojo.img)) {
			discussImg.setVisibility(View.VISIBLE);
			discussImg.IsSetParams(true);
			// The request key wraps the image id as "3_1_" + img + "_0".
			discussImg.setUrl("3_1_" + pojo.img + "_0");
		}
		// 标题
		vote_title.setText(getSpanned(R.string.group_vote_info, pojo.to));
		end_time.setText(context.getString(R.string.group_vote_overtime) + pojo.se);
		// 多选
		max_vote.setText(context.getString(R.string.group_vote_max) + pojo.vote_max);
		min_vote.setText(context.getString(R.string.group_vote_min) + pojo.vote_min);
		// The count comes first and the localized suffix follows, for example "12" plus the
		// group_vote_num text.
		quan_common_bottom.setText(pojo.pp + quan_common_bottom.getContext().getString(R.string.group_vote_num));
	}

	/**
	 * 设置独特的Spanned
	 */
	public Spanned getSpanned(int preId, String aft) {
		// Appends aft, inside a coloured font tag, to the localized prefix; aft is inserted as-is,
		// so any markup in it is parsed by Html.fromHtml.
		return Html.fromHtml(context.getString(preId) + "<font color='#4e7cc8'>" + aft + "</font>");
	}

}
