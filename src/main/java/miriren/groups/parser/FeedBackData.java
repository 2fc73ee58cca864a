/*
 * Standalone holder, not a BaseData, with one flag ok that starts false.
 */
package miriren.groups.parser;

public class FeedBackData {
	public boolean ok = false;
}
