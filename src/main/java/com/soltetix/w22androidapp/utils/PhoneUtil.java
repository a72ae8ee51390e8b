/*
 * Builds a device identifier by trying, in order, the telephony device ID, the Bluetooth adapter
 * address and the Wi-Fi MAC address, moving on only while the result is still null or empty.
 */
package com.soltetix.w22androidapp.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class PhoneUtil {
	public static String getDeviceID(Context context) {
		String id = "";
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Any exception from the telephony query is swallowed, leaving id empty so the fallbacks
		// run.
		try {
			id = tm.getDeviceId();
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(id)) {
			BluetoothAdapter m_BluetoothAdapter = null;
			m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// devices without Bluetooth have no default adapter
			if (m_BluetoothAdapter != null) {
				id = m_BluetoothAdapter.getAddress();
			}
		}
		if (TextUtils.isEmpty(id)) {
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			id = wm.getConnectionInfo().getMacAddress();
		}
		return id;
	}
}
