package com.braveto.helo.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import com.braveto.helo.GlobalData;

/**
 * 蓝牙辅助: app-wide broadcasts and the request to switch Bluetooth on.
 */
public class BleServiceHelper {

	/** Sends a global broadcast; every listener registers through Context.registerReceiver. */
	public static void sendBroadcast(Context context, String action) {
		context.sendBroadcast(new Intent(action));
	}

	/** Same, with a boolean extra stored under the action string itself. */
	public static void sendBroadcast(Context context, String action, boolean state) {
		Intent intent = new Intent(action);
		intent.putExtra(action, state);
		context.sendBroadcast(intent);
	}

	/**
	 * True when Bluetooth is on. Otherwise asks the user once to switch it on (request code 1;
	 * MainActivity.onActivityResult answers with BLE_OPEN) and returns false.
	 */
	public static boolean openBle(Activity activity, boolean isEnabled, BluetoothAdapter adapter) {
		if (adapter == null) {
			return false;
		}
		if (isEnabled) {
			return true;
		}
		if (!GlobalData.isRequest) {
			GlobalData.isRequest = true;
			activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
		}
		return false;
	}
}
