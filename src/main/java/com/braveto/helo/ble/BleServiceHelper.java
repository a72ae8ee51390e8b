package com.braveto.helo.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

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
	private static final String TAG = BleServiceHelper.class.getSimpleName();
	/** The type code the server files the band's firmware under (as CheckForUpdates sends it). */
	private static final int FIRMWARE_CODE = 123456789;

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

	/**
	 * Asks the server, on a worker thread, for a firmware newer than the band's. A newer one goes
	 * to UpdataFirmware, which asks the user when context is a screen (nothing shows for the
	 * application). Returns 1 when the check started, -1 when no band is connected.
	 */
	public static int checkfirmwareUpdata(final Context context, final int currentFirmwareVersion) {
		if (!GlobalData.status_Connected) {
			return -1;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> result = HttpUrlRequest.getInstance().queryVersionUpdataAction(context,
						currentFirmwareVersion, FIRMWARE_CODE, 0, "getFirmwarepath.do");
				if (result == null || !StatusCodeBean.VERSION_NOT_LASTEST.equals(result.get("statusCode"))) {
					Log.i(TAG, "no newer firmware than " + currentFirmwareVersion);
					return;
				}
				final VerisonInfo version = (VerisonInfo) result.get("data");
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						UpdataFirmware updata = new UpdataFirmware(context);
						// the description carries the image's MD5
						if (version.getUpdateFlag() == 1) {
							updata.checkUpdateInfo(version.getFilepath(), version.getVersionName(),
									version.getVersionCode(), version.getDescription(), 1);
						} else {
							updata.checkUpdateInfo(version.getFilepath(), version.getVersionName(),
									version.getVersionCode(), version.getDescription());
						}
					}
				});
			}
		}).start();
		return 1;
	}
}
