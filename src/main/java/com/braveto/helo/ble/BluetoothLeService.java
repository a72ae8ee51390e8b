/*
 * Holds one GATT link to the wristband and turns its notifications into broadcasts. connect drops
 * any earlier link and opens a new one; once connected it discovers services, becomes ready only
 * if the measuring service is present, tells the Listener, and then switches on notifications for
 * the event and command characteristics. Descriptor and characteristic writes wait in a FIFO queue
 * and run one at a time, each started when the previous one reports back or is refused. Incoming
 * data goes through onData: ECG and pulse-wave values are forwarded as hex, and other values must
 * pass checkFrame before onMeasure or onEvent handles them by group. The static helpers build and
 * parse the frame layout described below, and the connection state is guarded by the instance's
 * monitor.
 */
package com.braveto.helo.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.braveto.helo.GlobalData;
import com.soltetix.w22androidapp.constant.authorizeRun;
import com.soltetix.w22androidapp.helper.ContentMainHelper;
import com.soltetix.w22androidapp.utils.PrefUtils;

import java.util.LinkedList;
import java.util.UUID;

/**
 * 手环的 GATT 连接: 连接, 发现服务, 打开通知, 排队写入, 解析手环发来的数据并广播结果.
 * Every broadcast carries its value as a String extra under the action itself.
 */
public class BluetoothLeService {
	private static final String TAG = BluetoothLeService.class.getSimpleName();

	public static final String PREFIX = "com.braveto.helo.ble.BluetoothLeService.";
	public static final String ACTION_MAIN_DATA_HR = PREFIX + "ACTION_MAIN_DATA_HR";
	public static final String ACTION_MAIN_DATA_BREATH = PREFIX + "ACTION_MAIN_DATA_BREATH";
	public static final String ACTION_MAIN_DATA_BP = PREFIX + "ACTION_MAIN_DATA_BP";
	public static final String ACTION_MAIN_DATA_PW = PREFIX + "ACTION_MAIN_DATA_PW";
	public static final String ACTION_MAIN_DATA_ECG = PREFIX + "ACTION_MAIN_DATA_ECG";
	public static final String ACTION_MAIN_DATA_ECGALLDATA = PREFIX + "ACTION_MAIN_DATA_ECGALLDATA";
	public static final String ACTION_MAIN_DATA_MOOD = PREFIX + "ACTION_MAIN_DATA_MOOD";
	public static final String ACTION_MAIN_DATA_FATIGUE = PREFIX + "ACTION_MAIN_DATA_FATIGUE";
	public static final String ACTION_GATT_BLOOD_PRESSURE_NOISE = PREFIX + "ACTION_GATT_BLOOD_PRESSURE_NOISE";
	public static final String ACTION_GATT_LOAD_DATA = PREFIX + "ACTION_GATT_LOAD_DATA";
	public static final String ACTION_GATT_LOAD_DATA_SLEEP = PREFIX + "ACTION_GATT_LOAD_DATA_SLEEP";
	public static final String BUTTERY_POWER = PREFIX + "BUTTERY_POWER";
	/**
	 * Unlike the other actions this one does not start with PREFIX, so receivers must match this
	 * exact string.
	 */
	public static final String ACTION_DEVICE_FIRMVERSION = "com.braveto.helo.service.BluetoothLeService.ACTION_DEVICE_FIRMVERSION";

	// 手环的服务与特征值
	public static final String SERVICE_MEASURE = "0aabcdef-1111-2222-0000-facebeadaaaa";
	/** What the band sends of itself: bind request, battery, version, SOS key, records. */
	public static final String CHAR_EVENT = "facebead-ffff-eeee-0001-facebeadaaaa";
	/** Commands, and the measurements' results. */
	public static final String CHAR_COMMAND = "facebead-ffff-eeee-0002-facebeadaaaa";
	public static final String CHAR_MF = "facebead-ffff-eeee-0003-facebeadaaaa";
	public static final String CHAR_ECG = "facebead-ffff-eeee-0004-facebeadaaaa";
	public static final String CHAR_PW = "facebead-ffff-eeee-0005-facebeadaaaa";
	/**
	 * The standard Client Characteristic Configuration descriptor, which turns notifications on or
	 * off at the band.
	 */
	public static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	// Frame groups and commands. A frame is 12 34, group, command, [length, payload], a 4-byte
	// little-endian sum of the bytes from the group through the payload, then 43 21. A frame
	// without payload has no length byte (12 34 0A 0C 16 00 00 00 43 21 starts a BP measurement).
	public static final int GROUP_MEASURE = 0x0A;
	public static final int GROUP_SETTING = 0x0B;
	public static final int GROUP_EVENT = 0x0C;

	public static final int CMD_HR = 0x08;
	public static final int CMD_BREATH = 0x09;
	public static final int CMD_ECG = 0x0A;
	public static final int CMD_MF = 0x0B;
	public static final int CMD_BP = 0x0C;
	public static final int CMD_PW = 0x0D;
	public static final int CMD_RECORD = 0x0E;
	public static final int CMD_STOP = 0x0F;
	public static final int CMD_BP_NOISE = 0x10;
	public static final int CMD_SLEEP_RECORD = 0x11;

	/**
	 * These setting commands reuse values of the measure commands (0x10, 0x11); only the group
	 * byte of the frame tells them apart.
	 */
	public static final int CMD_BIND_ACK = 0x10;
	public static final int CMD_UNBIND = 0x11;
	public static final int CMD_POWER_OFF = 0x12;
	public static final int CMD_NEW_TIME = 0x13;
	public static final int CMD_REVISE_AUTO_TIME = 0x14;
	public static final int CMD_STANDARD_BP = 0x19;
	public static final int CMD_LED = 0x1A;
	public static final int CMD_TOKEN_START = 0x1B;
	public static final int CMD_TOKEN_CONTENT = 0x1C;
	public static final int CMD_HEART_PACKAGE = 0x1D;

	/**
	 * Event codes arrive in GROUP_EVENT frames, and onEvent switches on them.
	 */
	public static final int EVENT_BIND_REQUEST = 0x01;
	public static final int EVENT_BATTERY = 0x02;
	public static final int EVENT_FIRMWARE_VERSION = 0x03;
	public static final int EVENT_SOS = 0x04;
	public static final int EVENT_AUTHORIZE = 0x05;
	public static final int EVENT_ACK = 0x06;
	public static final int EVENT_UPDATE_PROGRESS = 0x07;
	public static final int EVENT_UPDATE_RESULT = 0x08;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Pending GATT operations in order. mBusy is true while one is outstanding. mReady is true
	 * from a successful discovery until disconnect or close. All of these are read and written
	 * under this object's lock.
	 */
	private final LinkedList<Runnable> mOps = new LinkedList<Runnable>();
	private boolean mBusy;
	private BluetoothGatt mGatt;
	private BluetoothDevice mDevice;
	private boolean mReady;
	private Listener mListener;

	/** What the link learns from the connection. */
	interface Listener {
		void onReady(BluetoothDevice device);

		/** The link ended; wasReady is false when the band never answered the connection. */
		void onLost(BluetoothDevice device, boolean wasReady);

		void onUpdateResult(boolean success);
	}

	/**
	 * The listener is always called after the lock is released, so it can call back into this
	 * object.
	 */
	BluetoothLeService(Context context, Listener listener) {
		mContext = context;
		mListener = listener;
	}

	public synchronized boolean connect(BluetoothDevice device) {
		// Closing first means callbacks for the earlier GATT fail the gatt != mGatt test and are
		// ignored.
		close();
		mDevice = device;
		mGatt = device.connectGatt(mContext, false, mGattCallback);
		// mDevice is set even when connectGatt returns null and this returns false.
		return mGatt != null;
	}

	/** Disconnects and releases the GATT without reporting a lost link. */
	public synchronized void close() {
		BluetoothGatt gatt = mGatt;
		// mGatt is cleared before disconnecting, so the disconnect callback for this GATT is
		// dropped and no onLost follows.
		mGatt = null;
		mReady = false;
		mBusy = false;
		mOps.clear();
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
		}
	}

	public synchronized boolean isReady() {
		return mReady;
	}

	public synchronized BluetoothDevice getDevice() {
		return mDevice;
	}

	private synchronized BluetoothGattCharacteristic find(String serviceUuid, String charUuid) {
		// Before discovery has finished, or after close, this gives null, so setNotification and
		// write return false at once.
		if (mGatt == null || !mReady) {
			return null;
		}
		BluetoothGattService service = mGatt.getService(UUID.fromString(serviceUuid));
		return service == null ? null : service.getCharacteristic(UUID.fromString(charUuid));
	}

	public synchronized boolean setNotification(String serviceUuid, String charUuid, final boolean enable) {
		final BluetoothGattCharacteristic c = find(serviceUuid, charUuid);
		if (c == null || !mGatt.setCharacteristicNotification(c, enable)) {
			return false;
		}
		final BluetoothGattDescriptor d = c.getDescriptor(CCC_DESCRIPTOR);
		// Without the descriptor only the local switch is set and nothing is queued.
		if (d == null) {
			return true;
		}
		final BluetoothGatt gatt = mGatt;
		return enqueue(new Runnable() {
			@Override
			public void run() {
				d.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
						: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				// A refused write brings no callback, so the queue is advanced here; otherwise
				// mBusy would stay true and every later operation would wait for good.
				if (!gatt.writeDescriptor(d)) {
					opDone();
				}
			}
		});
	}

	/**
	 * Returns true once the write is queued, not when the band has received it.
	 */
	public synchronized boolean write(String serviceUuid, String charUuid, final byte[] value, final int writeType) {
		final BluetoothGattCharacteristic c = find(serviceUuid, charUuid);
		if (c == null || value == null) {
			return false;
		}
		final BluetoothGatt gatt = mGatt;
		return enqueue(new Runnable() {
			@Override
			public void run() {
				c.setWriteType(writeType);
				c.setValue(value);
				if (!gatt.writeCharacteristic(c)) {
					Log.w(TAG, "write refused " + toHex(value));
					opDone();
				}
			}
		});
	}

	// GATT allows one operation at a time: the next one starts when the last one reports back.
	private synchronized boolean enqueue(Runnable op) {
		mOps.add(op);
		next();
		// Queuing never fails; the op simply waits until the operations before it report back.
		return true;
	}

	private synchronized void next() {
		// Once the link is gone, queued operations no longer start.
		if (!mBusy && !mOps.isEmpty() && mGatt != null) {
			mBusy = true;
			// The op runs while the lock is held. If its write is refused, opDone re-enters the
			// lock and the next op runs in the same call.
			mOps.removeFirst().run();
		}
	}

	/**
	 * Called on every write callback whatever its status, so a failed write still lets the next op
	 * start.
	 */
	private synchronized void opDone() {
		mBusy = false;
		next();
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			BluetoothDevice lost = null;
			boolean wasReady = false;
			synchronized (BluetoothLeService.this) {
				// Callbacks from a GATT that has since been closed or replaced are ignored.
				if (gatt != mGatt) {
					return;
				}
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					Log.i(TAG, "connected, discovering services");
					// Connecting alone does not make the link ready, so writes tried before
					// discovery is done are refused.
					gatt.discoverServices();
					return;
				}
				if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					Log.i(TAG, "disconnected, status " + status);
					// wasReady tells a working link from one that never finished discovery. For
					// example, a disconnect between connect and onServicesDiscovered reports
					// false.
					wasReady = mReady;
					mGatt = null;
					mReady = false;
					mBusy = false;
					mOps.clear();
					gatt.close();
					// lost stays null for other states, such as connecting, and then nothing is
					// reported.
					lost = mDevice;
				}
			}
			if (lost != null) {
				mListener.onLost(lost, wasReady);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			synchronized (BluetoothLeService.this) {
				if (gatt != mGatt) {
					return;
				}
				if (status != BluetoothGatt.GATT_SUCCESS
						|| gatt.getService(UUID.fromString(SERVICE_MEASURE)) == null) {
					Log.w(TAG, "no wristband service, status " + status);
					// The disconnect callback that follows reaches onLost with wasReady false.
					gatt.disconnect();
					return;
				}
				mReady = true;
			}
			// The listener learns of the link first; the two descriptor writes are then queued,
			// the event channel before the command channel.
			mListener.onReady(gatt.getDevice());
			// The band reports on the event channel and answers measurements on the command one.
			// The screens switch the command channel off after a measurement, never the events.
			setNotification(SERVICE_MEASURE, CHAR_EVENT, true);
			setNotification(SERVICE_MEASURE, CHAR_COMMAND, true);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (gatt == mGatt) {
				opDone();
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (gatt == mGatt) {
				opDone();
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (gatt == mGatt) {
				// Only notifications from the current GATT are parsed.
				onData(characteristic.getUuid().toString(), characteristic.getValue());
			}
		}
	};

	/** Turns what the band sent into the broadcast its receivers parse. */
	void onData(String charUuid, byte[] value) {
		if (value == null) {
			return;
		}
		if (CHAR_ECG.equals(charUuid)) {
			// 原始 ECG 数据: five little-endian 32-bit samples a notification
			broadcast(ACTION_MAIN_DATA_ECGALLDATA, toHex(value));
			return;
		}
		if (CHAR_PW.equals(charUuid)) {
			broadcast(ACTION_MAIN_DATA_PW, toHex(value));
			return;
		}
		// Values from the remaining characteristics must be well-formed frames; anything else is
		// logged and dropped.
		if (!checkFrame(value)) {
			Log.w(TAG, "bad frame " + toHex(value));
			return;
		}
		// Group and command sit at fixed offsets 2 and 3, after the 12 34 header.
		int group = value[2] & 0xFF;
		int cmd = value[3] & 0xFF;
		byte[] p = payload(value);
		if (group == GROUP_MEASURE) {
			onMeasure(cmd, p, value);
		} else if (group == GROUP_EVENT) {
			onEvent(cmd, p);
		} else {
			Log.i(TAG, "frame not handled " + toHex(value));
		}
	}

	private void onMeasure(int cmd, byte[] p, byte[] frame) {
		switch (cmd) {
		case CMD_HR:
			broadcast(ACTION_MAIN_DATA_HR, String.valueOf(p[0] & 0xFF));
			break;
		case CMD_BREATH:
			broadcast(ACTION_MAIN_DATA_BREATH, String.valueOf(p[0] & 0xFF));
			break;
		case CMD_BP:
			// systolic and diastolic as two hex bytes: "78 50"
			broadcast(ACTION_MAIN_DATA_BP, toHex(p));
			break;
		case CMD_ECG:
			broadcast(ACTION_MAIN_DATA_ECG, toHex(new byte[] { p[0] }));
			break;
		case CMD_MF:
			broadcast(ACTION_MAIN_DATA_MOOD, toHex(new byte[] { p[0] }));
			broadcast(ACTION_MAIN_DATA_FATIGUE, toHex(new byte[] { p[1] }));
			break;
		case CMD_BP_NOISE:
			// Record frames are broadcast whole, header and checksum included, for the receivers
			// to parse.
			broadcast(ACTION_GATT_BLOOD_PRESSURE_NOISE, toHex(frame));
			break;
		case CMD_RECORD:
			broadcast(ACTION_GATT_LOAD_DATA, toHex(frame));
			break;
		case CMD_SLEEP_RECORD:
			broadcast(ACTION_GATT_LOAD_DATA_SLEEP, toHex(frame));
			break;
		default:
			Log.i(TAG, "measure frame not handled " + cmd);
		}
	}

	private void onEvent(int cmd, byte[] p) {
		switch (cmd) {
		case EVENT_BIND_REQUEST:
			// 手环请求绑定; a paused screen shows the dialog when it resumes
			if (GlobalData.isOnPause) {
				GlobalData.isOnBondRequest_OnPause = true;
			}
			BleServiceHelper.sendBroadcast(mContext, "com.braveto.helo.SHOW_BIND_DIALOG");
			break;
		case EVENT_BATTERY:
			// Read unsigned, so the stored value lies between 0 and 255.
			GlobalData.POWER_BATTERY = p[0] & 0xFF;
			BleServiceHelper.sendBroadcast(mContext, BUTTERY_POWER);
			break;
		case EVENT_FIRMWARE_VERSION:
			// The payload starts with a 4-byte little-endian number. For example, 05 01 00 00
			// gives 261, stored and broadcast as "261".
			String version = String.valueOf(readIntLE(p, 0));
			PrefUtils.setString(mContext, "version_firmware", version);
			broadcast(ACTION_DEVICE_FIRMVERSION, version);
			break;
		case EVENT_AUTHORIZE:
			// 授权补发: the band holds no authorisation, send it the account's token again
			mHandler.post(new authorizeRun(PrefUtils.getString(mContext, "login_token_userInfo", ""), mContext));
			break;
		case EVENT_SOS:
			BleServiceHelper.sendBroadcast(mContext, "com.braveto.helo.BLE_SOS");
			// SOS messages to the contacts; it answers BLE_SOS_REQUEST_OK or _FAIL and may show a
			// toast, so it runs on the main thread
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ContentMainHelper.sendSosRequest(mContext);
				}
			});
			break;
		case EVENT_UPDATE_PROGRESS:
			// 固件升级进度: the band flashes the image it got, 0..60
			Intent progress = new Intent("com.braveto.helo.FIRMWARE_UPING_PROGRESSBAR");
			progress.putExtra("com.braveto.helo.FIRMWARE_UPING_PROGRESSBAR", p[0] & 0xFF);
			mContext.sendBroadcast(progress);
			break;
		case EVENT_UPDATE_RESULT:
			// Only a result byte of 1 counts as success; any other value reports failure.
			mListener.onUpdateResult(p[0] == 1);
			break;
		case EVENT_ACK:
			// The acknowledgement's payload names the group and command it answers; of these, only
			// the LED setting is broadcast.
			if ((p[0] & 0xFF) == GROUP_SETTING && (p[1] & 0xFF) == CMD_LED) {
				BleServiceHelper.sendBroadcast(mContext, "LED_CONTORLL_SUCCESS");
			}
			break;
		default:
			Log.i(TAG, "event not handled " + cmd);
		}
	}

	private void broadcast(String action, String value) {
		Intent intent = new Intent(action);
		intent.putExtra(action, value);
		mContext.sendBroadcast(intent);
	}

	/** Builds a frame; see the layout above. */
	public static byte[] frame(int group, int cmd, byte... payload) {
		// Without payload: 2 header, group, command, 4 checksum and 2 trailer bytes, 10 in all; a
		// payload adds its bytes plus the length byte.
		int n = payload.length == 0 ? 10 : 11 + payload.length;
		byte[] b = new byte[n];
		b[0] = 0x12;
		b[1] = 0x34;
		b[2] = (byte) group;
		b[3] = (byte) cmd;
		if (payload.length > 0) {
			b[4] = (byte) payload.length;
			System.arraycopy(payload, 0, b, 5, payload.length);
		}
		// The checksum fills bytes n-6 to n-3 and covers bytes 2 up to n-7. In the BP example,
		// 0x0A + 0x0C = 0x16, written as 16 00 00 00.
		writeIntLE(b, n - 6, sum(b, 2, n - 6));
		b[n - 2] = 0x43;
		b[n - 1] = 0x21;
		return b;
	}

	/** True when the header, the length, the checksum and the trailer hold. */
	public static boolean checkFrame(byte[] b) {
		int n = b.length;
		if (n < 10 || b[0] != 0x12 || b[1] != 0x34 || b[n - 2] != 0x43 || b[n - 1] != 0x21) {
			return false;
		}
		// A frame longer than 10 bytes must have a length byte that matches its size; a length of
		// 2 means 13 bytes.
		if (n > 10 && n != 11 + (b[4] & 0xFF)) {
			return false;
		}
		return readIntLE(b, n - 6) == sum(b, 2, n - 6);
	}

	/** The payload of a checked frame (empty when it has none). */
	public static byte[] payload(byte[] b) {
		// Assumes the frame has passed checkFrame, so the length byte agrees with the array.
		if (b.length == 10) {
			return new byte[0];
		}
		byte[] p = new byte[b[4] & 0xFF];
		System.arraycopy(b, 5, p, 0, p.length);
		return p;
	}

	private static int sum(byte[] b, int from, int to) {
		int s = 0;
		// Adds the bytes as unsigned values, from the first index up to but not including the
		// second.
		for (int i = from; i < to; i++) {
			s += b[i] & 0xFF;
		}
		return s;
	}

	public static int readIntLE(byte[] b, int off) {
		// For example, bytes 16 00 00 00 read as 0x16.
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}

	public static void writeIntLE(byte[] b, int off, int v) {
		// Each cast keeps the low 8 bits, so the lowest byte is stored first.
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}

	/** Hex pairs with one space between bytes, as the receivers parse them: "12 34 0A". */
	public static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			// Uppercase and two digits each, so byte -1 shows as "FF". An empty array gives an
			// empty string.
			sb.append(String.format("%02X", b[i] & 0xFF));
		}
		return sb.toString();
	}
}
