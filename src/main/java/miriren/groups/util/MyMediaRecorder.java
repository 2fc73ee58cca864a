/*
 * Records microphone audio as AMR-NB into a fixed temporary file inside a given directory,
 * creating the directory first. The two-argument recorderStart also starts a background thread
 * that reports the recorder's peak amplitude every 300 ms while setLisFlag stays true.
 * recorderOver() clears that flag, which ends the poller, and then stops and releases the
 * recorder. delRecorder() does the same and also deletes the file.
 */
package miriren.groups.util;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class MyMediaRecorder {
	private MediaRecorder recorder;
	public static String TEMP_AAC_NAME = "tempAAC";

	public String recorderStart(String audioPath) {
		// Source, format and encoder are set before the output file and prepare(), the order
		// MediaRecorder requires.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		if (Tools.isEmpty(audioPath)) {
			audioPath = "/sdcard/DCIM/Camera/.audio";
		}
		GroupUtil.mkFile(audioPath);
		// The same file name is used on every call, so each recording overwrites the previous one
		// in that directory.
		String fName = audioPath + File.separator + TEMP_AAC_NAME + ".amr";
		recorder.setOutputFile(fName);

		try {
			recorder.prepare();
		} catch (IOException e) {
			log.e("recorder.prepare IOException:" + e.getMessage());
			recorder.reset();
			recorder.release();
			recorder = null;

			// The path is returned even when recording failed; the recorder is then null, and
			// later calls catch the resulting exception.
			return fName;
		}
		try {
			recorder.start();
		} catch (RuntimeException e) {
			recorder.reset();
			recorder.release();
			recorder = null;
		}

		return fName;
	}

	public void recorderOver() {
		try {
			setLisFlag = false;
			recorder.stop();
		} catch (Exception e) {
			log.e("recorderOver Error:" + e.getMessage());
		} finally {
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
		}
	}
	boolean setLisFlag = false;

	public String recorderStart(String audioPath, LisMaxAmp lisMaxAmp) {
		// The flag is set before recording starts so the polling loop does not exit on its first
		// check.
		setLisFlag(true);
		String recorderStart = recorderStart(audioPath);
		lisMaxAmplitude(lisMaxAmp);
		return recorderStart;
	}

	public void setLisFlag(boolean flag) {
		setLisFlag = flag;
	}

	private HLog log = new HLog(this);

	public void lisMaxAmplitude(final LisMaxAmp listener) {
		new Thread() {
			public void run() {
				while (setLisFlag) {
					int ampltide = 0;
					try {
						Thread.sleep(300);
						// Throws while the recorder is null, which is caught, so the listener
						// receives 0 for that tick.
						ampltide = recorder.getMaxAmplitude();
					} catch (Exception e) {
						log.e("lisMaxAmplitude Failure:" + e.getMessage());
					}
					listener.setMaxAmp(ampltide);
				}
			}
		}.start();
	}

	public void delRecorder(String fName) {
		recorderOver();
		try {
			File file = new File(fName);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			log.e("delRecorder Error:" + e.getMessage());
		}
	}

	/**
	 * 音量
	 */
	public interface LisMaxAmp {
		public void setMaxAmp(int ampltide);
	}
}
