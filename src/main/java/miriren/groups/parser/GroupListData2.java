/*
 * Holds the paging values k1 and l1 and a list of MyOrJoinGroupPOJO records; the list starts empty
 * rather than null.
 */
package miriren.groups.parser;

import miriren.groups.po.MyOrJoinGroupPOJO;

import java.util.ArrayList;

/**
 * Description: 获取群列表消息GL的解析结果
 */
public class GroupListData2 extends BaseData {
	
	/** 客户端本次请求消息中的分页信息 */
	public int k1;
	/** 服务器结果中本次消息的分页信息 */
	public int l1;
	
	public ArrayList<MyOrJoinGroupPOJO> list = new ArrayList<MyOrJoinGroupPOJO>();
	
}
