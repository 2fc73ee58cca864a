/*
 * Parses a close-friend list XML reply into a SecretData. Until the first v element opens, only k1
 * and l1 are read into the data object. After that, each v starts a SecretPOJO whose fields
 * collect text from child elements, and the entry is added to the list when v closes.
 * startDocument chooses a fresh or reused SecretData based on append().
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.po.SecretPOJO;
import miriren.groups.util.Base64Coder;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SecretHandler extends BaseHandler {

	private SecretData secretData;
	private List<SecretPOJO> qmList; // 密友列表
	private SecretPOJO pojo;
	private String tagName = null;
	/**
	 * True only before the first <v> opens. It switches characters from header fields to entry
	 * fields and is never set back.
	 */
	private boolean flag = true;
	private boolean isAppend = false;

	public SecretHandler(Context context) {
		super(context);
	}

	public List<SecretPOJO> getList() {
		return qmList;
	}

	public void append() {
		this.isAppend = true;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		String data = new String(ch, start, length);
		if (tagName == null) {
			return;
		}
		if (flag) {
			if ("k1".equals(tagName)) {
				secretData.k1 = Integer.valueOf(data);
			} else if ("l1".equals(tagName)) {
				secretData.l1 = Integer.valueOf(data);
			}
		} else {
			if (pojo == null) {
				return;
			}
			if (tagName.equals("w")) {
				// Most fields concatenate successive chunks, because a parser may deliver one
				// element's text over several characters calls; mo is overwritten instead.
				pojo.w = pojo.w != null ? pojo.w + data : data;
			} else if (tagName.equals("mo")) {
				pojo.mo = data;
			} else if (tagName.equals("ni")) {
				if (pojo.ni != null) {
					pojo.ni += data;
				} else {
					pojo.ni = data;
				}
			} else if (tagName.equals("to")) {
				if (((SecretPOJO) pojo).name != null) {
					((SecretPOJO) pojo).name += data;
				} else {
					((SecretPOJO) pojo).name = data;
				}
			} else if (tagName.equals("mo")) {
				pojo.mo = data;
			} else if (tagName.equals("z")) {
				if (pojo.z != null) {
					pojo.z += data;
				} else {
					pojo.z = data;
				}
			} else if (tagName.equals("ti")) {
				if (pojo.ti != null) {
					pojo.ti += data;
				} else {
					pojo.ti = data;
				}
			} else if (tagName.equals("ns")) {
				if (pojo.ns != null) {
					pojo.ns += data;
				} else {
					pojo.ns = data;
				}
			} else if (tagName.equals("un")) {
				if (pojo.un != null) {
					pojo.un += data;
				} else {
					pojo.un = data;
				}
			} else if (tagName.equals("w")) {
				if (pojo.w != null) {
					pojo.w += data;
				} else {
					pojo.w = data;
				}
			}
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Clearing tagName makes characters ignore text between a closing tag and the next opening
		// tag.
		tagName = null;
		if (localName.equals("v")) {
			qmList.add(pojo);
		} else if (localName.equals("ni")) {
			// ni and z are decoded only here, after all their chunks have been joined, since a
			// Base64 string must be decoded whole.
			pojo.ni = Base64Coder.decodeString(pojo.ni);
		} else if (localName.equals("z")) {
			pojo.z = Base64Coder.decodeString(pojo.z);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		if (!isAppend) {
			secretData = dataCreator.newSecretDataInstance();
		} else {
			try {
				secretData = dataCreator.getSecretData();
			} catch (Exception e) {
				secretData = dataCreator.newSecretDataInstance();
				e.printStackTrace();
			}
		}
		setData(secretData);
		// qmList is the data object's own list, so getList and the returned data see the same
		// entries.
		qmList = secretData.list;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tagName = localName;

		if (localName.equals("v")) {
			flag = false;
			pojo = new SecretPOJO();
		}
	}
}
