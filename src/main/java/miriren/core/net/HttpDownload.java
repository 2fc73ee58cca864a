/*
 * Runs one blocking HTTP exchange for a subclass that names the URL and the range and consumes the
 * reply. request() opens the connection, either directly or rewritten for the proxy when
 * cmwap(true) was called. It sends an optional body, checks the status, asks onConnected() whether
 * to go on, and then streams the reply to received() in chunks of up to 4096 bytes. The same
 * buffer is refilled for every chunk, so received() must copy whatever it keeps. The cmwap flag
 * stays set across later requests until it is changed.
 */
package miriren.core.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches url() over HTTP and hands the reply to the subclass: onConnected() with its length and
 * type (false refuses it), then received() for each chunk read.
 */
public abstract class HttpDownload {
	private boolean mCmwap;

	protected abstract String url();

	/** the Range header to send, or null */
	protected abstract String getRange();

	protected abstract boolean onConnected(int contentLength, String contentType);

	protected abstract void received(byte[] buf, int size);

	/** true sends the request through the CMWAP proxy 10.0.0.172 with X-Online-Host */
	protected void cmwap(boolean b) {
		mCmwap = b;
	}

	/**
	 * POSTs body with the given Content-Type, or GETs when body is null. A reply other than 200
	 * (206 for a range) or a refused one throws.
	 */
	public void request(byte[] body, String contentType) throws Exception {
		// url() is read once, so the value used for the proxy rewrite, the connection and the
		// error messages is always the same.
		String url = url();
		HttpURLConnection conn;
		if (mCmwap) {
			// same rewrite as Hutils.post: the path goes to the proxy, the host into a header
			String host = url.replace("http://", "");
			int length = host.indexOf("/") == -1 ? host.length() : host.indexOf("/");
			conn = (HttpURLConnection) new URL("http://10.0.0.172" + host.substring(length))
					.openConnection();
			conn.setRequestProperty("X-Online-Host", host.substring(0, length));
			// The proxy path gets much longer limits (100 s to connect, 500 s to read) than the
			// direct path (30 s each).
			conn.setConnectTimeout(100000);
			conn.setReadTimeout(500000);
		} else {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
		}
		try {
			conn.setUseCaches(false);
			String range = getRange();
			if (range != null) {
				conn.setRequestProperty("Range", range);
			}
			// The body is written and its stream closed before getResponseCode(), which is what
			// sends the request; with a null body the default GET is used and contentType is
			// ignored.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			// A 200 is accepted in every case, and a 206 only when a Range was sent, so a 206 to a
			// plain request throws like any other code.
			if (code != 200 && !(range != null && code == 206)) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			// getContentLength() is -1 when the server sends no length, so onConnected() must
			// accept that value.
			if (!onConnected(conn.getContentLength(), conn.getContentType())) {
				throw new IOException("refused: " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				byte[] buf = new byte[4096];
				int n;
				// n is the byte count of this read, and only the first n bytes of buf are valid in
				// received().
				while ((n = in.read(buf)) != -1) {
					received(buf, n);
				}
			} finally {
				in.close();
			}
		} finally {
			// Runs on every path, including a refusal or a failed read, and any exception still
			// reaches the caller.
			conn.disconnect();
		}
	}
}
