/*
 * Parses a vote-result XML stream into VoteResData by tracking open element names on a stack. Each
 * <v> creates a VoteRes that is added to the list when </v> closes. characters pops the current
 * name, writes the text into the VoteRes or into k1/l1, and pushes the name back. The rs text is
 * collected across chunks and Base64-decoded at its end tag, ni is decoded per chunk, and the
 * other fields keep the last chunk.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.po.VoteRes;
import miriren.groups.util.Base64Coder;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class VoteResHandler extends BaseHandler {
	VoteResData vd;
	String tag = null;
	ArrayList<VoteRes>votes;
	Stack<String>tagStack;
	
	VoteRes voteRes;
	
	public VoteResHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		// Every parse gets a new stack, a new result and a new list, so nothing is carried over
		// from a previous document.
		tagStack = new Stack<String>();
		vd = dataCreator.newVoteResDataInstance();
		votes = new ArrayList<VoteRes>();			
		vd.votes = votes;
		setData(vd);
		super.startDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		String s = new String(ch, start, length);
		
		tag = ((String)tagStack.pop());
		if(tag.equals("k1")) {
			vd.k1 = s;
		}else if(tag.equals("l1")){
			vd.l1 = s;			
			
		}else if(tag.equals("w2")) {
			voteRes.w2 = s;
			
		}else if(tag.equals("rs")) {
			// rs is appended to because its whole Base64 text has to be present before endElement
			// decodes it.
			if(voteRes.rs != null) {
				voteRes.rs += s;
			}else {
				voteRes.rs	= s;
			}
			
			
		}else if(tag.equals("ti")) {
			voteRes.ti = s;
			
		}else if(tag.equals("ni")) {
			voteRes.ni = Base64Coder.decodeString(s);
			
		}else if(tag.equals("mo")) {
			voteRes.mo = s;
		}
		tagStack.push(tag);
		
		super.characters(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagStack.push(localName);		
		if(localName.equals("v")) {
			voteRes = new VoteRes();
		}
		
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Pops what startElement pushed; tag is only null if null was pushed.
		tag = tagStack.pop();
		if(tag != null) {
			if(tag.equals("v")) {
				votes.add(voteRes);
			}else if(tag.equals("rs")){
				voteRes.rs = Base64Coder.decodeString(voteRes.rs);
			}
			
		}
		
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		tagStack = null;
	}
	

}
