/*
 * Callback that receives the downloaded size as it changes, then a signal when the download
 * finishes.
 */
package miriren.groups.interfaces;

/**
 * 实时获取下载的长度
 */
public interface DownloadProgressListener {
	public void onDownloadSize(int size);
	public void onDownFinish();
}
