/*
 * Parses a group member list over SAX into a new GroupContactsData created at each startDocument,
 * so every parse starts with an empty list. Each "v" element opens a GroupContactsPOJO, and its
 * children's text fills the record, with the "ni" text Base64-decoded into name. The end of "v"
 * appends the record to the data's list, while k1 and l1 go onto the data object.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.po.GroupContactsPOJO;
import miriren.groups.util.Base64Coder;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 本类解析获取群成员xml消息
 */
public class GroupContactsHandler extends BaseHandler{
	private GroupContactsPOJO pojo;
	private List<GroupContactsPOJO> list;
	private String tagName = null;
	private GroupContactsData data;
	
	public GroupContactsHandler(Context ct) {
		super(ct);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		String v = String.copyValueOf(ch, start, length);
		// tagName is null between elements, so text after a closing tag is ignored.
		if(tagName!=null){
			if("ni".equals(tagName)){
				pojo.name = Base64Coder.decodeString(v);
			}else if("uid".equals(tagName)){
				pojo.uid = v;
			}else if("ns".equals(tagName)){
				pojo.ns = v;
			}else if("mn".equals(tagName)){
				pojo.mn = v;
			}else if("adf".equals(tagName)){
				pojo.adf = v;
			}else if("k1".equals(tagName)){
				data.k1 = Integer.valueOf(v);
			}else if("l1".equals(tagName)){
				data.l1 = Integer.valueOf(v);
			}
		}
		
	}
	
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// Every element name is kept, including "v" itself and list-level tags such as k1, so
		// characters can route the text.
		tagName = localName;
		if("v".equals(tagName)){
			pojo = new GroupContactsPOJO();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		tagName = null;
		if(localName.equals("v")){
			log.d("pojo:"+pojo);
			// The record being appended is the one most recently created in startElement; a "v"
			// end without a matching start would add the previous record again.
			list.add(pojo);
		}
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		data = dataCreator.newGroupContactsData();
		// list shares the data object's list, so records added in endElement are visible through
		// the data set below.
		list = data.list;
		setData(data);
	}

}
