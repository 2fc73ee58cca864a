/*
 * Binds a discussion item: after the base class sets the shared header and footer, it shows the
 * optional image, the emotion-converted to text and the map view in the inflated discuss detail
 * layout.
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
import miriren.groups.widget.item.GroupLaunchDiscussItem;
import miriren.groups.widget.item.Item;

public class GroupLaunchDiscussView extends GroupLaunchItemView {
	private TextView info;
	private AsyncImageView discussImg;
	public GroupLaunchDiscussView(Context context) {
		this(context, null);
	}

	public GroupLaunchDiscussView(Context context, AttributeSet attrs) {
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
		GroupLaunchDiscussItem discuss=(GroupLaunchDiscussItem) item;
		GroupMainPOJO pojo=discuss.pojo;
		log.d("dicuss:"+pojo);
		// Reset to hidden on each call, so only a record with a non-empty img leaves the image
		// visible.
		discussImg.setVisibility(View.GONE);
		if(!Tools.isEmpty(pojo.img)){
			discussImg.setVisibility(View.VISIBLE);
			discussImg.IsSetParams(true);
			discussImg.setUrl("3_1_"+pojo.img+"_0");
		}

		// An empty to clears info's text.
		if(!Tools.isEmpty(pojo.to)){
			info.setText(emotion.replace(pojo.to));
		}else{
			info.setText("");
		}
		// The map view from the base layout follows la_lo on every call, shown when true and
		// hidden otherwise.
		if(pojo.la_lo){
			map.setVisibility(View.VISIBLE);
		}else{
			map.setVisibility(View.GONE);
		}
		// Uses the same Listen instance as the header, so an image tap reaches the item's l with
		// the image view as v.
		discussImg.setOnClickListener(listener);
	}

	@Override
	protected View getFromInflate() {
		return LayoutInflater.from(context).inflate(R.layout.group_launch_discuss_detail, null,false);
	}
}
