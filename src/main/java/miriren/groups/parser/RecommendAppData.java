/*
 * Result of a recommended-apps parse: header values plus a list of app entries, extending
 * BaseData.
 */
package miriren.groups.parser;

import miriren.groups.po.RmdAppPOJO;

import java.util.ArrayList;
import java.util.List;

public class RecommendAppData extends BaseData {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 1L;
	
	public int k1;
	
	public int l1;
	
	public String w1;
	
	public String id;
	
	public String name;
	
	public String n;
	
	/**
	 * The constructor creates this list, so it starts empty, never null.
	 */
	public List<RmdAppPOJO> rmdApps;
	
	public RecommendAppData() {
		rmdApps = new ArrayList<RmdAppPOJO>();
	}
	
}
