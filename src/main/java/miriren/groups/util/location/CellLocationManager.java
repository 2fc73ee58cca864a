/*
 * Asks a remote location service for a coarse position built from the current cells and the last
 * Wi-Fi scan, and reports the answer to a subclass. start() runs requestLocation on a new
 * background thread. That method collects JSON from CellInfoManager and WifiInfoManager, POSTs it,
 * and parses latitude and longitude from the reply. A non-null result is posted to the Handler.
 * There, if stop() has not been called in the meantime, the result is stored and onLocationChanged
 * is called. getLocation returns the last stored fix, or null until one arrives.
 */
package miriren.groups.util.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import miriren.groups.util.HLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 基站/wifi定位：把基站和wifi信息发给定位服务（Gears JSON协议），得到位置后调用一次onLocationChanged()。
 * 在创建它的线程上回调；失败时不回调。
 */
public abstract class CellLocationManager {

	private static final String LOCATION_URL = "http://www.google.com/loc/json";

	private CellInfoManager cellInfoManager;
	private WifiInfoManager wifiInfoManager;
	/**
	 * Handler() binds to the Looper of the constructing thread, so the object must be created on a
	 * thread that has one, and that thread is where onLocationChanged runs.
	 */
	private Handler handler = new Handler();
	/**
	 * Read on the handler thread when an answer arrives, so a stop() before then drops the result.
	 * It is not checked before the request is sent.
	 */
	private volatile boolean started;
	private Location location;
	private HLog log;

	public CellLocationManager(Context context, CellInfoManager cellInfoManager, WifiInfoManager wifiInfoManager) {
		this.cellInfoManager = cellInfoManager;
		this.wifiInfoManager = wifiInfoManager;
		log = new HLog(this);
	}

	public void start() {
		started = true;
		// Every call starts another thread and another request, so repeated calls can each deliver
		// a result in turn.
		new Thread() {
			public void run() {
				final Location result = requestLocation();
				// A null result means some step failed, and the thread then ends without any
				// callback.
				if (result != null) {
					handler.post(new Runnable() {
						public void run() {
							if (started) {
								location = result;
								onLocationChanged();
							}
						}
					});
				}
			}
		}.start();
	}

	public void stop() {
		started = false;
	}

	public Location getLocation() {
		return location;
	}

	public abstract void onLocationChanged();

	private Location requestLocation() {
		HttpURLConnection conn = null;
		try {
			JSONObject request = new JSONObject();
			request.put("version", "1.1.0");
			request.put("host", "maps.google.com");
			request.put("radio_type", cellInfoManager.radioType());
			request.put("cell_towers", cellInfoManager.cellTowers());
			request.put("wifi_towers", wifiInfoManager.wifiTowers());
			log.d("cell request: " + request);

			conn = (HttpURLConnection) new URL(LOCATION_URL).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			// The whole JSON body is written in one go as UTF-8 bytes, and closing the stream
			// completes the request body before the response is read.
			OutputStream out = conn.getOutputStream();
			out.write(request.toString().getBytes("UTF-8"));
			out.close();

			// HttpURLConnection throws here for an error status, and the catch below turns that
			// into a null result.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				body.write(buf, 0, len);
			}
			in.close();
			log.d("cell response: " + body.toString("UTF-8"));

			// {"location":{"latitude":..,"longitude":..}}
			JSONObject json = new JSONObject(body.toString("UTF-8")).getJSONObject("location");
			// Only latitude and longitude are set; accuracy and time stay unset on this fix.
			Location result = new Location("cell");
			result.setLatitude(json.getDouble("latitude"));
			result.setLongitude(json.getDouble("longitude"));
			return result;
		} catch (Exception e) {
			log.e("基站定位失败: " + e.getMessage());
			return null;
		} finally {
			// conn is still null if openConnection itself failed; otherwise the connection is
			// released on both success and failure.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
