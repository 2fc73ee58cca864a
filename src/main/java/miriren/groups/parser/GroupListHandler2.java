/*
 * Parses a group-list message into a GroupListData whose source is chosen in startDocument.
 * add_group() selects the third list; otherwise fromWhere 2 selects the shared-group data;
 * otherwise the second list is used. In each case append() reuses the object the dataCreator
 * already holds and falls back to a new one if that throws, while without append() a new object is
 * made. Each "v" starts a GroupPOJO, its children's text fills the record, and the record is added
 * to the list at the "v" end tag.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.po.GroupPOJO;
import miriren.groups.util.Base64Coder;
import miriren.groups.util.Tools;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 处理群列表消息
 */
public class GroupListHandler2 extends BaseHandler {
	public GroupListHandler2(Context ct) {
		super(ct);
	}

	private String tagName = null;
	private List<GroupPOJO> list;
	private GroupPOJO pojo;
	private GroupListData groupListData;
	/** 
	 * 区分返回数据的来源，2 表示分享群数据
	 */
	public int fromWhere;
	/**
	 * Both flags are set to true only by append() and add_group(), and nothing here sets them
	 * back, so they must be set before parsing begins.
	 */
	boolean appendMode=false;
	boolean addGroupMode = false;
	
	public void append(){
		this.appendMode = true;
	}
	
	public void add_group(){
		this.addGroupMode = true;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		String value = new String(ch, start, length);
		if (tagName != null) {
			if (tagName.equals("k1")) {
				groupListData.k1 = value;
			}else if(tagName.equals("l1")){
				// Empty text gives 0, so "" becomes 0 while "5" becomes 5.
				groupListData.l1 = Tools.isEmpty(value)?0:Integer.valueOf(value);
			}else if(tagName.equals("w")){
				// The same id text is kept in both group_id and w.
				pojo.group_id = value;
				pojo.w = value;
			}else if(tagName.equals("to")){
				pojo.name = Base64Coder.decodeString(value);
			}else if(Tools.stringEquals(tagName, "gn")){
				// For shared-group data (fromWhere 2), gn is Base64 and also becomes the name,
				// replacing any name taken from "to"; otherwise gn is kept as raw text.
				if(this.fromWhere==2){
					pojo.name = Base64Coder.decodeString(value);
					pojo.gn = pojo.name;
				}else
				pojo.gn= value;
			}else if(tagName.equals("ni")){
				pojo.ni = Base64Coder.decodeString(value);
			}else if(tagName.equals("ns")||tagName.equals("un")){
				pojo.ns = value;
			}else if(tagName.equals("zo")){
				pojo.zo = value;
			}else if(tagName.equals("ing")){
				pojo.ing = value;
			}else if(tagName.equals("ies")){
				pojo.ies = value;
			}else if(tagName.equals("at")){
				pojo.at = value;
			}else if(tagName.equals("cm")){
				pojo.cm = value;
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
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
		// add_group takes priority over fromWhere; for example, add_group() with fromWhere 2 still
		// uses the third list.
		if(this.addGroupMode){
			if(appendMode){
				try {
					groupListData = this.dataCreator.getGroupListData3();
				} catch (Exception e) {
					e.printStackTrace();
					groupListData = this.dataCreator.newGroupListData3();
				} 
			}else
				groupListData = this.dataCreator.newGroupListData3();
			// list aliases the chosen data's list in each branch, so records added in endElement
			// reach the object passed to setData.
			list = groupListData.list;
		}else if(this.fromWhere == 2){
			if(appendMode){
				try {
					groupListData = this.dataCreator.getShareGroupData();
				} catch (Exception e) {
					groupListData = this.dataCreator.newShareGroupData();
					e.printStackTrace();
				} 
			}else
				groupListData = this.dataCreator.newShareGroupData();
			list = groupListData.list;
		}else{
			if(appendMode){
				try {
					groupListData = this.dataCreator.getGroupListData2();
				} catch (Exception e) {
					groupListData = this.dataCreator.newGroupListData2();
					e.printStackTrace();
				} 
			}else
				groupListData = this.dataCreator.newGroupListData2();
			list = groupListData.list;
		}
		setData(groupListData);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		tagName = localName;
		if (localName.equals("v")) {
			pojo = new GroupPOJO();
		}else if(Tools.stringEquals("un", localName)){
			// The ip attribute of un is stored on the current record; this needs un to sit inside
			// a "v", so that pojo has been created.
			pojo.ip = attributes.getValue("ip");
		}else if(localName.equals("w")){
			String t = attributes.getValue("t");
			pojo.t = t;
		}
		
	}

}
