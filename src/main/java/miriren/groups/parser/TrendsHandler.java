/*
 * Builds a TrendsData result from a SAX stream in which each <v> element becomes one TrendsPOJO
 * added to the data's shared v list. startDocument picks either a fresh TrendsData or, after
 * append(), the instance dataCreator already holds, so new items join the existing list.
 * startElement records the open tag and starts a new POJO on <v>. characters routes text into the
 * current POJO, or into k1/l1 on the TrendsData. endElement clears the tag, Base64-decodes a few
 * fields once their full text is in, and stores the POJO when </v> closes.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.po.TrendsPOJO;
import miriren.groups.util.Base64Coder;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TrendsHandler extends BaseHandler {
	/**
	 * Result object for the current parse; it comes from dataCreator in startDocument and is
	 * handed to the base class through setData.
	 */
	private TrendsData trendsData;
	/**
	 * POJO being filled; it is replaced on each <v> start, so any field text that comes before the
	 * first <v> has no target.
	 */
	private TrendsPOJO pojo;
	/**
	 * Alias of trendsData.v rather than a separate list, so adding to it fills the result
	 * directly.
	 */
	private ArrayList<TrendsPOJO> list;
	
	/**
	 * Name of the element whose text is being read; it is null between elements, so whitespace
	 * after a closing tag is dropped.
	 */
	private String tagName  = null;
	/**
	 * Read only in startDocument, so append() has to be called before parsing begins; nothing here
	 * sets it back to false.
	 */
	boolean reuse = false;

	public TrendsHandler(Context context) {
		super(context);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if(tagName != null){
			String value = new String(ch, start, length);

			// SAX may split one element's text over several characters() calls, so most fields
			// append chunks. ctp, ns, k1 and l1 keep only the last chunk.
			if(tagName.equals("w")){
				if(pojo.w != null)
					pojo.w += value;
				else
					pojo.w = value;
			}else if(tagName.equals("to")){
				if(pojo.to != null)
					pojo.to += value;
				else
					pojo.to = value;
			}else if(tagName.equals("z")){
				if(pojo.z != null)
					pojo.z += value;
				else
					pojo.z = value;
			}else if(tagName.equals("ew")){
				if(pojo.ew != null)
					pojo.ew += value;
				else
					pojo.ew = value;
			}else if(tagName.equals("ctp")){
				pojo.ctp = value;
			}else if(tagName.equals("ns")){
				pojo.ns = value;
			}else if(tagName.equals("ni")){
				if(pojo.ni != null)
					pojo.ni += value;
				else
					pojo.ni = value;
			}else if(tagName.equals("pid")){
				if(pojo.pid != null)
					pojo.pid += value;
				else
					pojo.pid = value;
			}else if(tagName.equals("ns1")){
				if(pojo.ns1 != null)
					pojo.ns1 += value;
				else
					pojo.ns1 = value;
			}else if(tagName.equals("nt")){
				if(pojo.nt != null)
					pojo.nt += value;
				else
					pojo.nt = value;
			}else if(tagName.equals("v1")){
				if(pojo.v1 != null)
					pojo.v1 += value;
				else
					pojo.v1 = value;
			}else if(tagName.equals("gn")){
				if(pojo.gn != null)
					pojo.gn += value;
				else
					pojo.gn = value;
			}else if(tagName.equals("gw")){
				if(pojo.gw != null)
					pojo.gw += value;
				else
					pojo.gw = value;
			}else if(tagName.equals("gmt")){
				if(pojo.gmt != null)
					pojo.gmt += value;
				else
					pojo.gmt = value;
			}else if(tagName.equals("cuid")){
				if(pojo.cuid != null)
					pojo.cuid += value;
				else
					pojo.cuid = value;
			}else if(tagName.equals("ti")){
				if(pojo.ti != null)
					pojo.ti += value;
				else
					pojo.ti = value;
			}else if(tagName.equals("k1")){
				trendsData.k1 = value;
			}else if(tagName.equals("l1")){
				trendsData.l1 = value;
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
		// Cleared before the branches so that text after this close tag and before the next open
		// tag is ignored.
		tagName = null;
		if(localName.equals("v")){
			list.add(pojo);
			log.e("" + pojo);
		} else if(localName.equals("to")){
			// Decoding waits for the end tag because characters() may have joined several chunks,
			// and Base64 has to be decoded as one whole string.
			pojo.to = Base64Coder.decodeString(pojo.to);
		} else if(localName.equals("z")){
			pojo.z =  Base64Coder.decodeString(pojo.z);
		} else if(localName.equals("ni")){
			pojo.ni =  Base64Coder.decodeString(pojo.ni);
		} else if(localName.equals("pid")){
			pojo.pid =  Base64Coder.decodeString(pojo.pid);
		} else if(localName.equals("gn")){
			pojo.gn =  Base64Coder.decodeString(pojo.gn);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();	
		// With reuse, an exception from getTrendsDataInstance is caught and a new instance is
		// used, so parsing goes on but starts from an empty list.
		if(reuse){
			try {
				trendsData = dataCreator.getTrendsDataInstance();
			} catch (Exception e) {
				trendsData = dataCreator.newTrendsDataInstance();
				e.printStackTrace();
			}
		} else trendsData = dataCreator.newTrendsDataInstance();
		
		setData(trendsData);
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
	 * Makes the next parse add to the held TrendsData instead of replacing it; call it before the
	 * parse starts.
	 */
	public void append(){
		reuse = true;
	}
}
