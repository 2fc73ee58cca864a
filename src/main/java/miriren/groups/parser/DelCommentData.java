/*
 * Adds one public string w to BaseData; its constructor is protected.
 */
package miriren.groups.parser;

public class DelCommentData extends BaseData{
	public String w;
	protected DelCommentData(){
		
	}
}
