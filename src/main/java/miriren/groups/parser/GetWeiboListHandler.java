/*
 * Collects the bound Weibo accounts. Each wb start element becomes one WeiboPOJO filled from its
 * attributes, in document order.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.po.WeiboPOJO;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 绑定的微博列表：<wbs><wb id na oa/></wbs>，同登录回复
 */
public class GetWeiboListHandler extends BaseHandler {
	private WeiboListData listData;

	public GetWeiboListHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		listData = dataCreator.newWeiboListData();
		// A new list for each parse, so a reply without wb elements gives an empty list, not null.
		listData.listdata = new ArrayList<WeiboPOJO>();
		setData(listData);
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals("wb")) {
			WeiboPOJO pojo = new WeiboPOJO();
			// An attribute missing from a wb leaves that field null. The entry is still added.
			pojo.oa = attributes.getValue("oa");
			pojo.na = attributes.getValue("na");
			pojo.id = attributes.getValue("id");
			listData.listdata.add(pojo);
		}
	}
}
