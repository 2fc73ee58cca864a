/*
 * Binds a message item on top of the shared header and footer: it toggles an optional image, sets
 * the info text and the map view from the record, and inflates the message detail layout into
 * waiting_fill.
 */
package miriren.groups.widget.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import miriren.groups.R;
import miriren.groups.po.GroupMainPOJO;
import miriren.groups.util.Tools;
import miriren.groups.widget.AsyncImageView;
import miriren.groups.widget.item.GroupLaunchMsgItem;
import miriren.groups.widget.item.Item;

/**
 * "MSG",  说说View
 */
public class GroupLaunchMsgView extends GroupLaunchItemView {
	private TextView info;
	private AsyncImageView discussImg;
	public GroupLaunchMsgView(Context context) {
		this(context, null);
	}

	public GroupLaunchMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public void prepareItemView() {
		super.prepareItemView();
		info=(TextView) commentView.findViewById(R.id.group_discuss_info);
		discussImg=(AsyncImageView) commentView.findViewById(R.id.group_discuss_img);
	}
	@Override
	public void setObject(Item item) {
		super.setObject(item);
		GroupLaunchMsgItem discuss=(GroupLaunchMsgItem) item;
		GroupMainPOJO pojo=discuss.pojo;
		log.d("dicuss:"+pojo);
		// Hidden at the start of every bind, so the image shows only when this message has one.
		discussImg.setVisibility(View.GONE);
		// Only a non-empty img makes the image visible and loads it from a URL string built around
		// that value.
		if(!Tools.isEmpty(pojo.img)){
			discussImg.setVisibility(View.VISIBLE);
			discussImg.IsSetParams(true);
			discussImg.setUrl("3_1_"+pojo.img+"_0");
		}
		if(!Tools.isEmpty(pojo.to)){
			info.setText(pojo.group_info);
		}else{
			info.setText("");
		}
		// The base layout's map view is set on every call, visible exactly when la_lo is true.
		if(pojo.la_lo){
			map.setVisibility(View.VISIBLE);
		}else{
			map.setVisibility(View.GONE);
		}
		// The image shares the row's Listen, so its taps reach the item's l with the image view as
		// v.
		discussImg.setOnClickListener(listener);
	}

	@Override
	protected View getFromInflate() {
		return LayoutInflater.from(context).inflate(R.layout.group_launch_msg_detail, null,false);
	}
}
