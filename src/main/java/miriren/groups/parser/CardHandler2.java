/*
 * Fills one CardData2, made in the constructor and registered with setData, from SAX events.
 * startElement records the element's local name and empties the text buffer, characters appends
 * each chunk while a name is recorded, and endElement copies the buffered text into the CardData2
 * field of that name, Base64-decoding ni and idn, then clears the name. Since the name is cleared
 * at the first end tag, only leaf elements store text; an enclosing element's end tag finds no
 * name and is skipped, and unknown names are dropped.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.util.Base64Coder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CardHandler2 extends BaseHandler{

	private String flagName=null;//主要标签名称
	private CardData2 data;
	String value;
	
	public CardHandler2(Context context){
		super(context);
		data =dataCreator.newcardData2();
		this.setData(data);
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if(flagName != null){
			// SAX may split one element's text over several calls, so chunks are joined rather
			// than replaced.
			value += new String(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if(flagName != null){
			 if (flagName.equals("ns")) {
				 data.ns=value;
			}
			else if (flagName.equals("ni")) {
				data.ni=Base64Coder.decodeString(value);
			}
			else if (flagName.equals("mo")) {
				data.mo=value;
			}
			else if (flagName.equals("au")) {
				data.au=value;
			}
			else if (flagName.equals("rp")) {
				data.rp=value;
			}
			else if (flagName.equals("idn")) {
				data.idn=Base64Coder.decodeString(value);
			}
			else if (flagName.equals("sex")) {
				if(value!=null){
					data.sex=value;
				}
			}
			else if (flagName.equals("own")) {
				data.own=value;
			}
			else if (flagName.equals("pca")) {
				data.pca=value;
			}
			else if (flagName.equals("cdt")) {
				data.cdt=value;
			}
			else if (flagName.equals("ldt")) {
				data.ldt=value;
			}
			else if (flagName.equals("sm")) {
				data.sm=value;
			}
			else if (flagName.equals("mn")) {
				data.mn=value;
			}
			else if (flagName.equals("ot")) {
				data.ot=value;
			}
			else if (flagName.equals("zo")) {
				data.zo=value;
			}
			else if (flagName.equals("us")) {
				data.us=value;
			}
			flagName = null;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		flagName = localName;
		value = "";
	}

	
}
