/*
 * Parses a group listing with SAX into a MyOrJoinGroupData chosen by isBuild: a fresh one, or
 * after append() the cached one from dataCreator. Each v element opens a MyOrJoinGroupPOJO, which
 * collects the text of its child tags and the t attribute of w. The item joins the data's
 * groupItem list when v closes, while l1 and k1 go to the data object itself.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.po.MyOrJoinGroupPOJO;
import miriren.groups.util.Base64Coder;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MyOrJoinGroupHandler extends BaseHandler {
	private ArrayList<MyOrJoinGroupPOJO> list;
	private MyOrJoinGroupPOJO pojo;
	private MyOrJoinGroupData trendsData;
	private String tagName = null;
	/**
	 * Selects the build or join data in startDocument, so it must be set before parsing begins.
	 */
	public boolean isBuild = false;

	public MyOrJoinGroupHandler(Context ctx) {
		super(ctx);
	}

	public void characters(char ch[], int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (tagName != null) {
			String value = new String(ch, start, length);
			if (tagName.equals("l1")) {
				trendsData.Group_sum = value;
			} else if (tagName.equals("k1")) {
				trendsData.Group_location = value;
			} else if (tagName.equals("w")) {
				// Item tags write into pojo, so they need an enclosing v to have started.
				pojo.Group_id = value;
			} else if (tagName.equals("to")) {
				pojo.Group_name = value;
			} else if (tagName.equals("zo")) {
				pojo.Group_member = value;
			} else if (tagName.equals("ns")) {
				pojo.Group_icon = value;
			} else if (tagName.equals("rc")) {
				pojo.Group_rc = value;
			} else if (tagName.equals("ni")) {
				// The creator name is decoded here, whereas Group_name is decoded when to closes.
				pojo.group_creater = Base64Coder.decodeString(value);
			} else if (tagName.equals("sy")) {
				pojo.sy = value;
			} else if (tagName.equals("swh")) {
				pojo.swh = value;
			} else if (tagName.equals("uid")) {
				pojo.uid = value;
			} else if (tagName.equals("at")) {
				pojo.at = value;
			}

		}
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("v")) {
			list.add(pojo);
		} else if (localName.equals("to")) {
			pojo.Group_name = Base64Coder.decodeString(pojo.Group_name);
		}
	}

	public void startDocument() throws SAXException {
		super.startDocument();
		// Append mode reuses the cached object so groupItem keeps its earlier items; if fetching
		// it throws, a fresh one is used.
		if (reuseCached) {
			try {
				trendsData = isBuild ? dataCreator.getMyOrBuildGroupData()
						: dataCreator.getMyOrJoinGroupData();

			} catch (Exception e) {
				trendsData = isBuild ? dataCreator.newMyOrBuildGroupData()
						: dataCreator.newMyOrJoinGroupData();
				e.printStackTrace();
			}
		} else {
			trendsData = isBuild ? dataCreator.newMyOrBuildGroupData()
					: dataCreator.newMyOrJoinGroupData();
		}

		setData(trendsData);
		// list aliases groupItem, so endElement adds straight into the registered data.
		list = trendsData.groupItem;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tagName = localName;
		if (localName.equals("v")) {
			pojo = new MyOrJoinGroupPOJO();
		} else if (localName.equals("w")) {
			pojo.t = attributes.getValue("t");
		}
	}

	boolean reuseCached = false;

	public void append() {
		this.reuseCached = true;
	}

}
