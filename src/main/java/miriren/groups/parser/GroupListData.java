/*
 * Result of a group-list parse. It holds group records, counts of created and joined groups as
 * text defaulting to "0", paging values, us, tjg and heartbeat counters filled by the list
 * handlers.
 */
package miriren.groups.parser;

import miriren.groups.po.GroupPOJO;

import java.util.ArrayList;

/**
 * Description: 获取群列表消息GL的解析结果
 */
public class GroupListData extends BaseData {
	/** 创建群 */
	public String myGroupNum ="0";
	
	/** 加入群 */
	public String joinGroupNum ="0";
	
	/** 客户端本次请求消息中的分页信息 */
	public String k1;
	
	/** 服务器结果中本次消息的分页信息 */
	public int l1;
	
	/** 查询目录，[本地为0，云端为1] */
	public String us;
	
	/** 是否同步通讯录，0表示同步，1表示不同步，空表示不显示同步提示框 */
	public String tjg;
	/**
	 * Both the list and heartbeatNumData exist from construction, so handlers can add to them
	 * without creating them first.
	 */
	public ArrayList<GroupPOJO> list = new ArrayList<GroupPOJO>();
	public HeartbeatNumData heartbeatNumData = new HeartbeatNumData();
	
	/**
	 * True only when us is exactly "0"; null or any other text, such as "1", gives false.
	 */
	public boolean isUs(){
		return us!=null&&"0".equals(us);
	}
	@Override
	public String toString() {
		return "GroupListData [myGroupNum=" + myGroupNum + ", joinGroupNum="
				+ joinGroupNum + ", k1=" + k1 + ", l1=" + l1 + ", us=" + us
				+ ", tjg=" + tjg + ", list=" + list + ", heartbeatNumData="
				+ heartbeatNumData + "]";
	}

}
