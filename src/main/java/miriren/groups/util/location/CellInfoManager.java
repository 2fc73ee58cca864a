/*
 * Reads the phone's radio type and its serving and neighbouring cells from TelephonyManager, and
 * turns each cell into a JSON object with the fields the location request sends. The
 * TelephonyManager is fetched once in the constructor. radioType and cellTowers query it again on
 * every call, so their results reflect the moment of the call.
 */
package miriren.groups.util.location;

import android.content.Context;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 当前服务小区和邻区的基站信息
 */
public class CellInfoManager {

	private TelephonyManager telephonyManager;

	public CellInfoManager(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 网络类型：gsm 或 cdma
	 */
	public String radioType() {
		// Every phone type other than CDMA is reported as gsm, including PHONE_TYPE_NONE and
		// PHONE_TYPE_SIP.
		return telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA ? "cdma" : "gsm";
	}

	/**
	 * 基站列表，每个含 cell_id、location_area_code、mobile_country_code、mobile_network_code、signal_strength
	 */
	public JSONArray cellTowers() throws JSONException {
		JSONArray towers = new JSONArray();
		// When the platform gives no cell list, the caller gets an empty array, so the result is
		// never null.
		List<CellInfo> cells = telephonyManager.getAllCellInfo();
		if (cells == null) {
			return towers;
		}
		// 运营商编号：前3位国家码，其余为网络码
		String operator = telephonyManager.getNetworkOperator();
		// An operator string of three characters or fewer gives empty codes. For example, "46000"
		// splits into mcc "460" and mnc "00".
		String mcc = operator != null && operator.length() > 3 ? operator.substring(0, 3) : "";
		String mnc = operator != null && operator.length() > 3 ? operator.substring(3) : "";
		for (CellInfo cell : cells) {
			JSONObject tower = new JSONObject();
			// Starts as the operator's network code and only the CDMA branch replaces it, so all
			// non-CDMA towers from one call share the same mcc and mnc.
			String networkCode = mnc;
			if (cell instanceof CellInfoGsm) {
				CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
				tower.put("cell_id", id.getCid());
				tower.put("location_area_code", id.getLac());
			} else if (cell instanceof CellInfoWcdma) {
				CellIdentityWcdma id = ((CellInfoWcdma) cell).getCellIdentity();
				tower.put("cell_id", id.getCid());
				tower.put("location_area_code", id.getLac());
			} else if (cell instanceof CellInfoLte) {
				CellIdentityLte id = ((CellInfoLte) cell).getCellIdentity();
				// LTE cells have no CID or LAC, so the cell identity and tracking area code fill
				// those two fields instead.
				tower.put("cell_id", id.getCi());
				tower.put("location_area_code", id.getTac());
			} else if (cell instanceof CellInfoCdma) {
				// CDMA：基站号、网络号，系统号作网络码
				CellIdentityCdma id = ((CellInfoCdma) cell).getCellIdentity();
				tower.put("cell_id", id.getBasestationId());
				tower.put("location_area_code", id.getNetworkId());
				networkCode = String.valueOf(id.getSystemId());
			} else {
				// Cells of any other kind are left out of the list entirely rather than sent with
				// missing fields.
				continue;
			}
			tower.put("mobile_country_code", mcc);
			tower.put("mobile_network_code", networkCode);
			// The value is dBm, taken from the cell's own signal-strength object, so serving and
			// neighbouring cells are measured alike.
			tower.put("signal_strength", cell.getCellSignalStrength().getDbm());
			towers.put(tower);
		}
		return towers;
	}
}
