/*
 * Fills one CardData from a SAX stream. The constructor picks the object, either from
 * newgoGroupAuthData or newcardData, and registers it with setData, so BaseHandler.startDocument
 * keeps it instead of creating one. Each text chunk goes first to BaseHandler for the shared
 * status fields, then is mapped by the current element name onto a card field. ni, idn and nmg
 * arrive Base64-encoded and are decoded here.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.util.Base64Coder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CardHandler extends BaseHandler{

	String value;
	/**
	 * Hides BaseHandler's field of the same name. startElement sets both, the base one through
	 * super, then this one.
	 */
	private String flagName = null;
	private CardData data;

	/**
	 * The same data object serves every parse done by this handler instance.
	 */
	public CardHandler(Context context,boolean isGoGroup2) {
		super(context);
		if(isGoGroup2){
			data = dataCreator.newgoGroupAuthData();
		}
		else
		data = dataCreator.newcardData();
		setData(data);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Runs first so that the status fields such as s3 and s4 are filled even for tags this
		// handler maps too, such as ns.
		super.characters(ch, start, length);
		if (flagName != null) {
			// Each call replaces the value, so a text node split across calls keeps only its last
			// chunk.
			value = new String(ch, start, length);
			if (flagName.equals("ns")) {
				data.ns = value;
			} else if (flagName.equals("ni")) {
				data.ni = Base64Coder.decodeString(value);
			}else if(flagName.equals("mo"))
			{
				data.mo=value;
			}else if(flagName.equals("au"))
			{
				data.au=value;
			}else if(flagName.equals("rp"))
			{
				data.rp=value;
			}
			else if(flagName.equals("idn"))
			{
				data.idn=Base64Coder.decodeString(value);
			}
			else if(flagName.equals("sex"))
			{
				if(value!=null)
				data.sex=value;
			}
			else if(flagName.equals("own"))
			{
				data.own=value;
			}
			else if(flagName.equals("pca"))
			{
				data.pca=value;
			}
			else if(flagName.equals("cdt"))
			{
				data.cdt=value;
			}
			else if(flagName.equals("ldt"))
			{
				data.ldt=value;
			}
			else if(flagName.equals("zo"))
			{
				data.zo=value;
			}
			else if(flagName.equals("us"))
			{
				data.us=value;
			}
			else if(flagName.equals("sm"))
			{
				data.sm=value;
			}
			else if (flagName.equals("mn")) {
				// The member number is also stored as uid.
				data.mn=value;
				data.uid = value;
			}
			else if (flagName.equals("w")) {
				data.w=value;
			}
			else if (flagName.equals("nsg")) {
				data.nsg=value;
			}else if (flagName.equals("nmg")) {
				data.nmg = Base64Coder.decodeString(value);
			}
		}
	}

	@Override
	public void startElement(String nsuri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(nsuri, localName, qName, attributes);

		flagName = localName;
	}

	

}
