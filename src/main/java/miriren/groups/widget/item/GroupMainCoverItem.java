/*
 * List item built from GroupMainData rather than a POJO; it keeps only mainData, leaving pojo, w
 * and launch_type at their defaults, and inflates the fling_gallery layout.
 */
package miriren.groups.widget.item;

import android.content.Context;
import android.view.ViewGroup;

import miriren.groups.R;
import miriren.groups.parser.GroupMainData;
import miriren.groups.widget.itemview.ItemView;

public class GroupMainCoverItem extends AbsItem {

	public GroupMainCoverItem(GroupMainData pojo) {
		super(pojo);
	}
	@Override
	public ItemView newView(Context context, ViewGroup container) {
		return createCellFromXml(context,R.layout.fling_gallery, container);
	}

}
