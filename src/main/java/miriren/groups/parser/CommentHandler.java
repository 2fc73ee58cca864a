/*
 * Parses a comment reply into a CommentData, keeping open element names on a stack so each text
 * chunk is routed by its enclosing tag. A v or v2 start tag begins a new Comment and its end tag
 * adds it to comments; text fills reply-level fields or the current Comment, and ni, ti, ns, uid
 * and vl go to the Comment once one has begun. After append(), documents extend the CommentData
 * obtained from dataCreator instead of a new one.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.po.Comment;
import miriren.groups.util.Base64Coder;
import miriren.groups.util.Tools;

import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CommentHandler extends BaseHandler {
	CommentData commentData;
	List<Comment> comments;
	Comment comment;
	Stack<String> tagStack;
	String tag = null;
	private boolean isAppend;//是否继续添加
	private StringBuilder sb = new StringBuilder();
	/**
	 * The flag is never reset, so once this is called every later document parsed by this handler
	 * reuses the existing CommentData.
	 */
	public void append(){
		isAppend = true;
	}
	public CommentHandler(Context context){
		super(context);
	}
	
	@Override
	public void startDocument() throws SAXException {
		tagStack = new Stack<String>();
		
		if(!isAppend){
			commentData = dataCreator.newCommentDataInstance();
		}else{
			try {
				commentData = dataCreator.getCommentDataInstance();
			} catch (Exception e) {
				e.printStackTrace();
				commentData = dataCreator.newCommentDataInstance();
			}
		}
		// Comments are added through this alias, so in append mode they follow the entries already
		// in the list.
		comments = commentData.comments;
		
		setData(commentData);
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		tagStack = null;
		comment = null;
		log.d(sb.toString());
	}
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		tag = tagStack.pop();
		
		if(Tools.stringEquals(tag, "v") || Tools.stringEquals(tag, "v2")){
			comments.add(comment);
		}
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		tagStack.push(localName);
		tag = localName;
		if(Tools.stringEquals(tag, "v") || Tools.stringEquals(tag, "v2") ){
			comment = new Comment();
		}
		super.startElement(uri, localName, qName, attributes);
	}
	

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		// Pop to read the current element name; the push at the end restores the stack so
		// endElement pops the matching name.
		tag = tagStack.pop();
		String data = new String(ch, start, length);
		sb.append("<"+tag+">").append(data).append("</"+tag+">");
		if(tag!=null){
			// Each chunk is assigned on its own, so when the parser splits an element's text only
			// the last chunk remains; for l1, k1 and i each chunk must be a decimal integer or
			// Integer.valueOf throws NumberFormatException.
			if(tag.equals("l1")){
				commentData.l1 = Integer.valueOf(data);
			}else if(tag.equals("k1")){
				commentData.k1 = Integer.valueOf(data);
			}else if(tag.equals("id") ){
				commentData.id = data;
			}else if(tag.equals("w") ){
				commentData.w = data;
			}else if(tag.equals("ns3") ){
				commentData.ns3 = data;
			}else if(tag.equals("i") ){
				commentData.i = Integer.valueOf(data);
			}else if(tag.equals("w2") ){
				// w2, z, mo, ns1, nt and cd are written to comment without a null check, so they
				// must come after a v or v2 start tag.
				comment.w2  = data;
			}else if(tag.equals("to") ){
				commentData.to = Base64Coder.decodeString(data);
			}else if(tag.equals("zd") ){
				commentData.zd = data;
			}else if(tag.equals("rc") ){
				commentData.rc = data;
			}else if(tag.equals("fo") ){
				commentData.fo = data;
			}else if(tag.equals("ns2") ){
				commentData.ns2 = data;
			}else if(tag.equals("img") ){
				commentData.img = data;
			}else if(tag.equals("at") ){
				commentData.at = data;
			}else if(tag.equals("gto") ){
				commentData.gto = data;
			}
			else if(tag.equals("ni") ){
				// comment is null only until the first v or v2 of the document and keeps the last
				// Comment after that entry closes, so a later ni outside any entry also lands on
				// it.
				if(comment != null){
					comment.ni = Base64Coder.decodeString(data);
				}else{
					commentData.ni = Base64Coder.decodeString(data);
				}
			}else if(tag.equals("z") ){
				comment.z  = Base64Coder.decodeString(data);
			}else if(tag.equals("ti") ){
				if(comment != null){
					comment.ti =data;
				}else{
					commentData.ti = data;
				}
			}else if(tag.equals("ns") ){
				if(comment != null){
					comment.ns =data;
				}else{
					commentData.ns = data;
				}
			}else if(tag.equals("uid") ){
				if(comment != null){
					comment.uid =data;
					comment.pid =data; 
				}else{
					commentData.uid = data;
				}
			}else if(tag.equals("mo") ){
				comment.mo =data;
			}else if(tag.equals("ns1") ){
				// aacId keeps the first ns1 seen, including across appended documents; later ones
				// only set the Comment's ns1.
				if(Tools.isEmpty(commentData.aacId))
					commentData.aacId = data;
				comment.ns1 =data;
			}else if(tag.equals("nt") ){
				comment.nt =data;
			}else if(tag.equals("cd") ){
				comment.cd =data;
			}
			else if(tag.equals("vl") ){
				if(comment != null){
					comment.v1 =data;
				}else{
					commentData.v1 = data;
				}
			}
		}
		tagStack.push(tag);
		super.characters(ch, start, length);
	}
	
	
	
	
	
	
}
