/*
 * Result of a post-detail parse, filled by SpeechHandler: the post's string fields plus a comment
 * list and a user list that the handler appends to.
 */
package miriren.groups.parser;

import miriren.groups.po.Comment;
import miriren.groups.po.UserStateData;

import java.util.ArrayList;

public class SpeechData extends BaseData {

	public String w;
	public String ti;
	public String ni;
	public String i;
	public String at;
	public String uid;
	public String id;
	public String ns;
	public String nst;
	public String ns2;
	public String cm;
	public String mc;
	public String mc2;
	public String l1;
	public String zd;
	public String vl;
	public String nsip;
	public String k1;
	public String fo;

	/**
	 * @see 评论列表
	 */
	public ArrayList<Comment> cmts = new ArrayList<Comment>();
	public String rc;

	public ArrayList<UserStateData> users = new ArrayList<UserStateData>();

	/**
	 * Protected, so instances come from this package or subclasses.
	 */
	protected SpeechData() {
	}
}
