package com.braveto.helo.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.braveto.helo.GlobalData;
import com.braveto.helo.MyApplication;
import com.soltetix.w22androidapp.utils.PrefUtils;

import java.util.List;

/**
 * 手环连接 (singleton): finds the wristband, keeps the link to the bound one (pref Target) and
 * hands the screens' notification switches and writes to the GATT connection. Usable from any
 * thread and with a null Context once the application has created it.
 */
public class LinkBleDevice {
	private static final String TAG = LinkBleDevice.class.getSimpleName();
	/** 扫描时长 */
	public static final long SCAN_PERIOD = 10000;
	private static final String ACTION_UP_FIRMWARE_COMPLETE = "com.braveto.helo.utils.UpdataFirmwareUpdata.ACTION_UP_FIRMWARE_COMPLETE";

	private static LinkBleDevice instance;

	private Context mContext;
	private BluetoothLeService mService;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private BluetoothLeScanner mScanner;
	private boolean mReceiverRegistered;
	/** The band is flashing a new firmware: from the end of the transfer to its result. */
	private boolean mFlashing;

	private LinkBleDevice(Context context) {
		mContext = context;
		mService = new BluetoothLeService(context, mListener);
	}

	public static synchronized LinkBleDevice getInstance(Context context) {
		Context app = context == null ? null : context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		if (instance == null || (app != null && app != instance.mContext)) {
			if (instance != null) {
				instance.mService.close();
			}
			instance = new LinkBleDevice(app);
		}
		return instance;
	}

	public boolean setNotifCharacteristic(String serviceUuid, String charUuid, boolean enable) {
		return mService.setNotification(serviceUuid, charUuid, enable);
	}

	/** Queues a write that the band acknowledges; false when not connected. */
	public boolean setDataWriteRXCharacteristic(String serviceUuid, String charUuid, byte[] value) {
		return mService.write(serviceUuid, charUuid, value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
	}

	/** Queues a write without acknowledgement (firmware image chunks). */
	public boolean setDataWriteUDCharacteristic(String serviceUuid, String charUuid, byte[] value) {
		return mService.write(serviceUuid, charUuid, value, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
	}

	boolean isConnected() {
		return mService.isReady();
	}

	Context getContext() {
		return mContext;
	}

	BluetoothDevice getDevice() {
		return mService.getDevice();
	}

	/** Stops looking for the band and leaves a lost link lost. */
	public void unBindBleService(Context context) {
		GlobalData.isReconnect = false;
		scanLeDevice(false);
	}

	/** Drops the connection to the band. */
	public boolean stopBleService(Context context) {
		scanLeDevice(false);
		mService.close();
		GlobalData.status_Connected = false;
		GlobalData.status_Connecting = false;
		GlobalData.POWER_BATTERY = 0;
		return true;
	}

	/**
	 * Starts or stops the search. With a stored Target only that band is taken, otherwise the
	 * first band that advertises the measuring service. A search that finds nothing ends after
	 * SCAN_PERIOD with CLOSE_SEARCH_DIALOG; for a bound band it starts again after as long.
	 */
	public synchronized void scanLeDevice(boolean enable) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (!enable) {
			mHandler.removeCallbacks(mScanTimeout);
			mHandler.removeCallbacks(mRescan);
			if (mScanner != null) {
				try {
					mScanner.stopScan(mScanCallback);
				} catch (IllegalStateException e) {
					// Bluetooth already off
				}
				mScanner = null;
			}
			GlobalData.status_Scanning = false;
			return;
		}
		if (adapter == null || !adapter.isEnabled() || mScanner != null || mService.isReady()
				|| GlobalData.status_Connecting) {
			return;
		}
		mScanner = adapter.getBluetoothLeScanner();
		if (mScanner == null) {
			return;
		}
		GlobalData.isReconnect = true;
		GlobalData.status_Scanning = true;
		BleServiceHelper.sendBroadcast(mContext, "com.braveto.helo.ACTION_GATT_SEARCH");
		mHandler.postDelayed(mScanTimeout, SCAN_PERIOD);
		Log.i(TAG, "scan, Target = " + PrefUtils.getString(mContext, "Target", ""));
		mScanner.startScan(mScanCallback);
	}

	private final Runnable mScanTimeout = new Runnable() {
		@Override
		public void run() {
			scanLeDevice(false);
			BleServiceHelper.sendBroadcast(mContext, "com.braveto.helo.CLOSE_SEARCH_DIALOG");
			searchAgainLater();
		}
	};

	private final Runnable mRescan = new Runnable() {
		@Override
		public void run() {
			scanLeDevice(true);
		}
	};

	/** While the bound band is not linked the search goes on, after a pause, and the screens show it. */
	private void searchAgainLater() {
		if (GlobalData.isReconnect && !"".equals(PrefUtils.getString(mContext, "Target", ""))) {
			BleServiceHelper.sendBroadcast(mContext, "com.braveto.helo.ACTION_GATT_SEARCH");
			mHandler.removeCallbacks(mRescan);
			mHandler.postDelayed(mRescan, SCAN_PERIOD);
		}
	}

	private final ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			final BluetoothDevice device = result.getDevice();
			String target = PrefUtils.getString(mContext, "Target", "");
			if (target.equals("") ? !advertisesBand(result) : !target.equalsIgnoreCase(device.getAddress())) {
				return;
			}
			if (!MyApplication.mList_Devices.contains(device)) {
				MyApplication.mList_Devices.add(device);
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					connect(device);
				}
			});
		}
	};

	private static boolean advertisesBand(ScanResult result) {
		List<ParcelUuid> uuids = result.getScanRecord() == null ? null : result.getScanRecord().getServiceUuids();
		return uuids != null && uuids.contains(ParcelUuid.fromString(BluetoothLeService.SERVICE_MEASURE));
	}

	private synchronized void connect(BluetoothDevice device) {
		if (mScanner == null) {
			return; // already taken or stopped
		}
		scanLeDevice(false);
		Log.i(TAG, "connect " + device.getAddress());
		GlobalData.status_Connecting = true;
		BleServiceHelper.sendBroadcast(mContext, "com.braveto.helo.ACTION_GATT_CONNING");
		mService.connect(device);
	}

	private final BluetoothLeService.Listener mListener = new BluetoothLeService.Listener() {
		@Override
		public void onReady(BluetoothDevice device) {
			GlobalData.GET_BLE_NAME = device.getName() == null ? "" : device.getName();
			GlobalData.status_Connecting = false;
			GlobalData.status_Connected = true;
			BleServiceHelper.sendBroadcast(mContext, "com.braveto.helo.DEVICE_CONN");
			BleServiceHelper.sendBroadcast(mContext, "com.braveto.helo.ACTION_GATTS_CONN_SUCCES");
		}

		@Override
		public void onUpdateResult(boolean success) {
			// The band restarts with the new firmware and asks to be bound again; while
			// isOnFirmwareUpdating stays true that bind is accepted without asking.
			mFlashing = false;
			GlobalData.isOnFirmwareUpdating = success;
			BleServiceHelper.sendBroadcast(mContext, success ? "com.braveto.helo.FIRMWARE_UPDATE_SUCESS"
					: "com.braveto.helo.FIRMWARE_UPDATE_FAILED");
			BleServiceHelper.sendBroadcast(mContext, "com.braveto.helo.CLOSE_UPFIRMWARE_DIALOG");
		}

		@Override
		public void onLost(BluetoothDevice device, boolean wasReady) {
			GlobalData.status_Connected = false;
			GlobalData.status_Connecting = false;
			GlobalData.POWER_BATTERY = 0;
			if (!wasReady) {
				// the band did not answer: as if not found
				BleServiceHelper.sendBroadcast(mContext, "com.braveto.helo.CLOSE_SEARCH_DIALOG");
				searchAgainLater();
				return;
			}
			BleServiceHelper.sendBroadcast(mContext, "com.braveto.helo.DEVICE_DISCONN");
			if (mFlashing) {
				mFlashing = false;
				GlobalData.isOnFirmwareUpdating = false;
				BleServiceHelper.sendBroadcast(mContext, "com.braveto.helo.CLOSE_FIRMWARE_UPING_DIALOG");
			}
			// 断开后自动重连到绑定的手环
			if (GlobalData.isReconnect && !"".equals(PrefUtils.getString(mContext, "Target", ""))) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						scanLeDevice(true);
					}
				});
			}
		}
	};

	/**
	 * Listens for what the screens ask of the link (search again, Bluetooth switched on, the
	 * battery) and for Bluetooth being switched off. Registering twice does nothing.
	 */
	public synchronized void registerReceiver(Context context) {
		if (mReceiverRegistered) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.braveto.helo.BLE_OPEN");
		filter.addAction("com.braveto.helo.BLE_RESEARCH");
		filter.addAction("com.braveto.helo.BLE_ON_RESTART");
		filter.addAction("com.braveto.helo.BLE_HEART_PACKAGE");
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(ACTION_UP_FIRMWARE_COMPLETE);
		mContext.registerReceiver(mReceiver, filter);
		mReceiverRegistered = true;
	}

	public synchronized void unregisterReceiver(Context context) {
		if (mReceiverRegistered) {
			mContext.unregisterReceiver(mReceiver);
			mReceiverRegistered = false;
		}
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_UP_FIRMWARE_COMPLETE.equals(action)) {
				// The image is on the band; it now flashes it and reports its progress.
				mFlashing = true;
				GlobalData.isOnFirmwareUpdating = true;
				BleServiceHelper.sendBroadcast(mContext, "com.braveto.helo.FIRMWARE_UPING_DIALOG");
			} else if ("com.braveto.helo.BLE_HEART_PACKAGE".equals(action)) {
				WriteToDevice.sendHeartPackage(mContext);
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
				if (state == BluetoothAdapter.STATE_OFF) {
					scanLeDevice(false);
					mService.close();
					GlobalData.status_Connected = false;
					GlobalData.status_Connecting = false;
					GlobalData.POWER_BATTERY = 0;
					BleServiceHelper.sendBroadcast(mContext, "com.braveto.helo.ACTION_GATT_CLOSED");
				} else if (state == BluetoothAdapter.STATE_ON && !"".equals(PrefUtils.getString(mContext, "Target", ""))) {
					scanLeDevice(true);
				}
			} else if (!mService.isReady()) {
				// BLE_OPEN, BLE_RESEARCH, BLE_ON_RESTART: search again
				scanLeDevice(true);
			}
		}
	};
}
