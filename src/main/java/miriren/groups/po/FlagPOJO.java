package miriren.groups.po;

/**
 * 界面刷新标记
 *
 */
public class FlagPOJO {
	public boolean groupListRef=false;//群组列表刷新
	public boolean groupMainRef=false;//群组主体模块刷新
	/**
	 * Only TrendsRef starts true, so the first check refreshes it. Every other flag starts false.
	 */
	public boolean TrendsRef=true;//网络名片刷新
	public boolean myOrJoinGroupRef=false;//我的群组刷新
	public boolean needRefresh=false;//微行动标记是否需要刷新
	public boolean newGroupFinish=false;//新建群组标记
	public boolean removeGroupFinish=false;//删除群组标记
	public boolean selfMeteriaRef=false;//个人档案刷新
}
