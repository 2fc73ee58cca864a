/*
 * Parses a private-letter list into a TrendsData container, handling each v element as one
 * TrendsPOJO. startElement creates the item and records the current tag, and characters fills
 * fields. endElement Base64-decodes to, z and ni and adds the finished item to trendsData.v.
 * append() before parsing makes startDocument reuse the stored letter data from dataCreator.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.po.TrendsPOJO;
import miriren.groups.util.Base64Coder;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PriLetterHandler extends BaseHandler{
	private String tagName = null;
	private TrendsData trendsData;
	private ArrayList<TrendsPOJO> list;
	private TrendsPOJO pojo;
	/**
	 * Checked only in startDocument; set it through append() before parsing starts.
	 */
	boolean isAppend = false;
	
	public PriLetterHandler(Context context) {
		super(context);
	}

	@Override
	public void characters(char[] ch, int start, int length)
	throws SAXException {
		super.characters(ch, start, length);
		if(tagName != null){
			String data = new String(ch, start, length);
			if(tagName.equals("w")){
				if(pojo.w != null)
					pojo.w += data;
				else
					pojo.w = data;
			} else if(tagName.equals("to")){
				if(pojo.to != null)
					pojo.to += data;
				else
					pojo.to = data;
			} else if(tagName.equals("z")){
				if(pojo.z != null)
					pojo.z += data;
				else
					pojo.z = data;
			} else if(tagName.equals("ew")){
				if(pojo.ew != null)
					pojo.ew += data;
				else
					pojo.ew = data;
			} else if(tagName.equals("ctp")){
				// ctp and ns keep only the last chunk, since they are assigned.
				pojo.ctp = data;
			} else if(tagName.equals("ns")){
				pojo.ns = data;
			} else if(tagName.equals("ni")){
				// Unlike in the notification handler, ni is concatenated here, so a multi-chunk
				// value is whole when endElement decodes it.
				if(pojo.ni != null)
					pojo.ni += data;
				else
					pojo.ni = data;
			} else if(tagName.equals("pid")){
				if(pojo.pid != null)
					pojo.pid += data;
				else
					pojo.pid = data;
			} else if(tagName.equals("ns1")){
				if(pojo.ns1 != null)
					pojo.ns1 += data;
				else
					pojo.ns1 = data;
			} else if(tagName.equals("nt")){
				if(pojo.nt != null)
					pojo.nt += data;
				else
					pojo.nt = data;
			} else if(tagName.equals("v1")){
				if(pojo.v1 != null)
					pojo.v1 += data;
				else
					pojo.v1 = data;
			} else if(tagName.equals("gn")){
				if(pojo.gn != null)
					pojo.gn += data;
				else
					pojo.gn = data;
			} else if(tagName.equals("gw")){
				if(pojo.gw != null)
					pojo.gw += data;
				else
					pojo.gw = data;
			} else if(tagName.equals("gmt")){
				if(pojo.gmt != null)
					pojo.gmt += data;
				else
					pojo.gmt = data;
			} else if(tagName.equals("cuid")){
				if(pojo.cuid != null)
					pojo.cuid += data;
				else
					pojo.cuid = data;
			} else if(tagName.equals("ti")){
				if(pojo.ti != null)
					pojo.ti += data;
				else
					pojo.ti = data;
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	throws SAXException {
		super.endElement(uri, localName, qName);
		if(localName.equals("v")){
			// Adding at the closing tag means the list only ever holds finished items.
			list.add(pojo);
		} else if(localName.equals("to")){
			pojo.to = Base64Coder.decodeString(pojo.to);
		} else if(localName.equals("z")){
			pojo.z = Base64Coder.decodeString(pojo.z);
		} else if(localName.equals("ni")){
			pojo.ni = Base64Coder.decodeString(pojo.ni);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Append mode continues the stored list; if fetching it throws, a new container is used
		// and the error is printed, not rethrown.
		if(isAppend) {
			try {
				trendsData = dataCreator.getPriLetterData();
			} catch (Exception e) {
				trendsData = dataCreator.newPriLetterData();
				e.printStackTrace();
			}
		} else {
			trendsData = dataCreator.newPriLetterData();
		}
		setData(trendsData);
		// list shares trendsData.v, so endElement writes directly into the registered result.
		list = trendsData.v;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
	        Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tagName = localName;
		if(localName.equals("v")){
			// Each v resets pojo, and the following child elements write into this object until
			// the next v.
			pojo = new TrendsPOJO();
		}
	}
	
	/**
	 * Must be called before parsing; it only affects which container startDocument picks.
	 */
	public void append() {
		isAppend = true;
	}
}
