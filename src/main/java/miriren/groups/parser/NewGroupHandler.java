/*
 * Parses a group-creation response into two records at once. ngdata is registered as the parse
 * result, and groupMainData is filled alongside it but kept in this handler. startElement
 * remembers the latest element name. characters then copies that element's text into one record or
 * both, depending on the name. Each field is assigned rather than appended, so a value split
 * across several characters calls keeps only its last chunk.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.util.Base64Coder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NewGroupHandler extends BaseHandler{

	private String flagName = null;
	private GroupMainData ngdata = dataCreator.newNewGroupData();

	private GroupMainData groupMainData = null;

	public NewGroupHandler(Context context) {
		super(context);
		// Registers ngdata as the object the base handler exposes as this parse's result;
		// groupMainData is never passed to setData.
		setData(ngdata);
		groupMainData = dataCreator.newGroupMainData();
	}

	@Override
	public void characters(char[] ch, int start, int length)
	throws SAXException {
		super.characters(ch, start, length);
		if(flagName != null){
			String data = new String(ch, start, length);
			if(flagName.equals("w")){
				ngdata.group_id = data;
				groupMainData.group_id = ngdata.group_id;
			}

			else if(flagName.equals("to")){
				// The name is Base64-decoded on each characters call, so it decodes correctly only
				// when the whole value arrives in one chunk.
				ngdata.group_name = Base64Coder.decodeString(data);
				groupMainData.group_name = ngdata.group_name;
			} else if("ns".equals(flagName)){
				ngdata.ns = data;
			}
			
			// Separate chain from the one above; k1, l1, at and zo go to both records, rp, sy and
			// gn only to groupMainData, and cn only to ngdata.
			if("k1".equals(flagName)){
			groupMainData.group_k1 = data;
			ngdata.group_k1 = data;
			}else if("l1".equals(flagName)){
				groupMainData.group_l1 = data;
				ngdata.group_l1 = data;
			}else if("at".equals(flagName)){
				groupMainData.group_at = data;
				ngdata.group_at = data;
			}else if("zo".equals(flagName)){
				groupMainData.group_zo = data;
				ngdata.group_zo = data;
			}
			
			  else if(flagName.equals("rp")){
				groupMainData.group_rp = data;
			} else if(flagName.equals("sy")){
				groupMainData.group_sy = data;
			} else if(flagName.equals("gn")){
				groupMainData.group_gn = data;
			}
			else if(flagName.equals("cn")){
				ngdata.group_check_num = data;
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
	        Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		flagName = localName;
	}

}
