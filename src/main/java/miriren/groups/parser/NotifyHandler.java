/*
 * Parses a notification list into a TrendsData container. Each v element starts a new TrendsPOJO
 * in startElement, characters fills it from child elements, and endElement adds it to the
 * container's v list. Most fields concatenate text chunks, and some are Base64-decoded once at
 * their end tag. k1 and l1 go onto the container itself. Calling append() before parsing makes
 * startDocument reuse the container from dataCreator, so new items join the existing list.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.po.TrendsPOJO;
import miriren.groups.util.Base64Coder;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NotifyHandler extends BaseHandler{

	private String tagName = null;
	private TrendsData trendsData;
	private ArrayList<TrendsPOJO> list;
	private TrendsPOJO pojo;
	/**
	 * Read only in startDocument, so append() must be called before the parse begins to have any
	 * effect.
	 */
	boolean isAppend = false;
	
	public NotifyHandler(Context context) {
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
				// ctp, ns, ni and rcs are assigned, not appended, so each keeps only its last
				// chunk before being decoded (ni, rcs) or stored.
				pojo.ctp = data;
			} else if(tagName.equals("ns")){
				pojo.ns = data;
			} else if(tagName.equals("ni")){
				pojo.ni = data;
			} else if(tagName.equals("pid")){
				if(pojo.pid != null)
					pojo.pid += data;
				else
					pojo.pid = data;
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
			} else if(tagName.equals("btp")){
				if(pojo.btp != null)
					pojo.btp += data;
				else
					pojo.btp = data;
			} else if(tagName.equals("rcs")){
				pojo.rcs = data;
			} else if(tagName.equals("k1")){
				// k1 and l1 belong to the list as a whole, not to the current item.
				trendsData.k1 = data;
			} else if(tagName.equals("l1")){
				trendsData.l1 = data;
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
			// The item joins the list only at its closing tag, after all its fields are filled and
			// decoded.
			list.add(pojo);
		} else if(localName.equals("to")){
			// Decoding waits for the end tag because the concatenated text is complete only then;
			// decoding a partial chunk would give wrong output.
			pojo.to = Base64Coder.decodeString(pojo.to);
		} else if(localName.equals("z")){
			pojo.z = Base64Coder.decodeString(pojo.z);
		} else if(localName.equals("gn")){
			pojo.gn = Base64Coder.decodeString(pojo.gn);
		} else if(localName.equals("ni")){
			pojo.ni = Base64Coder.decodeString(pojo.ni);
		} else if(localName.equals("rcs")){
			pojo.rcs = Base64Coder.decodeString(pojo.rcs);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// In append mode the stored container is fetched; if that throws, a fresh one is used and
		// the error is only printed, so parsing continues.
		if(isAppend) {
			try {
				trendsData = dataCreator.getMyNotifyData();
			} catch (Exception e) {
				trendsData = dataCreator.newMyNotifyData();
				e.printStackTrace();
			}
		} else {
			trendsData = dataCreator.newMyNotifyData();
		}
		setData(trendsData);
		// list aliases trendsData.v, so each add in endElement goes straight into the registered
		// result.
		list = trendsData.v;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
	        Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tagName = localName;
		if(localName.equals("v")){
			pojo = new TrendsPOJO();
		}
	}
	
	/**
	 * Switches the next parse to add to the stored notification data instead of replacing it.
	 */
	public void append() {
		isAppend = true;
	}
}
