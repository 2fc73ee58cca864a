/*
 * Sends XML requests through a single XmlProtocol object that is reused across calls.
 * initXmlProtocol builds it on first use, or resets it with the new handler, action and request
 * body taken from groupXML.toXml(). The public and private get methods then queue it on the
 * application with argument 1, but only when it reports being stopped. Each returns that same
 * protocol object.
 */
package miriren.groups.parser;

import miriren.groups.GroupsAppliction;
import miriren.groups.interfaces.HDialog;

import org.xml.sax.helpers.DefaultHandler;

public class PullData {
	private HDialog groupHD;

	private IXMLRequestBodyer groupXML;
	private GroupsAppliction appliction;
	private XmlProtocol col;

	public PullData(HDialog groupHD, IXMLRequestBodyer groupXML, XmlProtocol col, GroupsAppliction appliction) {
		this.groupHD = groupHD;
		this.groupXML = groupXML;
		this.col = col;
		this.appliction = appliction;

	}

	public XmlProtocol getLstmap(DefaultHandler defaultHandler, String action) {
		return getInfo(defaultHandler, action);
	}

	/**
	 * The request body is rebuilt from groupXML on every call, so it reflects groupXML's state at
	 * call time.
	 */
	private void initXmlProtocol(DefaultHandler defaultHandler, String action) {
		if (col==null) {
			col = new XmlProtocol(defaultHandler, action, groupXML.toXml().getBytes(), groupHD,appliction);
		}else {
			col.reset(defaultHandler, action, groupXML.toXml().getBytes());
		}

	}

	public XmlProtocol getInfo(DefaultHandler defaultHandler, String action) {
		initXmlProtocol(defaultHandler, action);
		// A protocol that is still running is only reset, not queued again, so it is never added
		// twice.
		if (col.isStoped()) {
			appliction.addTask(col.asTask(), 1);
		}
		return col;
	}

	private XmlProtocol getInfoGzip(DefaultHandler defaultHandler, String action) {
		initXmlProtocol(defaultHandler, action);
		// Same flow as getInfo, but gzip is switched on before queuing.
		col.gzip(true);
		if (col.isStoped()) {
			appliction.addTask(col.asTask(), 1);
		}
		return col;
	}

	private XmlProtocol getInfoSetCache(DefaultHandler handler, String action,
			String cacheFileName) {
		initXmlProtocol(handler, action);
		// Same flow as getInfo, with a cache file name set before queuing.
		col.setCache(cacheFileName);
		if (col.isStoped()) {
			appliction.addTask(col.asTask(), 1);
		}
		return col;
	}
}
