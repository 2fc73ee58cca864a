/*
 * Holds heartbeat parameters as public strings, with no defaults or accessors.
 */
package miriren.groups.parser;

/**
 * 心跳对象
 * 
 */
public class HeartRequestData extends BaseData{

	public String ty;
	/**
	 * 地址
	 */
	public String z;
	/**
	 * 群id
	 */
	public String w;
	/**
	 * 间隔
	 */
	public String dc;
	
	public String hea_gap;

}
