/*
 * List item for a speech entry that carries, beside the base record, a position, an lc value, a
 * rotation Animation and an Activity, and inflates the group_launch_speech layout.
 */
package miriren.groups.widget.item;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.Animation;

import miriren.groups.R;
import miriren.groups.po.GroupMainPOJO;
import miriren.groups.widget.itemview.ItemChildViewOnclickListen;
import miriren.groups.widget.itemview.ItemView;

public class GroupLaunchSpeechItem extends AbsItem{
	public int position;
	public int lc;
	public Animation rotateAnim;
	public Activity instance;

	/**
	 * The only constructor, so a speech item always gets its click callback here; the other values
	 * are stored as passed, without checks.
	 */
	public GroupLaunchSpeechItem(GroupMainPOJO pojo ,int lc ,int position,Animation rotateAnim,Activity instance,ItemChildViewOnclickListen clickListener,int launch_type){
		super(pojo,launch_type);
		this.position=position;
		this.lc=lc;
		this.rotateAnim=rotateAnim;
		this.instance=instance;
		this.l=clickListener;
		
	}
	@Override
	public ItemView newView(Context context, ViewGroup container) {
		return createCellFromXml(context,R.layout.group_launch_speech, container);
	}
	
}
