/*
 * Downloads one URL into a local file as an HttpTask that a TaskPool can run, and reports progress
 * as a percentage. Download passes itself to both HttpTask and the inner DataDown, so it is both
 * the percent listener and the task's handler. DataDown opens the file when the connection reports
 * its length, writes each received chunk, and closes the file once the byte count reaches that
 * length.
 */
package miriren.groups.util;

import android.content.Context;

import miriren.core.net.HttpDownload;
import miriren.core.task.EventTask;
import miriren.core.task.HttpTask;
import miriren.core.task.TaskPool;
import miriren.groups.interfaces.HDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Download extends ActivityHandler {
		private Context mContext;
		private HttpTask mTask;
		public Download(String url, String local, HDialog dialog) {
			super(dialog);
			mTask = new HttpTask(new DataDown(url, local, this), this);
		}

		/**
		 * txt is handed unchanged to HttpTask. This constructor and the next store context, which
		 * url() uses for the network checks; the first constructor leaves mContext null.
		 */
		public Download(String url, String local, HDialog dialog,byte[] txt, Context context) {
			super(dialog);
			mTask = new HttpTask(new DataDown(url, local, this),txt,this);
			this.mContext = context;
		}

		public Download(String mapUri, String local, HDialog placeDialog,
				Context context) {
			super(placeDialog);
			mTask = new HttpTask(new DataDown(mapUri, local, this), this);
			this.mContext = context;
		}

		public TaskPool.Task asTask() {
			return mTask;
		}

		private class DataDown extends HttpDownload {
			private String mUrl;
			private String mLocal;
			private FileOutputStream mFile;
			private EventTask.PercentListener mListener;
			private int mLength = 0;
			private int mCurrent = 0;

			DataDown(String url, String local, EventTask.PercentListener ls) {
				this.mUrl = url;
				this.mLocal = local;
				this.mListener = ls;
			}

			@Override
			protected boolean onConnected(int contentLength, String contentType) {
				// Accepts the connection only when mLocal is non-null, non-empty and can be
				// opened; any existing file at that path is overwritten.
				if (!"".equals(mLocal) && mLocal != null) {
					try {
						mFile = new FileOutputStream(mLocal);
						mLength = contentLength;
						return true;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				return false;
			}

			@Override
			protected void received(byte[] buf, int size) {
				try {
					mFile.write(buf, 0, size);
					mCurrent += size;
					if(mListener!=null){
						if (mLength > 0) {
							// The count is widened to long before multiplying so large files don't
							// overflow int: for example, 30,000,000 of 60,000,000 bytes gives
							// 3,000,000,000 before dividing down to 50. The percent is skipped
							// when the length is zero or negative, which also avoids dividing by
							// zero.
							mListener.onPercentChannged((int) ((long) mCurrent * 100 / mLength));
						}
					}
					if (mCurrent == mLength) {
						mFile.close();
					}
				} catch (IOException e) {
					// A write error closes and deletes the partial file.
					try {
						mFile.close();
					} catch (IOException closeError) {
						closeError.printStackTrace();
					}
					new File(mLocal).delete();
					// the failure stops the transfer and reaches the dialog's error()
					throw new RuntimeException(e);
				}
			}

			@Override
			protected String getRange() {
				return null;
			}

			@Override
			protected String url() {
				// Recomputed on each call: the cmwap flag is true only on a CMWAP connection
				// without wifi.
				this.cmwap(Hutils.isCMWAP(mContext) && !Hutils.isWifi(mContext));
				return mUrl;
			}
		}
	}
