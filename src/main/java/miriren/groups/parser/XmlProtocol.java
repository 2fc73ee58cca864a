/*
 * Wraps an HTTP request whose XML response is sent to a SAX DefaultHandler and runs it as a pool
 * task. The constructors build a Parser that holds the handler and URL, and an HTask that runs it,
 * optionally posting a byte body. reset swaps in a new Parser and arms the task again, while
 * cancle stops further attempts and makes onConnected refuse the connection. Cache methods pass
 * through to the current Parser, and mRunning shows whether doTask is running.
 */
package miriren.groups.parser;

import android.content.Context;
import android.widget.Toast;

import miriren.core.net.HttpXmlParser;
import miriren.core.task.EventTask;
import miriren.core.task.HttpTask;
import miriren.core.task.TaskPool;
import miriren.groups.R;
import miriren.groups.interfaces.HDialog;
import miriren.groups.util.ActivityHandler;
import miriren.groups.util.Hutils;

import org.xml.sax.helpers.DefaultHandler;

public class XmlProtocol extends ActivityHandler {
	private Context mContext;
	private Parser mParser;
	private HttpTask mTask;
	/**
	 * Shared with the task thread under this object's lock; each true value allows one doTask
	 * pass, which isRetry uses up.
	 */
	private boolean mRetry;
	private boolean mRunning;
	/**
	 * Not synchronized; doTask sets it back to false at the start of each pass.
	 */
	private boolean mCancled;
	private Object tag;

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public XmlProtocol(DefaultHandler handler, String url, HDialog dlg) {
		super(dlg);
		mParser = new Parser(handler, url);
		mTask = new HTask(mParser, this);
		mRetry = true;
	}

	public XmlProtocol(DefaultHandler handler, String url, byte[] utf8txt,
			HDialog dlg, Context context) {
		super(dlg);
		mParser = new Parser(handler, url);
		mTask = new HTask(mParser, utf8txt, this);
		mRetry = true;
		mContext = context;
	}

	public TaskPool.Task asTask() {
		return mTask;
	}

	/**
	 * Check-and-clear under one lock, so of two callers only the first gets true.
	 */
	private boolean isRetry() {
		synchronized (this) {
			if (mRetry) {
				mRetry = false;
				return true;
			}
			return false;
		}

	}

	private void setRetry() {
		synchronized (this) {
			mRetry = true;
		}

	}

	public boolean isStoped() {
		return !mRunning;
	}

	public void reset(DefaultHandler handler, String url) {
		reset(handler, url, null);
	}

	public void reset(DefaultHandler handler, String url, byte[] utf8txt) {
		mParser = new Parser(handler, url);

		// The task now runs the new parser; setRetry afterwards arms one more pass.
		mTask.reset(mParser, utf8txt);
		setRetry();
	}

	public void cancle() {
		mCancled = true;
		synchronized (this) {
			mRetry = false;
		}
	}

	public boolean isCancle() {
		return mCancled;
	}

	private class Parser extends HttpXmlParser {
		private String mUrl;

		Parser(DefaultHandler handler, String url) {
			super(handler);
			mUrl = url;
		}

		@Override
		protected boolean onConnected(int length, String type) {
			return !XmlProtocol.this.isCancle();
		}

		@Override
		protected String getRange() {
			return null;
		}

		@Override
		protected String url() {
			// Chooses the mode every time the URL is asked for, so a switch between CMWAP and
			// Wi-Fi is seen on the next request; only the second constructor sets mContext.
			cmwap(Hutils.isCMWAP(mContext) && !Hutils.isWifi(mContext));
			return mUrl;
		}

	}

	private class HTask extends HttpTask {
		public HTask(HttpXmlParser parser, EventTask.ProgressListener listener) {
			super(parser, listener);
		}

		public HTask(HttpXmlParser parser, byte[] utf8data,
				EventTask.ProgressListener listener) {
			super(parser, utf8data, listener);

		}

		@Override
		protected void doTask(EventTask.PercentListener l) throws Exception {
			mRunning = true;
			// Runs at most once per arming: after the first isRetry, mRetry is false until reset
			// or setRetry sets it again.
			while (isRetry()) {
				mCancled = false;
				try {
					super.doTask(l);
				} catch (Throwable t) {
					t.printStackTrace();
					// with a cache available, retry quietly
					if (mParser.useCache()) {
						// continue goes back to isRetry, which is false by now, so the loop ends
						// and doTask returns normally instead of throwing.
						continue;
					}
					mRunning = false;
					if (mContext != null) {
						Toast.makeText(mContext,
								mContext.getString(R.string.net_error),
								Toast.LENGTH_SHORT).show();
					}
					// With no cache to fall back on, the failure goes to the task's caller after
					// the toast, when a context exists.
					throw new Exception("Net error & No cacke.");
				}
			}
			mRunning = false;
		}

	}

	public void setCache(String fn) {
		mParser.setCache(fn);
	}

	public void delCache() {
		mParser.delCache();
	}

	public boolean useCache() {
		return mParser.useCache();
	}

	public void upload(boolean b) {
		mTask.upload(b);
	}

	public void gzip(boolean b) {
	}
}
