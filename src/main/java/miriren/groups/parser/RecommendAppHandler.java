/*
 * Parses recommended-app XML into a RecommendAppData container. Header values k1, l1, w1, id, name
 * and n go onto the container. Each v element becomes an RmdAppPOJO that is added to rmdApps when
 * it closes. Text is buffered in characters and assigned in endElement by the tag popped from the
 * stack.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.po.RmdAppPOJO;
import miriren.groups.util.Base64Coder;
import miriren.groups.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Keeps the open elements on a stack, so endElement knows which tag the collected text belongs
 * to.
 */
public class RecommendAppHandler extends BaseHandler {

	private String tag = null;
	private Stack<String> tagStack;
	private List<RmdAppPOJO> rmdApps;
	private RecommendAppData rmdAppData;
	private RmdAppPOJO rmdAppPOJO;
	private StringBuilder text = new StringBuilder();
 	
	public RecommendAppHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		// Every document gets a fresh stack, container and list, so a reused handler starts from a
		// clean state.
		tagStack = new Stack<String>();
		rmdAppData = dataCreator.newRecommendAppData();
		rmdApps = new ArrayList<RmdAppPOJO>();
		// Replaces the list made by the container's constructor with this handler's list, so adds
		// to rmdApps land in the result.
		rmdAppData.rmdApps = rmdApps;
		setData(rmdAppData);
		super.startDocument();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
	        Attributes attributes) throws SAXException {
		tagStack.push(localName);
		// Clearing at each start tag drops a parent's text before its first child, so a leaf
		// element's buffer holds only its own text.
		text.setLength(0);
		if ("v".equals(localName)) {
			rmdAppPOJO = new RmdAppPOJO();
		}
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void characters(char[] ch, int start, int length)
	        throws SAXException {

		super.characters(ch, start, length);
		// A value may arrive in several chunks; endElement handles the whole text.
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	        throws SAXException {

		tag = tagStack.pop();
		String data = text.toString();
		// Cleared after each end tag, so an enclosing element such as v sees only the text after
		// its last child.
		text.setLength(0);
		// Empty text is skipped, so an element like an empty xz keeps its default value instead of
		// reaching parseInt.
		if (data.length() > 0) {
		// k1, l1 and xz are parsed as integers, so non-numeric text throws NumberFormatException
		// out of the parse; url is decoded to bytes and built with the platform default charset,
		// unlike the fields read with decodeString.
		if ("k1".equals(tag))	
			rmdAppData.k1 = Integer.valueOf(data);
		else if ("l1".equals(tag))
			rmdAppData.l1 = Integer.valueOf(data);
		else if ("w1".equals(tag))
			rmdAppData.w1 = data;
		else if ("id".equals(tag))
			rmdAppData.id = data;
		else if ("name".equals(tag))
			rmdAppData.name = Base64Coder.decodeString(data);
		else if ("n".equals(tag))	
			rmdAppData.n = data;
		else if ("w".equals(tag))	
			rmdAppPOJO.w = Base64Coder.decodeString(data);
		else if ("w2".equals(tag))	
			rmdAppPOJO.w2 = Base64Coder.decodeString(data);
		else if ("ns".equals(tag))	
			rmdAppPOJO.ns = data;
		else if ("url".equals(tag))	
			rmdAppPOJO.url = new String(Base64Coder.decode(data));
		else if ("ps".equals(tag))	
			rmdAppPOJO.ps = data;
		else if ("xz".equals(tag))	
			rmdAppPOJO.xz = Integer.parseInt(data);
		else if ("s".equals(tag))	
			rmdAppPOJO.s = data;
		
		}
			
		super.endElement(uri, localName, qName);
		
		// The v entry is added after its closing tag, by which time all its child fields have been
		// assigned.
		if (Tools.stringEquals("v", tag)) {
			rmdApps.add(rmdAppPOJO);
		}
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// The stack is released after parsing; startDocument creates a new one for the next
		// document.
		tagStack = null;
	}

	
}
