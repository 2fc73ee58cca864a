/*
 * Holds the k1, l1 and w1 values; only l1 is an int.
 */
package miriren.groups.parser;

/**
 *  最新的id号和头像号
 */
public class KGNewData extends BaseData {
	public String k1;
	public int l1;
	public String w1;
}
