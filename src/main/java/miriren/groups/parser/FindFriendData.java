/*
 * BaseData subtype with an initially empty FriendPOJO list plus fields us, py, k1 and int l1.
 */
package miriren.groups.parser;

import miriren.groups.po.FriendPOJO;

import java.util.ArrayList;

public class FindFriendData extends BaseData{
	private static final long serialVersionUID = 1L;
	public ArrayList<FriendPOJO> list = new ArrayList<FriendPOJO>();
	public String us;
	public String py;
	public int l1;
	public String k1;
	
	public FindFriendData(){
		
	}
	
}
