/*
 * Splits the file into threadNum equal blocks and starts one DownloadThread per block. Each thread
 * adds what it writes to the shared data map under its id. download polls the threads, copies the
 * map into the database and reports progress until every thread ends. The volatile exit flag stops
 * all threads at once, whether exit() set it or the first thread that failed. Each thread restarts
 * at its block start plus its saved length.
 */
package miriren.groups.util;

import android.content.Context;

import miriren.groups.db.AppDownService;
import miriren.groups.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads one file with several threads, each fetching its own block by HTTP Range, into
 * saveDir/<name>.tmp sized to the whole file; the name is the text after the url's last '='.
 * Each thread's length is kept in filedownlog by url, so a stopped download resumes where it
 * was. When done the rows are removed and the file is renamed to <name>.
 */
public class AppDownloader {
	private AppDownService service;
	private String url;
	private File saveDir;
	private String name;
	private File tmpFile;
	private int fileSize;
	private int block;
	private int threadNum;
	/** thread id (from 1) to bytes it has written */
	private Map<Integer, Integer> data = new ConcurrentHashMap<Integer, Integer>();
	private volatile boolean exit;
	private volatile Exception error;

	/** asks the server for the size; the request's failure is thrown */
	public AppDownloader(Context context, String url, File saveDir, int threadNum) throws IOException {
		this.service = new AppDownService(context);
		this.url = url;
		this.saveDir = saveDir;
		this.threadNum = threadNum;
		name = url.substring(url.lastIndexOf("=") + 1);
		tmpFile = new File(saveDir, name + ".tmp");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		fileSize = conn.getContentLength();
		conn.disconnect();
		if (fileSize <= 0) {
			throw new IOException("unknown file size: " + url);
		}
		// Ceiling division: 10 bytes on 3 threads gives blocks of 4, so the threads cover 0-3, 4-7
		// and 8-9.
		block = (fileSize + threadNum - 1) / threadNum;
		Map<Integer, Integer> saved = service.getData(url);
		// an earlier run's lengths count only if the temp file is still there
		if (saved.size() == threadNum && tmpFile.exists()) {
			data.putAll(saved);
		}
	}

	public int getFileSize() {
		return fileSize;
	}

	/** the bytes written by all threads */
	private int getDownloadSize() {
		int size = 0;
		for (int length : data.values()) {
			size += length;
		}
		return size;
	}

	/**
	 * Downloads until done, exit() or a thread's failure (which is thrown), reporting the bytes
	 * so far about once a second and onDownFinish once at the end. Returns the bytes written.
	 */
	public int download(DownloadProgressListener listener) throws Exception {
		saveDir.mkdirs();
		RandomAccessFile file = new RandomAccessFile(tmpFile, "rw");
		// Sizing the file up front lets each thread seek to its own block and write there in any
		// order.
		file.setLength(fileSize);
		file.close();
		// Without a usable saved map, every thread starts at 0.
		if (data.size() != threadNum) {
			for (int i = 1; i <= threadNum; i++) {
				data.put(i, 0);
			}
		}
		// The rows are rewritten from the map, so the database matches the lengths this run
		// resumes from.
		service.delete(url);
		service.save(url, data);
		Thread[] threads = new Thread[threadNum];
		for (int i = 0; i < threadNum; i++) {
			threads[i] = new DownloadThread(i + 1);
			threads[i].start();
		}
		boolean running = true;
		while (running) {
			// Liveness is checked before saving and reporting, so one more save and report follow
			// the end of the last thread and store the final lengths.
			Thread.sleep(900);
			running = false;
			for (Thread t : threads) {
				running |= t.isAlive();
			}
			for (Map.Entry<Integer, Integer> entry : data.entrySet()) {
				service.update(url, entry.getKey(), entry.getValue());
			}
			listener.onDownloadSize(getDownloadSize());
		}
		if (error != null) {
			throw error;
		}
		// Only a complete file is renamed; after exit() the rows and the temp file stay for a
		// resume.
		if (getDownloadSize() == fileSize) {
			service.delete(url);
			tmpFile.renameTo(new File(saveDir, name));
			listener.onDownFinish();
		}
		return getDownloadSize();
	}

	/** stops the threads; what they wrote stays saved for a later download */
	public void exit() {
		exit = true;
	}

	/** fetches block threadId from where it stopped */
	private class DownloadThread extends Thread {
		private int threadId;

		DownloadThread(int threadId) {
			this.threadId = threadId;
		}

		@Override
		public void run() {
			int start = block * (threadId - 1) + data.get(threadId);
			int end = Math.min(block * threadId, fileSize) - 1;
			// A block finished in an earlier run has start past end: with blocks of 4, thread 2
			// having saved 4 starts at 8 while its end is 7.
			if (start > end) {
				return;
			}
			HttpURLConnection conn = null;
			RandomAccessFile file = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				InputStream in = conn.getInputStream();
				file = new RandomAccessFile(tmpFile, "rw");
				file.seek(start);
				byte[] buffer = new byte[8192];
				int len;
				while (!exit && (len = in.read(buffer)) != -1) {
					file.write(buffer, 0, len);
					data.put(threadId, data.get(threadId) + len);
				}
				in.close();
				// A stream that ends before the block's last byte, without exit, counts as a
				// failure, so a short read is not taken for a finished block.
				if (!exit && block * (threadId - 1) + data.get(threadId) <= end) {
					throw new IOException("connection closed before the block's end: " + url);
				}
			} catch (Exception e) {
				error = e;
				// Setting exit makes the other threads stop at their next read, and download
				// rethrows the recorded exception.
				exit = true;
			} finally {
				try {
					Tools.closeStream(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
