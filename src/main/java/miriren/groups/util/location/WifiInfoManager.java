/*
 * Lists the access points from the last Wi-Fi scan as JSON objects with their MAC address and
 * signal level, for the location request. It only reads the cached scan results and never starts a
 * scan, so the list is as old as the last scan.
 */
package miriren.groups.util.location;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 附近的无线接入点
 */
public class WifiInfoManager {

	private WifiManager wifiManager;

	public WifiInfoManager(Context context) {
		// Fetched through the application context, so the manager does not hold on to the context
		// passed in.
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 最近一次扫描到的接入点，每个含 mac_address、signal_strength
	 */
	public JSONArray wifiTowers() throws JSONException {
		JSONArray towers = new JSONArray();
		List<ScanResult> results = wifiManager.getScanResults();
		if (results == null) {
			return towers;
		}
		for (ScanResult result : results) {
			JSONObject tower = new JSONObject();
			tower.put("mac_address", result.BSSID);
			// ScanResult.level is in dBm, the same unit as the cell signal strengths sent
			// alongside it.
			tower.put("signal_strength", result.level);
			towers.put(tower);
		}
		return towers;
	}
}
