/*
 * Builds a GroupListData from XML through SAX callbacks. startDocument picks the target object,
 * which is a new one unless append() was called before parsing. startElement records the current
 * tag and opens a new GroupPOJO at each "v" element. characters copies the text of known tags into
 * that record, or into the list-level k1/l1 fields. endElement adds the record to the list when
 * "v" closes. The "to" and "ni" values are Base64-decoded as they are read.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.po.GroupPOJO;
import miriren.groups.util.Base64Coder;
import miriren.groups.util.Tools;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GroupListHandler3 extends BaseHandler {
	private GroupListData groupListData;
	private ArrayList<GroupPOJO> list;
	private String tagName = null;
	private GroupPOJO pojo;
	/**
	 * Only append() sets this, and startDocument reads it, so it must be set before parsing
	 * starts. Once set, it stays set for every later document parsed by this instance.
	 */
	boolean isAppend = false;
	

	public GroupListHandler3(Context context) {
		super(context);

	}

	public void append() {
		isAppend = true;
	}



	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		String temp = new String(ch, start, length);
		if (tagName != null) {			
			if (tagName.equals("w")) {
				pojo.group_id = temp;
			} else if (tagName.equals("to")) {
				pojo.name = Base64Coder.decodeString(temp);
			}else if (tagName.equals("ni")) {
				pojo.ni = Base64Coder.decodeString(temp);
			}else if (tagName.equals("ns")) {
				pojo.ns = temp;
			} else if (tagName.equals("zo")) {
				pojo.zo = temp;
			} else if (tagName.equals("ing")) {
				pojo.ing = temp;
			}else if (tagName.equals("ti")) {
				pojo.time = temp;
			}else if (tagName.equals("at")) {
				pojo.at = temp;
			}else if (tagName.equals("cm")) {
				pojo.cm = temp;
			}else if (tagName.equals("sy")) {
				pojo.sy = temp;
			}else if (tagName.equals("gn")) {
				pojo.gn = temp;
			}else if (tagName.equals("k1")) {
				groupListData.k1 = temp;
			}else if (tagName.equals("l1")) {				
				// Empty text becomes 0. Other text goes through Integer.valueOf, so non-numeric
				// text throws NumberFormatException out of the parse.
				groupListData.l1 =Tools.isEmpty(temp) ? 0:Integer.valueOf(temp);
				
			}
		}
		
	
		
	}



	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("v")) {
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
		if(isAppend){
			try {
				// If fetching the existing data throws anything, a new empty object is used, so
				// the parse still has a target.
				groupListData = dataCreator.getGroupListData4();
			} catch (Exception e) {
				groupListData = dataCreator.newGroupListData4();
				e.printStackTrace();
			}
		}else{
			groupListData = dataCreator.newGroupListData4();
		}
		// list is the same object as groupListData.list, so records added in endElement land
		// directly in the data passed to setData.
		list = groupListData.list;
		setData(groupListData);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tagName = localName;
		if (tagName.equals("v")) {
			pojo = new GroupPOJO();
		}
		// The "t" attribute of a "w" element goes onto the current record, which relies on a "v"
		// element having opened first.
		if(localName.equals("w")) {
			String t = attributes.getValue("t");
			pojo.t = t;

		}
	}

	
}
