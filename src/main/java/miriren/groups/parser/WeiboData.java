/*
 * Result holder with a home-page address and an integer flag for a second confirmation.
 */
package miriren.groups.parser;

public class WeiboData extends BaseData{
	public String url;/*1<url>主页地址</url>*/
	public int oa;/*2	<oa>是否有二次确认字段(0表示有,1表示没有)</oa>*/
}
