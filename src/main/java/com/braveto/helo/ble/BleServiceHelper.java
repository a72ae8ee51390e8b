package com.braveto.helo.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.braveto.helo.GlobalData;
import com.soltetix.w22androidapp.constant.StatusCodeBean;
import com.soltetix.w22androidapp.constant.VerisonInfo;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.UpdataFirmware;

import java.util.Map;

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

	/** Type code under which the update server files the band's firmware (as CheckForUpdates sends it). */
	private static final int FIRMWARE_CODE = 123456789;

	/**
	 * Asks the update server, on a worker thread, for a firmware newer than currentVersion; a newer
	 * one is handed to UpdataFirmware on the main thread, which offers it on a screen (not on the
	 * application context). Returns 1: the check is under way.
	 */
	public static int checkfirmwareUpdata(final Context context, final int currentVersion) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int typecode = GlobalData.GET_BLE_NAME.equalsIgnoreCase("HeloLX") ? 100 : 0;
				Map<String, Object> result = HttpUrlRequest.getInstance().queryVersionUpdataAction(context,
						currentVersion, FIRMWARE_CODE, typecode, "getFirmwarepath.do");
				if (result == null || !StatusCodeBean.VERSION_NOT_LASTEST.equals(result.get("statusCode"))) {
					return;
				}
				final VerisonInfo v = (VerisonInfo) result.get("data");
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						UpdataFirmware update = new UpdataFirmware(context);
						if (v.getUpdateFlag() == 1) {
							update.checkUpdateInfo(v.getFilepath(), v.getVersionName(), v.getVersionCode(), v.getDescription(), 1);
						} else {
							update.checkUpdateInfo(v.getFilepath(), v.getVersionName(), v.getVersionCode(), v.getDescription());
						}
					}
				});
			}
		}).start();
		return 1;
	}
}
