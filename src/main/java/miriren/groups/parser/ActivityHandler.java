/*
 * Builds an ActivityData from a SAX stream by keeping a stack of open element names. Text is
 * routed by the innermost tag, and for uid, ni, mo and ns also by the parent tag. Each v1 element
 * yields a UserStateData and each v2 a Comment, which endElement adds to the lists attached in
 * startDocument. The fields mc, mc2 and z collect text across several characters calls and are
 * Base64-decoded once their element closes. Every text chunk is also echoed into xmlBuffer, which
 * is logged at the end.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.po.Comment;
import miriren.groups.po.UserStateData;
import miriren.groups.util.Base64Coder;
import miriren.groups.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ActivityHandler extends BaseHandler{
	/**
	 * startElement pushes, endElement pops, and characters pops and pushes back to read the
	 * innermost name.
	 */
	Stack<String> tagStack;
	private String tag = null;
	ActivityData activityData;
	UserStateData userState;
	Comment comment;
	List<UserStateData> users;
	List<Comment> comments;
	/**
	 * Created once per handler and never cleared, so a reused handler logs every document parsed
	 * so far.
	 */
	StringBuilder xmlBuffer;
	public ActivityHandler(Context context){
		super(context);
		xmlBuffer = new StringBuilder();
	}
	
	public ActivityData getActivityData() {
		return activityData;
	}

	
	@Override
	public void startDocument() throws SAXException {
		tagStack = new Stack<String>();
		// A new ActivityData is made per document, and its lists are attached before parsing so
		// the adds in endElement land in it.
		activityData = dataCreator.newActivityDataInstance();
		users = new ArrayList<UserStateData>();
		comments = new ArrayList<Comment>();
		activityData.users = users;
		activityData.comments = comments;
		// Setting data before super.startDocument stops BaseHandler from replacing it with a
		// newIsOk result.
		setData(activityData);
		super.startDocument();
	}

	@Override
	public void startElement(String nsuri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagStack.push(localName);
		if(localName.equals("v1")){//用户
			// A v1 gets a new Comment as well, because uid and ns under v1 are written into
			// comment.
			userState = new UserStateData();
			comment= new Comment();
		}else {
			if(localName.equals("v2")) {//评论
				comment= new Comment();
			}
			else if ("jw".equals(localName)&&!Tools.isEmpty(attributes.getValue("j"))) {
				try {
					// The parse only validates the value: "116.39" sets la_lo and both
					// coordinates, while "abc" throws, is swallowed, and leaves them unset.
					Double.parseDouble(attributes.getValue("j"));
					activityData.la_lo=true;
					activityData.jing=attributes.getValue("j");
					activityData.wei=attributes.getValue("w");
				} catch (Exception e) {
				}
			}
			
		}
		super.startElement(nsuri, localName, qName, attributes);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Popping here and pushing back at the end amounts to a peek at the innermost open
		// element.
		tag = tagStack.pop();
		String data=String.copyValueOf(ch, start, length);
		xmlBuffer.append("<"+tag+">"+data+"</"+tag+">");
		if (tag != null) {
			if (tag.equals("id")) {// 组id;
				this.activityData.id=data;
			}else if ("l1".equals(tag)) {
				this.activityData.l1=data;
			}else if ("k1".equals(tag)) {
				this.activityData.k1=data;
			}else if (tag.equals("w")) {// 创建者
				this.activityData.w=data;
			}else if (tag.equals("ts")) {// 主题
				this.activityData.ts=Base64Coder.decodeString(data);
			}else if (tag.equals("to")) {// 话题
				this.activityData.to=Base64Coder.decodeString(data);
			}else if (tag.equals("se")) {// 性别
				this.activityData.se=data;
			}else if (tag.equals("as")) {// 公告
				this.activityData.as=Base64Coder.decodeString(data);
			}else if (tag.equals("de")) {// 描述
				this.activityData.de=Base64Coder.decodeString(data);
			}else if (tag.equals("ic")) {
				this.activityData.ic=data;
			}else if (tag.equals("pc")) {
				this.activityData.pc=data;
			}else if (tag.equals("nc")) {
				this.activityData.nc=data;
			}else if (tag.equals("dc")) {
				this.activityData.dc=data;
			}else if (tag.equals("rc")) {
				this.activityData.rc=data;
			}else if (tag.equals("ex")) {
				// Integer.valueOf throws NumberFormatException on non-numeric text, which aborts
				// the parse.
				this.activityData.ex=Integer.valueOf(data);
			}else if (tag.equals("cf")) {
				this.activityData.cf=Integer.valueOf(data);
			}else if (tag.equals("at")) {
				this.activityData.at=Integer.valueOf(data);
			}else if (tag.equals("uid")) {// 组id【发送者id】
				// With uid already popped, this pop exposes the parent. Under v1 the value goes to
				// comment.uid, otherwise to the group uid.
				String pTag = tagStack.pop();
				if (pTag.equals("v1")) {
					comment.uid = data;
				}else {
					this.activityData.uid=data;
				}
				tagStack.push(pTag);
			}else if (tag.equals("mc")) {// 发布内容
				// Appending covers SAX delivering one text node in several chunks. The empty
				// initial value avoids a "null" prefix, and decoding waits for endElement.
				this.activityData.mc+=data;
			}else if (tag.equals("mc2")) {// 发布内容
				this.activityData.mc2+=data;
			}else if (tag.equals("cm")) {
				this.activityData.cm=data;
			}else if (tag.equals("mp")) {
				this.activityData.mp=data;
			}else if (tag.equals("ni")) {// 昵称
				// The parent decides the owner: v1 means the member, v2 the comment, anything else
				// the group.
				String pTag = tagStack.pop();
				if (pTag.equals("v1")) {
					userState.ni=Base64Coder.decodeString(data);
				}else if (pTag.equals("v2")) {
					comment.ni=Base64Coder.decodeString(data);
				}else {
					this.activityData.ni=Base64Coder.decodeString(data);
				}
				tagStack.push(pTag);
			}else if (tag.equals("mo")) {// 手机
				String pTag = tagStack.pop();
				if (pTag.equals("v1")) {
					userState.mo=data;
				}
				tagStack.push(pTag);
			}else if (tag.equals("sa")) {// 状态
				userState.sa=data;
			}
			else if (tag.equals("sm")) {// 状态
				userState.sm=Integer.valueOf(data);
			}else if (tag.equals("z")) {
				comment.z=data;
			}
			else if (tag.equals("ti")) {
				comment.ti=data;
			}
			else if (tag.equals("v1")) {
				comment.v1=data;
			}
			else if (tag.equals("ns")) {
				String pTag = tagStack.pop();
				if (pTag.equals("v1")) {
					comment.ns=data;
				}else {
					this.activityData.ns=data;
				}
				tagStack.push(pTag);
			}
			else if (tag.equals("ns1")) {
				comment.ns1=data;
			}
			else if (tag.equals("nt")) {
				comment.nt=data;
			}
			else if (Tools.stringEquals(tag, "w2")) {
				comment.w2=data;
			}else if (Tools.stringEquals(tag,"zd")) {// 组动作
				this.activityData.zd=data;
			}
		}
		tagStack.push(tag);
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String nsuri, String localName, String qName)
			throws SAXException {
			// Pops the name pushed by the matching startElement. A closing v1 or v2 commits the
			// object built since it opened.
			tag=tagStack.pop();
			if (tag!=null) {
				if(tag.equals("v1")){
					users.add(userState);
				}else {
					if(tag.equals("v2")){
						comments.add(comment);
					}else if (tag.equals("z")) {
						comment.z=Base64Coder.decodeString(comment.z);
					}
					else if (tag.equals("mc")) {
						// Decoded only here, after all chunks are joined, since a partial Base64
						// chunk would not decode correctly.
						activityData.mc=Base64Coder.decodeString(activityData.mc);
					}
					else if (tag.equals("mc2")) {
						activityData.mc2=Base64Coder.decodeString(activityData.mc2);
					}
					
				}
			}
		super.endElement(nsuri, localName, qName);
	}

	@Override
	public void endDocument() throws SAXException {
		// The stack is dropped, so this handler needs a new startDocument before it can parse
		// again.
		tagStack = null;
		super.endDocument();
		log.d(xmlBuffer.toString());
	}
	
}
