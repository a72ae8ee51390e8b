/*
 * Builds a Locate from what the radios report: the network operator's country and network codes,
 * the carrier name, each GSM, WCDMA or LTE cell, and each Wi-Fi scan result. getLocate reads
 * telephony first and Wi-Fi second, each in its own try block, so a failure in one still leaves
 * the other's entries. tower maps one CellInfo to a CellTower. The only state is the application
 * context, and each call fills a new Locate.
 */
package com.soltetix.getLocation;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;

/**
 * Collects the cell towers and Wi-Fi access points the phone sees, for positioning without GPS.
 * Runs on any thread (no Looper needed); getLocate is null when nothing can be collected.
 */
public class GetLocationInfo {

	private static final String TAG = GetLocationInfo.class.getSimpleName();
	private final Context context;

	public GetLocationInfo(Context context) {
		// Only the application context is kept, so this object holds no reference to the calling
		// Activity.
		this.context = context.getApplicationContext();
	}

	public Locate getLocate() {
		Locate locate = new Locate();
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				String operator = tm.getNetworkOperator();
				// The operator string is the 3-digit country code followed by the network code:
				// "22201" gives 222 and 1. Strings of 3 characters or fewer leave both codes at 0.
				if (operator != null && operator.length() > 3) {
					locate.homeMobileCountryCode = Integer.parseInt(operator.substring(0, 3));
					// A non-numeric operator string throws NumberFormatException, which the catch
					// below takes, so the carrier and cells are then not read.
					locate.homeMobileNetworkCode = Integer.parseInt(operator.substring(3));
				}
				locate.carrier = tm.getNetworkOperatorName();
				List<CellInfo> cells = tm.getAllCellInfo();
				for (int i = 0; cells != null && i < cells.size(); i++) {
					Locate.CellTower tower = tower(cells.get(i));
					if (tower != null) {
						locate.cellTowers.add(tower);
					}
				}
			}
		} catch (RuntimeException e) {
			// A RuntimeException, such as a SecurityException when permission is refused, skips
			// only the cell part; the Wi-Fi part still runs.
			Log.w(TAG, "no cell data", e);
		}
		try {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			List<ScanResult> scans = wm == null ? null : wm.getScanResults();
			for (int i = 0; scans != null && i < scans.size(); i++) {
				Locate.WifiAccessPoint ap = new Locate.WifiAccessPoint();
				ap.macAddress = scans.get(i).BSSID;
				ap.signalStrength = scans.get(i).level;
				locate.wifiAccessPoints.add(ap);
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "no Wi-Fi data", e);
		}
		// The result is null when no tower and no access point was found, even if the home codes
		// were set.
		if (locate.cellTowers.isEmpty() && locate.wifiAccessPoints.isEmpty()) {
			return null;
		}
		return locate;
	}

	private static Locate.CellTower tower(CellInfo info) {
		Locate.CellTower t = new Locate.CellTower();
		if (info instanceof CellInfoGsm) {
			CellInfoGsm gsm = (CellInfoGsm) info;
			t.cellId = gsm.getCellIdentity().getCid();
			t.locationAreaCode = gsm.getCellIdentity().getLac();
			t.mobileCountryCode = gsm.getCellIdentity().getMcc();
			t.mobileNetworkCode = gsm.getCellIdentity().getMnc();
			t.signalStrength = gsm.getCellSignalStrength().getDbm();
		} else if (info instanceof CellInfoWcdma) {
			CellInfoWcdma wcdma = (CellInfoWcdma) info;
			t.cellId = wcdma.getCellIdentity().getCid();
			t.locationAreaCode = wcdma.getCellIdentity().getLac();
			t.mobileCountryCode = wcdma.getCellIdentity().getMcc();
			t.mobileNetworkCode = wcdma.getCellIdentity().getMnc();
			t.signalStrength = wcdma.getCellSignalStrength().getDbm();
		} else if (info instanceof CellInfoLte) {
			CellInfoLte lte = (CellInfoLte) info;
			// For LTE, the cell identity and tracking area code fill the same fields GSM and WCDMA
			// use for cell id and location area code.
			t.cellId = lte.getCellIdentity().getCi();
			t.locationAreaCode = lte.getCellIdentity().getTac();
			t.mobileCountryCode = lte.getCellIdentity().getMcc();
			t.mobileNetworkCode = lte.getCellIdentity().getMnc();
			t.signalStrength = lte.getCellSignalStrength().getDbm();
		} else {
			// Other cell kinds, such as CDMA, give null, and getLocate skips them.
			return null;
		}
		return t;
	}
}
