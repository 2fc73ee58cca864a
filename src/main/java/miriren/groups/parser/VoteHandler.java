/*
 * Turns a vote XML stream into a VoteData, using a stack of open element names to decide which
 * object gets each piece of text. startElement pushes the name and makes a new Vote, Comment or
 * UserStateData for v1, v2 or v3. characters pops the top name, and for shared names such as w,
 * ni, uid, mo and ns it also looks at the parent to pick the vote, comment, user state or VoteData
 * before pushing both names back. endElement pops the name, adds finished objects to their lists,
 * and decodes mc and mc2. startDocument has to run first because it creates the stack and the
 * lists.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.po.Comment;
import miriren.groups.po.UserStateData;
import miriren.groups.po.Vote;
import miriren.groups.util.Base64Coder;
import miriren.groups.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class VoteHandler extends BaseHandler {

	VoteData vd;
	String tag = null;
	String pTag = null;
	/**
	 * Open element path; the top is the current element and the entry below it is the parent the
	 * routing checks.
	 */
	Stack<String>tagStack;
	
    List<Vote>votes = null;

	
	UserStateData userState;
	List<UserStateData>users;
	List<Comment>cmts;
	Vote vote;
	Comment comment;
	public VoteHandler(Context context) {
		super(context);
	}

	/**
	 * Rebuilds every piece of state, so one handler can parse several documents one after another.
	 */
	@Override
	public void startDocument() throws SAXException {
		tagStack = new Stack<String>();
		vd = dataCreator.newVoteDataInstance();
		votes = new ArrayList<Vote>();
		
		users = new ArrayList<UserStateData>();
		cmts = new ArrayList<Comment>();
		
		vd.cmts = cmts;
		vd.votes = votes;
		vd.users = users;
		setData(vd);
		super.startDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		String s = new String(ch, start, length);
		
		// Each call pops and later pushes the same name, so the stack is unchanged afterwards;
		// whitespace between elements takes the same path and only touches fields whose names
		// match.
		tag = ((String)tagStack.pop());
		if(tag.equals("w")) {
			pTag = ((String)tagStack.pop());
			if(pTag.equals("v1"))
				vote.w = s;
			else 
				vd.w = s;
			tagStack.push(pTag);
			
		}	else if(tag.equals("uid") && !tagStack.peek().equals("v2") && !tagStack.peek().equals("v3")){
			vd.pid = s; 
		}
		  else if(tag.equals("na")){
			vote.na = Base64Coder.decodeString(s);	
		}		
		else if(tag.equals("pc")){
			// Integer.valueOf throws NumberFormatException when the text is not a whole number,
			// for example when SAX splits the digits, and that exception leaves the callback.
			vote.pc = Integer.valueOf(s);	
		}
		else if(tag.equals("ex")){
			vd.ex = s; 
		}
		else if(tag.equals("ni")){
			// Example: with stack [.., v2, ni], ni is popped, then v2, which sends the decoded
			// text to comment.ni, and v2 is pushed back before ni.
			pTag = ((String)tagStack.pop());
			if(pTag.equals("v2")) 
				comment.ni = Base64Coder.decodeString(s);
			else if(pTag.equals("v3")) 
				userState.ni = Base64Coder.decodeString(s);
			else
				vd.ni = Base64Coder.decodeString(s);
			tagStack.push(pTag);
			
		}else if(tag.equals("uid")){
			pTag = ((String)tagStack.pop());
			if(pTag.equals("v2")) 
				comment.pid = s;
			else if(pTag.equals("v3")) 
				userState.pid = s;
			else
				vd.pid = s;
			tagStack.push(pTag);
			
		}
		else if(tag.equals("mo")){
			pTag = ((String)tagStack.pop());
			if(pTag.equals("v2")) 
				comment.mo = Base64Coder.decodeString(s);
			else if(pTag.equals("v3")) 
				userState.mo = Base64Coder.decodeString(s);
			tagStack.push(pTag);
			
		}
		else if(tag.equals("sm")){
			userState.sm = Integer.valueOf(Base64Coder.decodeString(s));
		}
		else if(tag.equals("ns")){
			pTag = ((String)tagStack.pop());
			if(pTag.equals("v2")) 
				comment.ns = s;
			else if(!pTag.equals("v2")) 
				vd.ns = s;
			tagStack.push(pTag);
			
		}else if(tag.equals("mc")){
			// Unlike most fields here, mc and mc2 collect every chunk, and endElement decodes the
			// joined text once.
			vd.mc += s;
		} else if(tag.equals("mc2")){
			vd.mc2 += s;
		} else if(tag.equals("z")){
			comment.z = Base64Coder.decodeString(s);
		} else if(tag.equals("w2")){
			comment.w2 = s;
		} else if(tag.equals("ti")){
			comment.ti = s;
		} else if(tag.equals("ns1")){
			comment.ns1 = s;
		} else if(tag.equals("nt")){
			comment.nt = s;
		}else if(tag.equals("v1")){
			comment.v1 = s;
		} else if(tag.equals("to")){
			vd.to = Base64Coder.decodeString(s);
		} else if(tag.equals("id")){
			vd.id = s;
		} else if(tag.equals("cr")){
			vd.cr = s;
		} else if(tag.equals("se")){
			vd.se = s;
		} else if(tag.equals("mx")){
			vd.mx = Integer.valueOf(s);
		} else if(tag.equals("rc")){
			vd.rc = s;
		} else if(tag.equals("at")){
			vd.at = s;
		} else if(tag.equals("cm")){
			vd.cm = s;
		} else if(tag.equals("fe")){
			vd.fe = s;
		} else if(tag.equals("cf")){
			vd.cf = s;
		} else if(tag.equals("zo")){
			vd.zo = s;
		} else if(Tools.stringEquals(tag, "gzd")){
			vd.gzd = s;
		}else if(Tools.stringEquals(tag,"zd")){
			vd.zd = s;
		}
			
		tagStack.push(tag);
		
		super.characters(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagStack.push(localName);			
		if(localName.equals("v1")) {
			vote = new Vote();	
		}else if(localName.equals("v2")) {
			comment = new Comment();	
		}else if(localName.equals("v3")) {
			userState = new UserStateData();	
			}
		
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Pops the name that startElement pushed, which keeps the stack matched to the element
		// nesting.
		tag = tagStack.pop();
		if(tag != null) {
			if(tag.equals("v1")) {
				 votes.add(vote);
			}else if(tag.equals("v2")) {
				 cmts.add(comment);
			}else if(tag.equals("v3")) {
				 users.add(userState);
			}else if(tag.equals("mc")){
				vd.mc = Base64Coder.decodeString(vd.mc);
			}else if(tag.equals("mc2")){
				vd.mc2 = Base64Coder.decodeString(vd.mc2);
			}
						
		}
		
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// Drops the stack, so calling characters or endElement after endDocument and without a new
		// startDocument throws NullPointerException.
		tagStack = null;
	}

}
