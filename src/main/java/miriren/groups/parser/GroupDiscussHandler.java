/*
 * Parses a group discussion message into a single GroupDiscussData created in the constructor
 * rather than per document, so parsing again with the same handler overwrites fields in the same
 * object. flagName holds the currently open element, and characters copies that element's text
 * into the matching field, Base64-decoding only "to". endElement clears flagName, so text between
 * elements is ignored.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.util.Base64Coder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 解析讨论群
 */
public class GroupDiscussHandler extends BaseHandler {
	private GroupDiscussData data;
	private String flagName=null;
	public GroupDiscussHandler(Context ct) {
		super(ct);
		this.data = dataCreator.newGroupDiscussData();
		// Registered once here, because no startDocument override replaces the data object.
		setData(data);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// Each call replaces the field, so if the parser splits one text node across several
		// calls, only the last piece remains.
		if(flagName!=null){
			String v = new String(ch,start,length);
			if(flagName.equals("w")){
				data.w = v;
			}else if(flagName.equals("to")){
				data.to = Base64Coder.decodeString(v);
			}else if(flagName.equals("at")){
				data.at =v;
			}else if(flagName.equals("zo")){
				data.zo =v;
			}else if(flagName.equals("rp")){
				data.rp =v;
			}else if(flagName.equals("cn")){
				data.cn =v;
			}else if(flagName.equals("tw")){
				data.tw =v;
			}else if(flagName.equals("tto")){
				data.tto =v;
			}else if(flagName.equals("ti")){
				data.ti =v;
			}else if(flagName.equals("ns")){
				data.ns =v;
			}else if(flagName.equals("ns2")){
				data.ns2 =v;
			}else if(flagName.equals("rc")){
				data.rc =v;
			}else if(flagName.equals("tat")){
				data.tat =v;
			}else if(flagName.equals("cm")){
				data.cm =v;
			}else if(flagName.equals("ni")){
				data.ni =v;
			}else if(flagName.equals("ce")){
				data.ce =v;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		// After any end tag, text such as newlines before the next start tag has no target.
		flagName = null;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		flagName = localName;
		// jw carries its data in attributes only: w goes to index 0 and j goes to index 1,
		// matching location's documented layout.
		if(flagName.equals("jw")){
			data.location[1] = attributes.getValue("j");
			data.location[0] = attributes.getValue("w");
		}
		
	}

	
}
