/*
 * Action strings shared between components; GroupsAppliction broadcasts ACTION_HEARREQUEST after
 * every heartbeat reply.
 */
package miriren.groups;

public class Intents
{
	public final static String ACTION_GRID = "miriren.groups.action.grid";
	//心跳包请求 ， 从服务器心跳包请求最新数据
	public final static String ACTION_HEARREQUEST = "miriren.groups.hearrequest";
	//心跳主动类 启动
	public final static String ACTION_PACEMAKER = "miriren.groups.pacemaker";
	//HService服务启动、关闭action
	public final static String ACTION_SERVICE = "miriren.groups.HService";
}
