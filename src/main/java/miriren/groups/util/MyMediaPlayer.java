/*
 * Plays one audio file at a time through a single MediaPlayer held in a static field, so every
 * instance shares it and a new play() or a new instance stops whatever was playing. play()
 * attaches one PlayerCompletionListener, which receives start, completion, error and progress
 * callbacks. The progress loop runs through the Handler: strartProcessUpdate() sets isPlaying and
 * posts message 0, and the handler reposts itself every 200 ms until stopProcess() clears the flag
 * and removes pending messages. Before a new file starts, the previous pending listener is told
 * onCompletion, so callers can reset their UI.
 */
package miriren.groups.util;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;

public class MyMediaPlayer {

	/**
	 * Static, so it outlives any single MyMediaPlayer and is replaced or released by whichever
	 * instance acts last.
	 */
	private static MediaPlayer mediaPlayer;
	PlayerCompletionListener completionListener;
	boolean isPlaying;
	/**
	 * Holds at most the listener of the current playback; removeHasListener() acts only when it
	 * has exactly one entry.
	 */
	ArrayList<PlayerCompletionListener> pCompletionListeners = new ArrayList<PlayerCompletionListener>();

	public MyMediaPlayer() {
		try {
			log = new HLog(this);
			// Releases a player still sounding from an earlier instance; a player that is not
			// playing is left in the static field until play() or stop() replaces it.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 用于记录被播录音的id
	String playId;

	public void play(final String path, final String id, final PlayerCompletionListener listener) {
		try {
			playId = id;
			// Gives the previous listener its onCompletion before the new one is added, and stops
			// the progress ticks it was receiving.
			removeHasListener();
			pCompletionListeners.add(listener);
			completionListener = listener;

			try {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.release();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs whether or not the stop above succeeded; a release on an already released
				// player is caught or harmless, and the field is always cleared before the new
				// player is built.
				if (mediaPlayer != null)
					mediaPlayer.release();
				mediaPlayer = null;
			}

			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(path);
			// Called before prepare(), which is synchronous here and blocks until the file is
			// ready.
			listener.onStart();
			mediaPlayer.prepare();
			mediaPlayer.start();
			strartProcessUpdate();
			// These listeners are registered after start(), so they apply from that point on.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					listener.onCompletion();
					pCompletionListeners.clear();
					if (mediaPlayer != null) {
						mediaPlayer.release();
						mediaPlayer = null;
					}
					// By now the list is empty and the field is null, so stop() only ends the
					// progress ticks.
					stop();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
					listener.onError();
					pCompletionListeners.clear();
					if (mediaPlayer != null)
						mediaPlayer.release();
					mediaPlayer = null;
					stop();
					// Returning false tells MediaPlayer the error was not handled.
					return false;
				}
			});
			mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				@Override
				public void onSeekComplete(MediaPlayer mp) {
					// Passes getCurrentPosition() in milliseconds, unlike the handler, which
					// passes seconds.
					listener.proccess(mp.getCurrentPosition());
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			log.e("play IllegalArgumentException Error:" + e.getMessage());
			listener.onError();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			log.e("play IllegalStateException Error:" + e.getMessage());
			listener.onError();
		} catch (IOException e) {
			e.printStackTrace();
			log.e("play IOException Error:" + e.getMessage());
			listener.onError();
		}

	}

	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that constructs
	 * this object, and handleMessage runs on that thread.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (completionListener != null && isPlaying) {
				// Stays 1 when the position cannot be read, for example after the static player
				// was set to null; a position of 1500 ms is reported as 1.5.
				float cp = 1;
				try {
					cp = (float) mediaPlayer.getCurrentPosition() / (float) 1000;
				} catch (Exception e) {

				}
				completionListener.proccess(cp);
				sendEmptyMessageDelayed(0, 200);
			}
		}
	};

	private void removeHasListener() {
		if (pCompletionListeners.size() == 1) {
			pCompletionListeners.get(0).onCompletion();
			pCompletionListeners.clear();

			stopProcess();
		}
	}

	/**
	 * Notifies the pending listener, stops the player if it is playing, and always clears the
	 * static reference and the progress loop.
	 */
	public void stop() {
		try {
			removeHasListener();

			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.e("stop Exception Error:" + e.getMessage());
		} finally {
			mediaPlayer = null;
			stopProcess();
		}
	}

	/**
	 * Same stop as stop(), but no listener is notified and progress ticks keep being posted.
	 */
	public void stop2() {
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.e("stop Exception Error:" + e.getMessage());
		} finally {
			mediaPlayer = null;
		}
	}

	/**
	 * Acts only when the caller has set deleteId to the id currently playing, so deleting a
	 * different recording leaves playback running; progress ticks are stopped either way.
	 */
	public void deleteStop() {
		try {
			if (Tools.stringEquals(playId, deleteId)) {
				removeHasListener();
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.release();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.e("stop Exception Error:" + e.getMessage());
		} finally {
			if (Tools.stringEquals(playId, deleteId))
				mediaPlayer = null;
			stopProcess();
		}
	}

	public String deleteId;

	/**
	 * Uses a throwaway player to read the length in milliseconds, returns 0 on any caught failure,
	 * and always releases that player.
	 */
	public int getAudioDuration(String recordFPath) {

		int rv = 0;
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(recordFPath);
			mp.prepare();
			rv = mp.getDuration();
		} catch (IllegalArgumentException e) {
			log.e("getAudioDuration IllegalArgumentException Error:" + e.getMessage());
		} catch (IllegalStateException e) {
			log.e("getAudioDuration IllegalStateException Error:" + e.getMessage());
		} catch (IOException e) {
			log.e("getAudioDuration IOException Error:" + e.getMessage());
		} finally {
			mp.release();
		}
		return rv;
	}

	public int getDuration(String recordFPath) {
		int duration = 1;
		try {
			// Rounds to whole seconds: 2500 ms gives 2.5 and then 3, and 400 ms gives 0. A caught
			// failure in getAudioDuration also gives 0; the default of 1 remains only when that
			// call throws something it does not catch.
			duration = Math.round(getAudioDuration(recordFPath) / (float) 1000);
		} catch (Exception e) {
		}
		return duration;
	}

	private HLog log;

	public interface PlayerCompletionListener {
		public void onStart();

		public void onCompletion();

		public void onError();

		// 当前进度 秒 float
		public void proccess(float current);
	}

	public void strartProcessUpdate() {
		isPlaying = true;
		handler.sendEmptyMessage(0);
	}

	public void stopProcess() {
		isPlaying = false;
		handler.removeMessages(0);
	}
}
