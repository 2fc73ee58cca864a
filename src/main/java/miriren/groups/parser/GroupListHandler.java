/*
 * Parses a group-list message over SAX into a new GroupListData made at each startDocument. A "v"
 * element starts a GroupPOJO, its children's text fills the record, and its end tag adds the
 * record to the data's list. List-level elements set paging values, group counts, us, tjg and
 * heartbeat counters on the data object. The to, ev and ni texts are stored raw as they arrive and
 * are Base64-decoded in endElement when their element closes.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.po.GroupPOJO;
import miriren.groups.util.Base64Coder;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Description: 处理群列表消息
 */
class GroupListHandler extends BaseHandler {
	public GroupListHandler(Context ct) {
		super(ct);
	}

	private String tagName = null;
	private ArrayList<GroupPOJO> list;
	private GroupPOJO pojo;
	private GroupListData groupListData;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		String str = new String(ch, start, length);
		if (tagName != null) {
			if (tagName.equals("w")) {
				// Builds a new string from the same chunk, which gives the same value as str.
				pojo.group_id = new String(ch, start, length);
			}else if(tagName.equals("to")){
				pojo.name = str;
			}else if(tagName.equals("ni")){
				pojo.ni = str;
			}else if(tagName.equals("ti")){
				// ti text is concatenated because a SAX parser may deliver one text node in
				// several characters calls, while the other fields keep only the last chunk.
				if(pojo.time!=null)
					pojo.time += str;
				else
					pojo.time = str;
			}else if(tagName.equals("ct")){
				pojo.num = str;
			}else if(tagName.equals("zo")){
				pojo.zo = str;
			}else if(tagName.equals("ns")){
				pojo.ns = str;
			}else if(tagName.equals("at")){
				pojo.at = str;
			}else if(tagName.equals("cm")){
				pojo.tel = str;
			}else if(tagName.equals("ev")){
				pojo.info = str;
			}else if(tagName.equals("k1")){
				groupListData.k1 = str;
			}else if(tagName.equals("l1")){
				// Blank or whitespace-only l1 text leaves l1 unchanged; for example, " " is
				// skipped while "3" sets l1 to 3.
				if(str!=null&&!"".equals(str.trim()))
					groupListData.l1 = Integer.valueOf(str);
			}else if(tagName.equals("jg")){
				groupListData.joinGroupNum = str;
			}else if(tagName.equals("cg")){
				groupListData.myGroupNum = str;
			}else if(tagName.equals("un")){
				pojo.un = str;//创建者
			}else if(tagName.equals("us")){
				groupListData.us = str; //查询目录，[ 0为本地，1为云端 ]
			}else if(tagName.equals("tjg")){
				groupListData.tjg = str; //是否同步通讯录，0表示同步，1表示不同步，空表示不显示同步提示框
			}else if(tagName.equals("azn")){
				groupListData.heartbeatNumData.azn = str; 
			}else if(tagName.equals("agn")){
				groupListData.heartbeatNumData.agn = str; 
			}else if(tagName.equals("lmn")){
				groupListData.heartbeatNumData.lmn = str; 
			}else if(tagName.equals("pln")){
				groupListData.heartbeatNumData.pln = str; 
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// Cleared before the decode branches, so text after a closing tag is not stored.
		tagName = null;
		if (localName.equals("v")) {
			list.add(pojo);
		}else if(localName.equals("to")){
			// Decoding happens at the end tag, so between the start and end of "to" the name still
			// holds the Base64 text.
			pojo.name = Base64Coder.decodeString(pojo.name);
		}else if(localName.equals("ev")){
			pojo.info = Base64Coder.decodeString(pojo.info);
		}else if(localName.equals("ni")){
			pojo.ni = Base64Coder.decodeString(pojo.ni);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		groupListData = dataCreator.newGroupListData();
		// list aliases the data's list, so records added in endElement appear in the object
		// registered with setData.
		list = groupListData.list;
		setData(groupListData);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		tagName = localName;
		if (localName.equals("v")) {
			pojo = new GroupPOJO();
		}
		// This is a separate if rather than an else-if; "w" needs an enclosing "v" so that pojo
		// exists, and its t attribute is kept alongside the text stored as group_id.
		if(localName.equals("w")){
            pojo.t = attributes.getValue("t");
        }
	}

}
