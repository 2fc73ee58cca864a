/*
 * Plain holder for three strings, with a toString that lists them for debugging.
 */
package miriren.groups.po;

/**
 * 微行动 话题POJO
 *
 */
public class DiscussPOJO {
	public String ni;
	public String z;
	public String ti;
	@Override
	public String toString() {
		return "DiscussPOJO [ni=" + ni + ", z=" + z + ", ti=" + ti + "]";
	}
	
}
