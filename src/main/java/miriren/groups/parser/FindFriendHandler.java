/*
 * Parses a SAX stream of contact records into a GroupContactsData. startDocument either makes a
 * new data object or, when append() was called before parsing, reuses the one the dataCreator
 * already holds, and then registers it with setData. Each "v" element opens a new
 * GroupContactsPOJO, and the text of its child elements fills that record. The end of each "v"
 * adds the record to the shared list, while k1, us and l1 are stored on the data object itself.
 * tagName is cleared at every element end, so text between elements is not stored.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.po.GroupContactsPOJO;
import miriren.groups.util.Base64Coder;
import miriren.groups.util.Tools;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FindFriendHandler extends BaseHandler {
	private String tagName = null;
	private ArrayList<GroupContactsPOJO> list;
	/**
	 * Must be set before parsing starts, because startDocument reads it once to choose between
	 * reusing and replacing the data object.
	 */
	boolean append = false;
	boolean search_user = false;
	private GroupContactsData contactsData;
	private GroupContactsPOJO pojo;

	public FindFriendHandler(Context ct) {
		super(ct);
	}

	/** 以前的数据必须保留，需要append方式 */
	public void append() {
		this.append = true;
	}

	/** 是否是查询用户 */
	public void searchUser(boolean searc_user) {
		this.search_user = searc_user;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		String data = new String(ch, start, length);
		if (tagName == null)
			return;
		// Each branch overwrites its field with the text of this single characters call, and
		// nothing is accumulated across calls.
		if (tagName.equals("mo")) {
			pojo.tel = data;
		} else if (tagName.equals("st")) {
			// Integer.valueOf throws NumberFormatException on text that is not a number, and that
			// exception propagates out of the parse.
			pojo.st = Integer.valueOf(data);
		} else if (tagName.equals("ns")) {
			pojo.ns = data;
		} else if (tagName.equals("ni")) {
			pojo.ni = Base64Coder.decodeString(data);
		} else if (tagName.equals("mn")) {
			pojo.mn = data;
		} else if (tagName.equals("adf")) {
			pojo.adf = data;
		} else if (tagName.equals("k1")) {
			contactsData.k1 = Integer.valueOf(data);
		} else if (tagName.equals("us")) {
			contactsData.us = data;
		} else if (tagName.equals("l1")) {
			// Empty l1 text leaves the existing value in place; in append mode that is the value
			// kept from the earlier parse.
			if (!Tools.isEmpty(data))
				contactsData.l1 = Integer.valueOf(data);

		} else if (tagName.equals("uid")) {
			pojo.uid = data;
		} else if (tagName.equals("w")) {
			pojo.w = data;
		} else if (tagName.equals("em")) {
			pojo.em = data;
		} else if (tagName.equals("wbid")) {
			pojo.wbid = data;
		} else if (tagName.equals("wbnc")) {
			pojo.wbnc = Base64Coder.decodeString(data);
		} else if (tagName.equals("wbimg")) {
			pojo.wbimg = data;
		} else if (tagName.equals("bni")) {
			pojo.bni = Base64Coder.decodeString(data);
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// Clearing the tag name first means whitespace after a closing tag reaches characters with
		// a null tagName and is dropped.
		tagName = null;

		if (localName.equals("v")) {
			log.d(pojo + "");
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
		if (append) {
			try {
				// If the held data can't be obtained, a new empty object is used instead, so
				// parsing continues but earlier records are not kept.
				contactsData = this.dataCreator.getGroupContactsData();
			} catch (Exception e) {
				contactsData = this.dataCreator.newGroupContactsData();
				e.printStackTrace();
			}
		} else {
			contactsData = this.dataCreator.newGroupContactsData();
		}
		// list aliases contactsData.list, so records added in endElement land directly in the
		// object registered below.
		list = contactsData.list;
		setData(contactsData);
	}

	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);

		tagName = localName;
		if (localName.equals("v")) {
			pojo = new GroupContactsPOJO();
		} else if(Tools.stringEquals(localName, "ns")){
			// The ns element carries an ip attribute stored as nsip; this needs ns to sit inside a
			// "v", so that pojo has already been created.
			pojo.nsip = attributes.getValue("ip");
		}
	}

}
