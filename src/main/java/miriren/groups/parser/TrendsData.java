/*
 * Holds a trends list, strings cg, jg, k1, l1 and md, and a refresh flag that starts false.
 */
package miriren.groups.parser;

import miriren.groups.po.TrendsPOJO;

import java.util.ArrayList;

public class TrendsData extends BaseData {

	public String cg;
	public String jg;
	public String k1;
	public String l1;
	public String md;

	/**
	 * @see 动态列表
	 */
	public ArrayList<TrendsPOJO> v = new ArrayList<TrendsPOJO>();

	/**
	 * @see 是否需要主动推动刷新,为true需要
	 */
	public boolean doRefresh = false;
}
