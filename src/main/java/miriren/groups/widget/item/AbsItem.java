/*
 * Common base for group list items: it holds the source record, the launch_type that item views
 * switch on, and the click callback l that subclasses assign after construction.
 */
package miriren.groups.widget.item;

import miriren.groups.parser.GroupMainData;
import miriren.groups.po.GroupMainPOJO;
import miriren.groups.po.MyHomeGroupMainPOJO;
import miriren.groups.widget.itemview.ItemChildViewOnclickListen;

public abstract class AbsItem extends Item {
	public String w;
	public GroupMainPOJO pojo;
	public GroupMainData mainData;
	public int launch_type;
	public ItemChildViewOnclickListen l;
	public boolean isCd;
	protected String tel="";
	public AbsItem(GroupMainPOJO pojo,int launch_type) {
		this.pojo=pojo;
		this.launch_type=launch_type;
		tel=pojo.tel;
		isCd=pojo.isCd();
		// pojo_type 0 takes w from pojo.id; any other value, say 1, copies pojo.w instead.
		if (pojo.pojo_type==0) {
			w=pojo.id;
		}else {
			w=pojo.w;
		}
	}
	public AbsItem(GroupMainData mainData) {
		this.mainData=mainData;
	}
	public AbsItem(MyHomeGroupMainPOJO pojo) {
	}
	public String getTel() {
		return tel;
	}
}
