/*
 * Result object that DiscussHandler fills: reply-level values as public strings, plus lists of
 * DiscussPOJO, Comment, UserStateData and WeiboPOJO entries. la and lo come from attributes of the
 * jw element, and nsip from the ip attribute of ns.
 */
package miriren.groups.parser;

import miriren.groups.po.Comment;
import miriren.groups.po.DiscussPOJO;
import miriren.groups.po.UserStateData;
import miriren.groups.po.WeiboPOJO;

import java.util.ArrayList;

public class DiscussData extends BaseData {
	private static final long serialVersionUID = 1L;

	public String id;
	public String l1;
	public String k1;
	public String rc;
	public String w;
	public String to;
	public ArrayList<DiscussPOJO> v1;
	public ArrayList<DiscussPOJO> v;
	public ArrayList<Comment> comments;
	public String nsip;
	public String cm;
	public String zs;
	public String est;
	public String ce;
	public String ns2;
	public String img;
	public String zd;
	
	
	
	public String ni;
	public String uid;
	public String at;
	public String la;
	public String lo;
	public String fo;
	public String mc = "";
	public String mc2 = "";
	public String ti;
	public String ns;
	
	
	public String jw;
	
	public ArrayList<UserStateData>users;
	public ArrayList<WeiboPOJO> weiboList;
	public String aacId;
	
	/**
	 * All five lists are created here, so handlers can add to them without null checks.
	 */
	public DiscussData() {
		v1 = new ArrayList<DiscussPOJO>();
		v = new ArrayList<DiscussPOJO>();
		comments = new ArrayList<Comment>();
		users = new ArrayList<UserStateData>();
		weiboList = new ArrayList<WeiboPOJO>();
	}
}
