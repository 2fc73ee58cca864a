/*
 * Downloads a file in the background into Constants.downpath under the name fileName.apk_bak and
 * renames it to fileName.apk once the stream ends. Progress is published as a byte count;
 * onProgressUpdate, on the UI thread, turns it into a percentage, writes it to the database
 * through DBUtil and refreshes the list row's holder. When the finished flag is seen, the task
 * removes itself from the application's apkDownTasks and deletes its database record. Setting the
 * public isDowning flag to false ends the read loop early, without the rename.
 */
package miriren.groups.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;

import miriren.groups.GroupsAppliction;
import miriren.groups.adapter.ProdectsCommendAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 产品推荐下载
 * 
 */
public class ProdectsCommendDownAsy extends AsyncTask<Void, Integer, Void> {
	private String urls;

	private int downloadFileSize = 0, fileSize;

	public String fileName;

	private Activity activity;

	static File sdcardDir = Environment.getExternalStorageDirectory();

	public ProdectsCommendDownAsy(Activity acitity, ProdectsCommendAdapter.ViewHolder holder, String url,
			String fileName, int position) {
		super();
		this.urls = url;
		this.fileName = fileName;
		this.position = position;
		this.activity = acitity;
		this.holder = holder;

		appliction = (GroupsAppliction) activity.getApplication();
		isDowning = true;
	}

	/**
	 * Set true in the constructor; the read loop runs only while it stays true.
	 */
	public boolean isDowning;

	public void createFile() {
		File f = new File(Constants.downpath);
		if (!f.exists()) {
			// mkdir creates only the last directory level.
			f.mkdir();
		}
	}

	/**
	 * 下载文件到 path 目录，下载完成后将 .apk_bak 重命名为 .apk
	 * 
	 * @param url
	 *            远程地址
	 * @param path
	 *            保存目录
	 * @throws IOException
	 */
	public void downFile(String url, String path) throws IOException {
		URL myURL = new URL(url);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		// Content-Length is -1 when the server does not send it, and that fails the download
		// through the check below.
		fileSize = conn.getContentLength();// 根据响应获取文件大小
		if (fileSize <= 0)
			throw new IOException(" unknow file size ");
		if (is == null)
			throw new RuntimeException(" inputstream is null ");
		// Writes to a temporary name so an incomplete download never appears under the final .apk
		// name.
		FileOutputStream fos = new FileOutputStream(path + fileName + ".apk_bak");
		apkurl = path + fileName;
		byte[] buf = new byte[5120];
		downloadFileSize = 0;
		int step = 0;
		do {
			int numread = is.read(buf);
			if (numread == -1) {

				File file = new File(path + fileName + ".apk_bak");
				File dest = new File(path + fileName + ".apk");

				file.renameTo(dest);

				isDeleteDown = true;
				break;
			}

			fos.write(buf, 0, numread);
			downloadFileSize += numread;

			// 设置进度
			if (step % 45 == 0 && isDowning) {
				publishProgress(downloadFileSize);
			}
			step++;
		} while (isDowning);
		// Published after the loop so the update that sees isDeleteDown set always runs.
		publishProgress(downloadFileSize);

		if (is != null) {
			is.close();
		}
		if (fos != null) {
			fos.close();
		}
	}

	@Override
	protected Void doInBackground(Void... urlpath) {
		// An existing .apk skips the download entirely.
		if (!Tools.isExistApk(fileName)) {
			createFile();
		}else{
			return null;
		}
		try {
			// fileSize is still 0 at this point, so the update inserts a "0" record.
			publishProgress(0);
			downFile(urls, Constants.downpath);
		} catch (IOException e) {
			e.printStackTrace();
			// Only an IOException removes the task; other exceptions leave this method.
			appliction.apkDownTasks.remove(this);
		}
		return null;
	}

	private int position;
	private ProdectsCommendAdapter.ViewHolder holder;
	private GroupsAppliction appliction;

	/** 在背景线程中当处理显示在ui线程进度变化 */
	@Override
	protected void onProgressUpdate(Integer... values) {

		int result = 0;
		if (fileSize == 0) {
			DBUtil.insertProdectsCommend(activity, "0", fileName);
		} else {
			// 当前完成百分比
			result = (int) (values[0] * 100L / fileSize);

			// 下载完成后删除数据库中的下载记录
			if (!isDeleteDown) {

				// 刷新进度
				if (result != oldSize) {

					if (values[0] == 0) {
						DBUtil.insertProdectsCommend(activity, "0", fileName);
					} else {
						DBUtil.upDataProdects(activity, result + "", fileName);
					}
				}

			} else {
				appliction.apkDownTasks.remove(this);
				DBUtil.delectProdectByName(activity, fileName);
			}
		}

		// oldSize then takes the value just shown, so the next update compares against it.
		if (isDowning && result != oldSize) {
			holder.refresh(result);
		}
		oldSize = result;

		super.onProgressUpdate(values);
	}

	/**
	 * Starts at -1 so the first 0 percent counts as a change.
	 */
	private int oldSize = -1;

	private boolean isDeleteDown = false;

	private String apkurl;
}
