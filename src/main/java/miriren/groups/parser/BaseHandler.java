/*
 * Base SAX handler that records the name of the most recently opened element and writes the text
 * of the shared status elements (r3, s3, s4, gcs, gmt, gzd, ns) into data. It also copies the sd
 * attributes. Subclasses either call setData before parsing, or startDocument creates a generic
 * result through dataCreator.newIsOk and passes it to the callback. Subclasses call super in
 * startElement and characters so these shared fields are filled alongside their own.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.util.HLog;
import miriren.groups.util.Hutils;
import miriren.groups.util.Tools;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 基础解析器
 */
public class BaseHandler extends DefaultHandler {
	public interface CallBack {

		public void callBack(BaseData data);
	}

	/**
	 * Called only when startDocument had to create the default data.
	 */
	private CallBack mCallBack;

	public void setmCallBack(CallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	/**
	 * Updated in every startElement and never cleared by endElement.
	 */
	protected String flagName = null;

	protected DataCreator dataCreator ;
	protected HLog log;

	protected BaseData data;

	public BaseHandler(Context context) {
		dataCreator = Hutils.getDataCreator(context);
		log = new HLog(this);
	}

	public BaseData getData() {
		return data;
	}

	protected void setData(BaseData data) {
		this.data = data;
	}

	@Override
	public void startElement(String nsuri, String loacalName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(nsuri, loacalName, qName, attributes);
		flagName = loacalName;
		// getValue returns null for a missing attribute, so an sd element without, for example, g2
		// replaces the "" default with null.
		if (loacalName.equals("sd") && data != null) {
			data.d2 = attributes.getValue("d2");
			data.g2 = attributes.getValue("g2");
			data.l2 = attributes.getValue("l2");
			data.h2 = attributes.getValue("h2");
			data.t2 = attributes.getValue("t2");
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// data is dereferenced here without a check, so it must be set before the first text
		// event, either by a subclass or by startDocument.
		if (flagName != null) {
			if (flagName.equals("r3")) {
				data.srsh_r3 = new String(ch, start, length);
			} else if (flagName.equals("s3")) {
				data.srsh_s3 = new String(ch, start, length);
			} else if (flagName.equals("s4")) {
				data.srsh_s4 = new String(ch, start, length);
			} else if (Tools.stringEquals(flagName, "gcs")) {
				data.gcs = new String(ch, start, length);
			} else if (Tools.stringEquals(flagName, "gmt")) {
				data.gmt = new String(ch, start, length);
			} else if (Tools.stringEquals(flagName, "gzd")) {
				data.gzd = new String(ch, start, length);
			} else if (Tools.stringEquals(flagName, "ns")) {
				BaseData mbd = (BaseData) data;
				mbd.ns = new String(ch, start, length);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
	}

	@Override
	public void startDocument() throws SAXException
	{
		// Only when no subclass has supplied data: a generic result is created and handed to the
		// callback before parsing continues.
		if (data == null) {
			data = dataCreator.newIsOk();
			if (mCallBack != null)
				mCallBack.callBack(data);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();

	}
}
