/*
 * Group details filled by ActivityHandler: scalar group fields, an optional coordinate pair, and
 * lists of member states and comments.
 */
package miriren.groups.parser;

import miriren.groups.po.Comment;
import miriren.groups.po.UserStateData;

import java.util.List;

/**
 * 
 * 组详情信息
 */
public class ActivityData extends BaseData{
	private static final long serialVersionUID = 1L;
	public String id;
	public String w;
	public String ts;
	public String to;
	public int ex;
	public String as;
	public int at;
	public int cf;
	public String de;
	public String ic;
	public String pc;
	public String nc;
	public String dc;
	public String rc;
	public String se;
	public String uid;
	public String ni;
	public String jing;
	public String wei;
	/**
	 * True only once a "jw" element has carried a numeric "j" attribute; jing and wei are
	 * meaningful only then.
	 */
	public boolean la_lo = false;
	public String cm;
	public String mp;
	/**
	 * Starts empty because ActivityHandler appends text chunks to it before decoding.
	 */
	public String mc = "";
	public String mc2 = "";
	public String l1;
	public String k1;
	public String ns;
	public String zd;
	
	public List<UserStateData> users;
	public List<Comment> comments;
	
	/**
	 * Protected, so instances come from inside the parser package, for example
	 * DataCreator.newActivityDataInstance.
	 */
	protected ActivityData(){
		
	}
}
