/*
 * Collects a whole HTTP reply in memory and then parses it as XML with the SAX handler given at
 * construction. request() empties the buffer, lets HttpDownload stream the chunks into it, and
 * parses the bytes. Only after that does it write them to the cache file, so a reply that fails to
 * parse is never cached. useCache() feeds the saved file to the same handler, so a cached parse
 * and a live one reach the handler in the same way. Subclasses still supply url(), getRange() and
 * onConnected().
 */
package miriren.core.net;

import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads an HTTP reply whole and runs the SAX handler over it. With a cache path set, a reply that
 * parsed is also saved there, and useCache() replays the saved copy through the handler.
 */
public abstract class HttpXmlParser extends HttpDownload {
	private DefaultHandler mHandler;
	/**
	 * Filled by received() during one request and emptied at the start of the next, so one
	 * instance must not run two requests at once.
	 */
	private ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();
	private String mCache;

	protected HttpXmlParser(DefaultHandler handler) {
		mHandler = handler;
	}

	@Override
	protected void received(byte[] buf, int size) {
		mBuffer.write(buf, 0, size);
	}

	@Override
	public void request(byte[] body, String contentType) throws Exception {
		// Without this reset, a second request would parse the bytes of the first reply followed
		// by the second.
		mBuffer.reset();
		super.request(body, contentType);
		byte[] xml = mBuffer.toByteArray();
		// A parse exception propagates out of request() before the cache write, which leaves any
		// earlier cached copy in place.
		parse(new ByteArrayInputStream(xml));
		if (mCache != null) {
			try {
				File file = new File(mCache);
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(xml);
				} finally {
					out.close();
				}
			} catch (Exception e) {
				// A failure to save is only logged: the request still counts as successful,
				// because the handler has already received the data.
				e.printStackTrace();
			}
		}
	}

	/** null: no cache */
	public void setCache(String path) {
		mCache = path;
	}

	public void delCache() {
		if (mCache != null) {
			// Removes only the file; the path stays set, so the next successful request writes it
			// again.
			new File(mCache).delete();
		}
	}

	/** Parses the saved reply now, on the calling thread; false when there is none or it fails. */
	public boolean useCache() {
		if (mCache == null || !new File(mCache).exists()) {
			return false;
		}
		try {
			InputStream in = new FileInputStream(mCache);
			try {
				parse(in);
			} finally {
				in.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** namespace-aware, as the handlers match on localName */
	private void parse(InputStream in) throws Exception {
		// A new factory and parser are made for each parse, so no parser state is shared between
		// calls.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(in, mHandler);
	}
}
