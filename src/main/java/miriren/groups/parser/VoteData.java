/*
 * Result holder for one vote that VoteHandler fills: the question fields plus lists of options,
 * comments and per-user states.
 */
package miriren.groups.parser;

import miriren.groups.po.Comment;
import miriren.groups.po.UserStateData;
import miriren.groups.po.Vote;

import java.util.List;

public class VoteData extends BaseData {
	/**
	 * These three lists are null until VoteHandler.startDocument sets them to its own new lists.
	 */
	public List<Vote> votes = null;
	public List<UserStateData>users = null; 
	public List<Comment>cmts;
	public String to;		/*2	<to>投票截止时间</to>*/
	public String cm ;		/*4	<cm>是否有评论</cm>*/
	public String w;		/*5	<w>问题文本内容</w>*/
	public int mx;			/*6	<mx>最多几个选项被选</mx>*/
	public String se;		/*7	<se>是否禁止匿名</se>*/
	public String cf;		/*9	<cf>是否查看过投票的人(true表示所有,false表示未看的)</cf>*/
	public String cr;		/*10	<cr>同意的人是否公开结果</cr>*/
	public String id;		/*13	<id>投票编号</id>*/
	public String zo;		/*14	<zo>是否可修改选项</zo>*/
	public String rc;		/*15	<rc>是否回执</rc>*/
	public String fe;		/*16	<fe>两周是否通知投票结果</fe>*/
	public String pid;		/*17	<uid>用户uid</uid>*/
	public String ni;
	public String ex;		/*19	<ex>是否展开回执选项</ex>*/
	/**
	 * Starts empty rather than null because VoteHandler appends chunks with +=, and appending to
	 * null would add the text "null" in front.
	 */
	public String mc = "";	/*20	<mc>不同意的回执</mc>*/
	public String mc2 = "";	/*21	<mc2>没时间的回执</mc2>*/
	public String zd;
	public String ns;
	public String at;		/*27	<at>投票回执页面标题</at>*/
}
