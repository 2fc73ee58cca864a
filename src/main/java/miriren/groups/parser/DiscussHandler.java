/*
 * Parses a discussion reply into a DiscussData, keeping open element names on a stack that
 * characters uses to decide where each text chunk belongs. A start tag of v, v1 or v2 begins a
 * DiscussPOJO and a Comment, v3 a UserStateData and wb a WeiboPOJO; the matching end tags add them
 * to the data's lists. Tags such as ti, ns, uid, ni and mo are routed by their parent element, and
 * many values are Base64-decoded. After append(), documents extend the DiscussData from
 * dataCreator instead of a new one.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.po.Comment;
import miriren.groups.po.DiscussPOJO;
import miriren.groups.po.UserStateData;
import miriren.groups.po.WeiboPOJO;
import miriren.groups.util.Base64Coder;
import miriren.groups.util.Tools;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DiscussHandler extends BaseHandler {

	private Stack<String> tagStack;
	private String tagName = null;
	private boolean isAppend = false;

	private DiscussData discussData;
	private DiscussPOJO discussPojo;
	private ArrayList<DiscussPOJO> v1;
	private ArrayList<DiscussPOJO> v;
	public ArrayList<WeiboPOJO> weiboList;
	private ArrayList<Comment> cmts;
	private UserStateData userState;
	private ArrayList<UserStateData> users;
	private Comment comment;
	private WeiboPOJO weiboPOJO;

	public void append() {
		isAppend = true;
	}

	public DiscussHandler(Context context) {
		super(context);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		// Text is handled only once a start tag has set tagName.
		if (tagName != null) {
			tagName = tagStack.pop();
				
				String data = new String(ch, start, length);
				
				// Each chunk is stored on its own, so when the parser splits an element's text
				// only the last chunk remains, and Base64 values are decoded per chunk.
				if (tagName.equals("k1")) {
					discussData.k1 = data;
				} else if (tagName.equals("l1")) {
					discussData.l1 = data;
				} else if (tagName.equals("li")) {
					// li fills l1 only while l1 is still null; a later l1 tag overwrites it.
					if (discussData.l1 == null)
						discussData.l1 = data;
				} else if (tagName.equals("fo")) {
					discussData.fo = data;
				} else if (tagName.equals("id")) {
					discussData.id = data;
				} else if (tagName.equals("w")) {
					discussData.w = data;
				} else if (tagName.equals("ce")) {
					discussData.ce = data;
				} else if (tagName.equals("to")) {
					// In append mode to is not updated, so the reused object keeps the earlier
					// document's value.
					if (!isAppend)
						discussData.to = Base64Coder.decodeString(data);
					
				} else if (tagName.equals("ti")) {
					// The parent is read by popping and re-pushing it: under v or v2 the value is
					// the entry's, otherwise reply-level, including under v1; the tag must be
					// nested inside another element.
					String pTag = tagStack.pop();
					if (pTag.equals("v") || pTag.equals("v2"))
						comment.ti = data;
					else
						discussData.ti = data;
					tagStack.push(pTag);
				} else if (tagName.equals("ns")) {
					String pTag = tagStack.pop();
					if (pTag.equals("v") || pTag.equals("v2"))
						comment.ns = data;
					else
						discussData.ns = data;
					tagStack.push(pTag);
				} else if (tagName.equals("ns2")) {
					discussData.ns2 = data;
				}
				else if (tagName.equals("rc")) {
					discussData.rc = data;
				} else if (tagName.equals("at")) {
					discussData.at = data;
				} else if (tagName.equals("cm")) {
					
					discussData.cm = data;
				} 
				else  if(Tools.stringEquals(tagName, "zs")){
					discussData.zs = data;
				}else  if(Tools.stringEquals(tagName, "est")){
					discussData.est = data;
				}
				else if (tagName.equals("uid")) {
					String pTag = tagStack.pop();
					if (pTag.equals("v") || Tools.stringEquals(pTag, "v2"))
						comment.uid = data;
					else
						discussData.uid = data;
					tagStack.push(pTag);
				}
				else if (tagName.equals("ni")) {
					String pTag = tagStack.pop();
					if (pTag.equals("v") || pTag.equals("v2")){
						// Inside an entry ni is kept raw on the DiscussPOJO and Base64-decoded on
						// the Comment; under v3 it goes to the UserStateData.
						this.discussPojo.ni = data;
						comment.ni = Base64Coder.decodeString(data);
					}else if(pTag.equals("v3")){
						this.userState.ni = Base64Coder.decodeString(data);
					}else
						discussData.ni = Base64Coder.decodeString(data);
					tagStack.push(pTag);
				} else if (tagName.equals("mo")) {
					String pTag = tagStack.pop();
					if (pTag.equals("v") || pTag.equals("v2")){
						comment.mo = Base64Coder.decodeString(data);
					}else if(pTag.equals("v3")){
						this.userState.mo = Base64Coder.decodeString(data);
					}
					tagStack.push(pTag);
				} else if (tagName.equals("sm")) {
					// sm text is Base64-decoded, then parsed as an integer, so it must decode to
					// decimal digits; a v3 must have begun.
					this.userState.sm = Integer.valueOf(Base64Coder.decodeString(data));
				}else if (tagName.equals("mc")) {
					discussData.mc = Base64Coder.decodeString(data);
				}
				else if (tagName.equals("jw")) {
					discussData.jw = data;
				}
				else if (tagName.equals("img")) {
					discussData.ns2 = discussData.img = data;

				} else if (tagName.equals("mc2")) {
					discussData.mc2 = Base64Coder.decodeString(data);
				} 
				else if (tagName.equals("z")) {
					discussPojo.z = Base64Coder.decodeString(data);
					comment.z = Base64Coder.decodeString(data);
				} 
				else if (tagName.equals("ns1")) {
					// Unlike CommentHandler, aacId is overwritten by every ns1, ending as the last
					// one seen.
					discussData.aacId=data;
					comment.ns1 = data;
				} 
				else if (tagName.equals("vl")) {
					comment.v1 = data;
				}
				else if (tagName.equals("nt")) {
					comment.nt = data;
				}
				else if (tagName.equals("w2")) {
					comment.w2 = data;
				}
				else if (tagName.equals("cd")) {
					comment.cd = data;
				}else  if(Tools.stringEquals(tagName, "zd")){
					discussData.zd = data;
				}
				else  if(Tools.stringEquals(tagName, "wb")){
					weiboPOJO.wbdet = data;
				}
				tagStack.push(tagName);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		tagStack = null;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		tagName = tagStack.pop();
		// The DiscussPOJO and Comment are added together, so index n of v1 and of comments
		// describe the same entry.
		if (localName.equals("v1") || localName.equals("v") || localName.equals("v2")) {
			v1.add(discussPojo);
			cmts.add(comment);
		}
		else if (localName.equals("v3")) {
			users.add(userState);
		}
		else if (Tools.stringEquals(localName, "wb")) {
			weiboList.add(weiboPOJO);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		this.tagStack = new Stack<String>();

		// After append() the existing DiscussData is reused and new entries follow the old ones;
		// if fetching it fails, a fresh instance is used.
		if (!isAppend) {
			discussData = dataCreator.newDiscussDataInstance();
		} else {
			try {
				discussData = dataCreator.getDiscussDataInstance();
			} catch (Exception e) {
				e.printStackTrace();
				discussData = dataCreator.newDiscussDataInstance();
			}
			// Clear the carried-over mc and mc2 so the previous document's values do not survive
			// when this one has none.
			discussData.mc ="";
			discussData.mc2 ="";
			discussData.mc ="";
			discussData.mc ="";
		}

		// Handlers add through these aliases, which point at the lists of the DiscussData chosen
		// above.
		v1 = discussData.v1;
		v = discussData.v;
		users = discussData.users;
		cmts = discussData.comments;
		weiboList = discussData.weiboList;
		setData(discussData);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tagStack.push(localName);
		tagName = localName;
		if (localName.equals("v1") || localName.equals("v")|| localName.equals("v2")) {
			discussPojo = new DiscussPOJO();
			comment = new Comment();
			
		}else if (localName.equals("v3")) {
			userState = new UserStateData();
			
		}else if ("jw".equals(localName)) {
			discussData.la = attributes.getValue("w");
			discussData.lo = attributes.getValue("j");
		}else if ("wb".equals(localName)) {
			weiboPOJO = new WeiboPOJO();
			weiboPOJO.id= attributes.getValue("id");
		}else  if(Tools.stringEquals(localName, "ns") ){
			// nsip is set from ns's ip attribute at every ns tag, and a Comment, once one exists,
			// also gets it.
			discussData.nsip = attributes.getValue("ip");
			if(comment != null){
				comment.nsip= attributes.getValue("ip");
			}
		}else  if(Tools.stringEquals(localName, "ns1") ){
			if(comment != null){
				comment.ns1ip= attributes.getValue("ip");
			}
		}
	}
}
