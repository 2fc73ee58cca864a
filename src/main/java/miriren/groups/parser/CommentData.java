/*
 * Result object that CommentHandler fills: reply-level values go in public fields, with i, l1 and
 * k1 as ints, and each v or v2 entry becomes a Comment in comments, which starts empty. The
 * protected constructor keeps creation within the package and subclasses.
 */
package miriren.groups.parser;

import miriren.groups.po.Comment;

import java.util.ArrayList;
import java.util.List;

public class CommentData  extends BaseData{
	
	private static final long serialVersionUID = 1L;
	public String id;
	public int i;
	public int l1;
	public String zd;
	public String to;	
	public String ti;
	public String ns;
	public String ni;
	public String at;
	public String uid;		
	
	public int k1;
	
	public String img;
	public String fo;
	public String rc;
	public String ns2;
	
	public String ns3;
	
	public String v1;
	public String w;
	
	public String gto;
	
	public String aacId;
	
	public List<Comment> comments = new ArrayList<Comment>();
	
	protected CommentData(){
		
	}
}
