/*
 * Parses a group-detail message into one GroupDetData created at each startDocument. A stack of
 * open element names tracks the innermost element, and characters reads its top to decide which
 * field the text fills. The ni, to, cmt and de values are Base64-decoded, and the w element's t
 * attribute is read in startElement. The text of swh is stored in on, and the text of cmt is
 * stored in announcement.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.util.Base64Coder;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GroupDetHandler extends BaseHandler {
	/**
	 * Result object, replaced at each startDocument and registered with setData.
	 */
	GroupDetData ld;

	public GroupDetHandler(Context ct) {
		super(ct);
	}

	Stack<String> tagStack;

	@Override
	public void startDocument() throws SAXException {
		this.ld = this.dataCreator.newGroupDetData();
		// A new stack for each document, so names left over from an earlier parse do not carry
		// into this one.
		this.tagStack = new Stack<String>();
		this.setData(ld);
		super.startDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String end = String.copyValueOf(ch, start, length);
		// The pop here and the push further down leave the stack unchanged, so together they act
		// as a peek at the innermost open element.
		String tn = this.tagStack.pop();
		if (tn.equals("ni"))
			ld.ni = Base64Coder.decodeString(new String(ch, start, length)); // 昵称-有意义的默认头像
		else if (tn.equals("w")) 
			ld.w = end;
		else if (tn.equals("to")) 
			ld.to = Base64Coder.decodeString(new String(ch, start, length));
		else if (tn.equals("cr")) 
			ld.cr = end;//群创建者
		else if (tn.equals("ns")) 
			ld.ns = end;//群图标
		else if (tn.equals("at")) 
			ld.at = end;//备注或介绍
		else if (tn.equals("cm")) 
			ld.cm = end;
		else if (tn.equals("sy")) 
			ld.sy = end;//标签
		else if (tn.equals("gn")) 
			ld.gn = end;//发群目的
		else if (tn.equals("rp")) 
			ld.rp = end;//群组标志码
		else if (tn.equals("cnc")) 
			ld.cnc = end;//群创建者昵称
		else if (tn.equals("zo")) 
			ld.zo = end;//群创建者星座
		else if (tn.equals("swh")) 
			ld.on = end;//群创建者在线
		else if (tn.equals("cmt")) 
			ld.announcement = Base64Coder.decodeString(end);//群公告
		else if (tn.equals("de")) 
			ld.de=Base64Coder.decodeString(end);;
		
		// Putting the name back is required because endElement pops one entry per element; without
		// it the stack would fall out of step with the open elements.
		this.tagStack.push(tn); // put back
		super.characters(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if(localName.equals("w")){
			// Only the t attribute of "w" is read here; the text of "w" becomes the group id in
			// characters.
			this.ld.t = attributes.getValue("t");
		}
		this.tagStack.push(localName);
		super.startElement(uri, localName, name, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		this.tagStack.pop();
		super.endElement(uri, localName, name);
	}

	@Override
	public void endDocument() throws SAXException {
		// Once the stack is dropped, element or text callbacks fail until startDocument runs
		// again.
		tagStack = null;
		super.endDocument();
	}

}
