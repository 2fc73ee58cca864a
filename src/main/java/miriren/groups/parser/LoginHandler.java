/*
 * Parses a login response with SAX into a LoginData from dataCreator. It keeps a stack of open
 * element names so each text chunk is routed by its own tag and, for url, by its parent. Known
 * tags fill scalar fields, some decoded with Base64Coder and some parsed as integers. Each wb
 * element becomes a WeiboPOJO built from its oa, na and id attributes, and the collected list is
 * attached to the login data at document end.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.po.WeiboPOJO;
import miriren.groups.util.Base64Coder;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class LoginHandler extends BaseHandler {
	public LoginHandler(Context ctx) {
		super(ctx);
	}

	LoginData loginData;
	/**
	 * Mirrors the open elements: startElement pushes the local name and endElement pops it, so the
	 * top is the innermost element.
	 */
	Stack<String> tagStack;

	@Override
	public void startDocument() throws SAXException {
		loginData = dataCreator.newLoginDataInstance();
		setData(loginData);
		tagStack = new Stack<String>();
		super.startDocument();

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String data = String.copyValueOf(ch, start, length);
		// The current tag is popped here and pushed back at the end, leaving the stack unchanged.
		String tagName = tagStack.pop();
		if (tagName.equals("gap")) {
			loginData.hea_gap = data;
		} else if (tagName.equals("url")) {
			// the parent tag decides which url this is
			String tmp = tagStack.pop();
			// With <hea><url>x</url></hea> the stack ends hea, url; popping both yields hea, so
			// hea_url becomes x, while under any other parent x goes to url.
			if (tmp.equals("hea"))
				loginData.hea_url = data;
			else
				loginData.url = data;
			tagStack.push(tmp);
		} else if (tagName.equals("fce")) {
			// Integer fields use Integer.valueOf, so non-numeric text throws NumberFormatException
			// out of the parse; des, ni, idn, s and z are Base64Coder-decoded, and the other tags
			// keep their raw text.
			loginData.fce = Integer.valueOf(data);
		} else if (tagName.equals("des")) {
			loginData.des = Base64Coder.decodeString(data);
		} else if (tagName.equals("ver")) {
			loginData.ver = data;
		} else if (tagName.equals("sip")) {
			loginData.sip = data;
		} else if (tagName.equals("uid")) {
			loginData.uid = data;
		} else if (tagName.equals("ni")) {
			loginData.ni = Base64Coder.decodeString(data);
		} else if (tagName.equals("au")) {
			loginData.au = Integer.valueOf(data);
		} else if (tagName.equals("rp")) {
			loginData.rp = Integer.valueOf(data);
		} else if (tagName.equals("idn")) {
			loginData.idn = Base64Coder.decodeString(data);
		} else if (tagName.equals("cdt")) {
			loginData.cdt = data;
		} else if (tagName.equals("ldt")) {
			loginData.ldt = data;
		} else if (tagName.equals("sex")) {
			loginData.sex = data;
		} else if (tagName.equals("bi")) {
			loginData.bi = data;
		} else if (tagName.equals("em")) {
			loginData.em = data;
		} else if (tagName.equals("mo")) {
			loginData.mo = data;
		} else if (tagName.equals("mn")) {
			loginData.mn = data;
		} else if (tagName.equals("ns")) {
			loginData.ns = data;
		} else if (tagName.equals("swh")) {
			loginData.swh = Integer.valueOf(data);
		} else if (tagName.equals("adf")) {
			loginData.adf = Integer.valueOf(data);
		} else if (tagName.equals("sex")) {
			loginData.sex = data;
		} else if (tagName.equals("pca")) {
			loginData.pca = data;
		} else if (tagName.equals("mn")) {
			loginData.mn = data;
		} else if (tagName.equals("us")) {
			loginData.us = Integer.valueOf(data);
		} else if (tagName.equals("vm")) {
			loginData.vm = data;
		} else if (tagName.equals("s")) {
			loginData.gs_s = Base64Coder.decodeString(data);
		} else if (tagName.equals("z")) {
			loginData.gs_z = Base64Coder.decodeString(data);
		} else if (tagName.equals("fs")) {
			loginData.fs = data;
		} else if (tagName.equals("py")) {
			loginData.py = data;
		} else if (tagName.equals("map")) {
			loginData.map = data;
		} else if (tagName.equals("dus")) {
			loginData.dus = data;
		}
		tagStack.push(tagName);
		super.characters(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagStack.push(localName);
		super.startElement(uri, localName, qName, attributes);
		// Each wbs element replaces the list, so only wb items after the latest wbs are kept.
		if (localName.equals("wbs")) {
			listdata = new ArrayList<WeiboPOJO>();
		}
		if (localName.equals("wb")) {
			weibopojo = new WeiboPOJO();
			weibopojo.oa = attributes.getValue("oa");
			weibopojo.na = attributes.getValue("na");
			weibopojo.id = attributes.getValue("id");
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagStack.pop();
		super.endElement(uri, localName, qName);
		if (localName.equals("wb")) {
			listdata.add(weibopojo);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		tagStack = null;
		super.endDocument();
		// listdata is not reset at document start, so this is the list from the latest wbs this
		// handler saw, or null if there was none.
		loginData.listdata = listdata;
	}

	private WeiboPOJO weibopojo;
	private List<WeiboPOJO> listdata;
}
