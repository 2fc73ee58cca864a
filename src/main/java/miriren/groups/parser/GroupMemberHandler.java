/*
 * Parses member-list XML into a new GroupMemberData for every document. startElement opens a
 * MemberPOJO at each "v" element. characters copies the text of known tags into that member, or
 * into the k1/l1 counts. endElement appends the member when "v" closes. Unlike the group handlers,
 * it clears tagName at every end tag.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.po.MemberPOJO;
import miriren.groups.util.Base64Coder;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class GroupMemberHandler extends BaseHandler {
	private String tagName = null;
	private ArrayList<MemberPOJO> list;
	private MemberPOJO pojo;
	private GroupMemberData data;
	public GroupMemberHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		data = dataCreator.newGroupMemberData();
		list = data.list;
		setData(data);
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		String temp = new String(ch, start, length);
		if (tagName != null) {
			if ("ni".equals(tagName)) {
					// Member fields go to pojo, which exists only once a "v" element has opened.
					pojo.name = Base64Coder.decodeString(temp);
			}else if ("mo".equals(tagName)) {
					pojo.info = temp;
			}else if ("ns".equals(tagName)) {
					pojo.icon = temp;
			}else if ("sm".equals(tagName)) {
					pojo.member_sm = temp;
			}else if ("is".equals(tagName)) {
					pojo.member_state = temp;
			}else if ("mn".equals(tagName)) {
					pojo.mn = temp;
			}else if ("uid".equals(tagName)) {
				pojo.uid = temp;
			}else if ("k1".equals(tagName)) {
				// k1 and l1 use Integer.parseInt, so empty or non-numeric text throws
				// NumberFormatException.
				data.k1 = Integer.parseInt(temp);
			}else if ("l1".equals(tagName)) {
				data.l1 = Integer.parseInt(temp);
			}
		}
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tagName = localName;
		if ("v".equals(tagName)) {
			pojo = new MemberPOJO();
		}
	}
	

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// Clearing the tag keeps text that follows a closing tag, such as whitespace, from
		// overwriting the last field.
		tagName = null;
		if (localName.equals("v")) {
			list.add(pojo);
		} 
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

}
