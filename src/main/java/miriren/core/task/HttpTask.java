/*
 * Connects the task queue to the network: when a worker runs the task, execute() calls doTask(),
 * which sends the body through HttpDownload.request() with the Content-Type picked by the upload
 * flag. Replies go straight to the download object, and success or failure goes to the listener
 * through EventTask.
 */
package miriren.core.task;

import miriren.core.net.HttpDownload;

/**
 * One HTTP request as a task: POSTs the body (raw XML, or a multipart form after upload(true)),
 * or GETs when there is no body, and hands the reply to the HttpDownload.
 */
public class HttpTask extends EventTask {
	/** the boundary that XMLRequestBodyers.toPostForm writes */
	private static final String MULTIPART = "multipart/form-data; boundary=--------------et567z";
	/**
	 * The Content-Type sent for every body when upload mode is off.
	 */
	private static final String XML = "application/octet-stream;charset=UTF-8";

	private HttpDownload mDownload;
	private byte[] mBody;
	private boolean mUpload;

	public HttpTask(HttpDownload download, ProgressListener listener) {
		this(download, null, listener);
	}

	public HttpTask(HttpDownload download, byte[] body, ProgressListener listener) {
		super(listener);
		mDownload = download;
		// A null body makes HttpDownload issue a GET.
		mBody = body;
	}

	/** Swaps the reply handler and the body, so the task can run again. */
	public void reset(HttpDownload download, byte[] body) {
		// mUpload is not touched, so a reused task stays in upload mode until upload(false) is
		// called.
		mDownload = download;
		mBody = body;
	}

	/** true sends the body as a multipart form */
	public void upload(boolean b) {
		mUpload = b;
	}

	/** The HttpDownload reports its own progress (l is not used here). */
	@Override
	protected void doTask(PercentListener l) throws Exception {
		// A content type is passed even for a GET, where HttpDownload ignores it.
		mDownload.request(mBody, mUpload ? MULTIPART : XML);
	}
}
