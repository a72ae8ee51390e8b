/*
 * Stand-in wristband (a device, not the product's firmware): a plain stand-in for the health
 * wristband the app links to over Bluetooth LE. It lives in Robolectric's JVM and answers the app's
 * BLE layer (com.braveto.helo.ble) through Robolectric's Bluetooth shadows: it advertises through
 * the LE scanner's shadow, accepts the GATT connection through the device shadow's connection
 * interceptor, offers the wristband's services, reads what the app writes (getLatestWrittenBytes)
 * and notifies through the app's own GATT callback. It speaks the app's frame format
 * (12 34, group, command, [length, payload], 4-byte little-endian sum, 43 21): on its event
 * characteristic it asks to be bound, reports its battery and firmware version, asks for the
 * account's authorisation token and sends its SOS key and records; it keeps the LED levels and
 * the plan interval it is sent; it can be taken out of range and back; it answers each measurement (BP and PW stream the pulse wave)
 * with the readings it has been given (the public fields, set by a test or the start), and takes,
 * checks and "flashes" a firmware image.
 */
package com.soltetix.stubs.wristband;

import static com.braveto.helo.ble.BluetoothLeService.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class Wristband {
	public static final String DEFAULT_ADDRESS = "C4:7F:51:00:22:01";
	public static final String DEFAULT_NAME = "W22 Band";

	private static final String SERVICE_PLAN = "1aabcdef-1111-2222-0000-facebeadaaaa";
	private static final String CHAR_PLAN = "facebead-ffff-eeee-0020-facebeadaaaa";
	private static final String SERVICE_UPDATE = "2aabcdef-1111-2222-0000-facebeadaaaa";
	private static final String CHAR_UPDATE = "facebead-ffff-eeee-0100-facebeadaaaa";
	private static final String SERVICE_IMAGE = "eca95120-f940-11e4-9ed0-0002a5d5c51b";
	private static final String CHAR_IMAGE = "c1c8a4a0-f941-11e4-a534-0002a5d5c51b";

	// What the band measures: set by the test or the start before the app asks.
	public volatile int battery = 80;
	public volatile int firmwareVersion = 2030;
	public volatile int heartRate = 72;
	public volatile int breathRate = 16;
	public volatile int systolic = 120;
	public volatile int diastolic = 80;
	/** 00 depression, 01 calm, 02 excitement. */
	public volatile int mood = 1;
	/** 00 normal, 01 tired, 02 very tired. */
	public volatile int fatigue = 0;
	/** 00 normal, 01 abnormal. */
	public volatile int ecgVerdict = 0;
	public volatile int steps = 0;
	public volatile int[] ecgSamples = { 1200, 1350, 2400, 1300, 1180, 1210, 1190, 1400, 2500, 1250 };
	public volatile int[] pulseWave = { 500, 620, 780, 700, 560, 510, 630, 790, 690, 550 };
	/** How long a measurement takes before its result; the ECG verdict needs 10 s of samples. */
	public volatile long answerDelayMs = 2000;
	public volatile long ecgVerdictDelayMs = 12000;
	/** Gap between two 5-sample notifications of a wave. */
	public volatile long sampleIntervalMs = 40;

	public final String address;
	public final String name;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Object pending = new Object();
	private BluetoothDevice device;

	private boolean bound;
	private boolean poweredOn = true;
	private boolean inRange = true;
	private byte[] token;
	private int tokenLength;
	private final ByteArrayOutputStream tokenParts = new ByteArrayOutputStream();
	private int ledValue1 = -1;
	private int ledValue2 = -1;
	private int planMinutes = -1;
	private int standardSystolic;
	private int standardDiastolic;
	private long clockSetAt;
	private long clockSeconds = -1;
	// a firmware update: MD5, then start (version), the image, then end (sum of the image bytes)
	private final byte[] updateMd5 = new byte[16];
	private int updateVersion = -1;
	private final ByteArrayOutputStream image = new ByteArrayOutputStream();

	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private final Set<String> notifying = new HashSet<String>();

	public Wristband() {
		this(DEFAULT_ADDRESS, DEFAULT_NAME);
	}

	public Wristband(String address, String name) {
		this.address = address;
		this.name = name;
	}

	/** Starts advertising; Bluetooth must be on. */
	public void advertise() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
		ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -55,
				SystemClock.elapsedRealtimeNanos());
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
		for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
			callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
		}
	}

	/** Flags, the measuring service's 128-bit UUID and the name. */
	private byte[] advertisement() {
		UUID uuid = UUID.fromString(SERVICE_MEASURE);
		byte[] nameBytes = name.getBytes();
		byte[] ad = new byte[3 + 18 + 2 + nameBytes.length];
		ad[0] = 2;
		ad[1] = 0x01;
		ad[2] = 0x06;
		ad[3] = 17;
		ad[4] = 0x07;
		for (int i = 0; i < 8; i++) {
			ad[5 + i] = (byte) (uuid.getLeastSignificantBits() >> (8 * i));
			ad[13 + i] = (byte) (uuid.getMostSignificantBits() >> (8 * i));
		}
		ad[21] = (byte) (1 + nameBytes.length);
		ad[22] = 0x09;
		System.arraycopy(nameBytes, 0, ad, 23, nameBytes.length);
		return ad;
	}

	public synchronized void setBound(boolean bound) {
		this.bound = bound;
	}

	public synchronized boolean isBound() {
		return bound;
	}

	public synchronized boolean isPoweredOn() {
		return poweredOn;
	}

	/** The long press that switches the band on again. */
	public synchronized void powerOn() {
		poweredOn = true;
	}

	/** Taken out of the phone's range: the link drops as on a radio timeout; attempts to connect go unanswered. */
	public void leaveRange() {
		synchronized (this) {
			inRange = false;
		}
		handler.post(() -> shadowOf(device).simulateGattConnectionChange(8, BluetoothProfile.STATE_DISCONNECTED));
	}

	/** Back in range: it advertises again. */
	public void returnToRange() {
		synchronized (this) {
			inRange = true;
		}
		advertise();
	}

	public synchronized boolean isConnected() {
		return gatt != null;
	}

	/** The authorisation the band holds (null when none). */
	public synchronized byte[] getToken() {
		return token;
	}

	public synchronized int[] getLed() {
		return new int[] { ledValue1, ledValue2 };
	}

	/** The plan interval in minutes the app last set (-1 when none). */
	public synchronized int getPlan() {
		return planMinutes;
	}

	public synchronized int[] getStandardBp() {
		return new int[] { standardSystolic, standardDiastolic };
	}

	/** The SOS key. */
	public void pressSos() {
		notifyApp(CHAR_EVENT, frame(GROUP_EVENT, EVENT_SOS));
	}

	/** A record the band took on its own (01 steps ... 09 ECG), sent as the band syncs it. */
	public void sendRecord(int type, long deviceSeconds, long value) {
		notifyApp(CHAR_EVENT, record(CMD_RECORD, type, deviceSeconds, value));
	}

	/** A sleep record: 01 light, 02 deep, 03 turn over. */
	public void sendSleepRecord(int type, long deviceSeconds, long value) {
		notifyApp(CHAR_EVENT, record(CMD_SLEEP_RECORD, type, deviceSeconds, value));
	}

	/** The band's clock: the phone's standard local time in seconds as last set by the app. */
	public synchronized long deviceSeconds() {
		long now = System.currentTimeMillis();
		if (clockSeconds < 0) {
			return (now + TimeZone.getDefault().getRawOffset()) / 1000;
		}
		return clockSeconds + (now - clockSetAt) / 1000;
	}

	private static byte[] record(int cmd, int type, long seconds, long value) {
		byte[] p = new byte[9];
		p[0] = (byte) type;
		writeIntLE(p, 1, (int) seconds);
		writeIntLE(p, 5, (int) value);
		return frame(GROUP_MEASURE, cmd, p);
	}

	// ---- the GATT side ----

	private void onNewGattConnection(BluetoothGatt newGatt) {
		ShadowBluetoothGatt shadow = shadowOf(newGatt);
		final BluetoothGattCallback appCallback = shadow.getGattCallback();
		synchronized (this) {
			if (!poweredOn || !inRange) {
				// Nobody answers: the attempt times out.
				handler.post(() -> appCallback.onConnectionStateChange(newGatt, 133, BluetoothProfile.STATE_DISCONNECTED));
				return;
			}
			shadow.addDiscoverableService(service(SERVICE_MEASURE, shadow,
					characteristic(CHAR_EVENT, BluetoothGattCharacteristic.PROPERTY_NOTIFY),
					characteristic(CHAR_COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY),
					characteristic(CHAR_MF, BluetoothGattCharacteristic.PROPERTY_NOTIFY),
					characteristic(CHAR_ECG, BluetoothGattCharacteristic.PROPERTY_NOTIFY),
					characteristic(CHAR_PW, BluetoothGattCharacteristic.PROPERTY_NOTIFY)));
			shadow.addDiscoverableService(service(SERVICE_PLAN, shadow,
					characteristic(CHAR_PLAN, BluetoothGattCharacteristic.PROPERTY_WRITE)));
			shadow.addDiscoverableService(service(SERVICE_UPDATE, shadow,
					characteristic(CHAR_UPDATE, BluetoothGattCharacteristic.PROPERTY_WRITE)));
			shadow.addDiscoverableService(service(SERVICE_IMAGE, shadow,
					characteristic(CHAR_IMAGE, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)));
			shadow.setGattCallback(new Link(appCallback));
		}
		// The band takes the connection.
		handler.post(newGatt::connect);
	}

	private static BluetoothGattService service(String uuid, ShadowBluetoothGatt shadow, BluetoothGattCharacteristic... chars) {
		BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (BluetoothGattCharacteristic c : chars) {
			service.addCharacteristic(c);
			if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
				shadow.allowCharacteristicNotification(c);
			}
		}
		return service;
	}

	private static BluetoothGattCharacteristic characteristic(String uuid, int properties) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
			c.addDescriptor(new BluetoothGattDescriptor(CCC_DESCRIPTOR,
					BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		}
		return c;
	}

	/** Sits between the phone's GATT and the app's callback: the band's radio. */
	private final class Link extends BluetoothGattCallback {
		private final BluetoothGattCallback appCallback;

		Link(BluetoothGattCallback appCallback) {
			this.appCallback = appCallback;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			synchronized (Wristband.this) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					gatt = g;
					app = appCallback;
					notifying.clear();
				} else if (g == gatt) {
					gatt = null;
					app = null;
					notifying.clear();
					stopMeasuring();
				}
			}
			appCallback.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			appCallback.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			String uuid = descriptor.getCharacteristic().getUuid().toString();
			boolean on = Arrays.equals(shadowOf(g).getLatestWrittenBytes(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			boolean opened;
			synchronized (Wristband.this) {
				opened = on && notifying.add(uuid) && CHAR_EVENT.equals(uuid);
				if (!on) {
					notifying.remove(uuid);
				}
			}
			appCallback.onDescriptorWrite(g, descriptor, status);
			if (opened) {
				greet();
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			byte[] written = shadowOf(g).getLatestWrittenBytes();
			String uuid = characteristic.getUuid().toString();
			if (CHAR_COMMAND.equals(uuid)) {
				onCommand(written);
			} else if (CHAR_PLAN.equals(uuid)) {
				if (written != null && checkFrame(written) && written[3] == 0x17) {
					synchronized (Wristband.this) {
						planMinutes = payload(written)[0] & 0xFF;
					}
				}
			} else if (CHAR_UPDATE.equals(uuid)) {
				onUpdateControl(written);
			} else if (CHAR_IMAGE.equals(uuid)) {
				synchronized (Wristband.this) {
					if (updateVersion >= 0) {
						image.write(written, 0, written.length);
					}
				}
			}
			appCallback.onCharacteristicWrite(g, characteristic, status);
		}
	}

	/** Once the app listens: a new band asks to be bound, a bound one reports. */
	private void greet() {
		if (isBound()) {
			report();
		} else {
			notifyApp(CHAR_EVENT, frame(GROUP_EVENT, EVENT_BIND_REQUEST));
		}
	}

	private void report() {
		notifyApp(CHAR_EVENT, frame(GROUP_EVENT, EVENT_BATTERY, (byte) battery));
		reportVersion();
		if (getToken() == null) {
			notifyApp(CHAR_EVENT, frame(GROUP_EVENT, EVENT_AUTHORIZE));
		}
	}

	private void reportVersion() {
		byte[] v = new byte[4];
		writeIntLE(v, 0, firmwareVersion);
		notifyApp(CHAR_EVENT, frame(GROUP_EVENT, EVENT_FIRMWARE_VERSION, v));
	}

	private void onCommand(byte[] f) {
		if (f == null || !checkFrame(f)) {
			return; // the band drops a frame that fails its check
		}
		int group = f[2] & 0xFF;
		int cmd = f[3] & 0xFF;
		byte[] p = payload(f);
		if (group == GROUP_MEASURE) {
			measure(cmd);
		} else if (group == GROUP_SETTING) {
			setting(cmd, p);
		}
	}

	private void measure(int cmd) {
		switch (cmd) {
		case CMD_HR:
			later(answerDelayMs, CHAR_COMMAND, frame(GROUP_MEASURE, CMD_HR, (byte) heartRate));
			break;
		case CMD_BREATH:
			later(answerDelayMs, CHAR_COMMAND, frame(GROUP_MEASURE, CMD_BREATH, (byte) breathRate));
			break;
		case CMD_BP:
			// a BP measurement streams the pulse wave too; a new one replaces the one running (the
			// BP screen's repeat sends BP, then PW)
			stopMeasuring();
			wave(CHAR_PW, pulseWave);
			later(answerDelayMs, CHAR_COMMAND, frame(GROUP_MEASURE, CMD_BP, (byte) systolic, (byte) diastolic));
			break;
		case CMD_MF:
			later(answerDelayMs, CHAR_MF, frame(GROUP_MEASURE, CMD_MF, (byte) mood, (byte) fatigue));
			break;
		case CMD_ECG:
			wave(CHAR_ECG, ecgSamples);
			later(ecgVerdictDelayMs, CHAR_COMMAND, frame(GROUP_MEASURE, CMD_ECG, (byte) ecgVerdict));
			break;
		case CMD_PW:
			stopMeasuring();
			wave(CHAR_PW, pulseWave);
			later(answerDelayMs, CHAR_COMMAND, frame(GROUP_MEASURE, CMD_HR, (byte) heartRate));
			later(answerDelayMs, CHAR_COMMAND, frame(GROUP_MEASURE, CMD_BP, (byte) systolic, (byte) diastolic));
			break;
		case CMD_RECORD:
			later(0, CHAR_EVENT, record(CMD_RECORD, 1, deviceSeconds(), steps));
			break;
		case CMD_STOP:
			stopMeasuring();
			break;
		default:
		}
	}

	private void setting(int cmd, byte[] p) {
		switch (cmd) {
		case CMD_BIND_ACK:
			if (p[0] == 1) {
				setBound(true);
				report();
			}
			break;
		case CMD_UNBIND:
			synchronized (this) {
				bound = false;
				token = null;
			}
			break;
		case CMD_POWER_OFF:
			synchronized (this) {
				poweredOn = false;
			}
			handler.post(() -> shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS,
					BluetoothProfile.STATE_DISCONNECTED));
			break;
		case CMD_NEW_TIME:
			setClock(readIntLE(p, 0));
			reportVersion();
			break;
		case CMD_REVISE_AUTO_TIME:
			setClock(readIntLE(p, 0));
			break;
		case CMD_HEART_PACKAGE:
			notifyApp(CHAR_EVENT, frame(GROUP_EVENT, EVENT_BATTERY, (byte) battery));
			break;
		case CMD_STANDARD_BP:
			synchronized (this) {
				standardSystolic = (p[0] & 0xFF) | (p[1] & 0xFF) << 8;
				standardDiastolic = (p[2] & 0xFF) | (p[3] & 0xFF) << 8;
			}
			break;
		case CMD_LED:
			synchronized (this) {
				ledValue1 = p[0] & 0xFF;
				ledValue2 = p[1] & 0xFF;
			}
			notifyApp(CHAR_EVENT, frame(GROUP_EVENT, EVENT_ACK, (byte) GROUP_SETTING, (byte) CMD_LED));
			break;
		case CMD_TOKEN_START:
			synchronized (this) {
				tokenLength = (p[0] & 0xFF) | (p[1] & 0xFF) << 8;
				tokenParts.reset();
			}
			break;
		case CMD_TOKEN_CONTENT:
			synchronized (this) {
				tokenParts.write(p, 0, p.length);
				if (tokenParts.size() == tokenLength) {
					token = tokenParts.toByteArray();
				}
			}
			break;
		default:
		}
	}

	private void onUpdateControl(byte[] f) {
		if (f == null || !checkFrame(f) || (f[2] & 0xFF) != GROUP_SETTING) {
			return;
		}
		byte[] p = payload(f);
		switch (f[3] & 0xFF) {
		case 0x18: // MD5, in two halves
			synchronized (this) {
				System.arraycopy(p, 1, updateMd5, p[0] == 1 ? 0 : 8, 8);
			}
			break;
		case 0x15: // start: the new version
			synchronized (this) {
				updateVersion = readIntLE(p, 0);
				image.reset();
			}
			break;
		case 0x16: // end: the sum of all image bytes
			flash(readIntLE(p, 0));
			break;
		default:
		}
	}

	/** Checks the image it got, flashes it (progress 0..60), then restarts unbound. */
	private void flash(int sum) {
		boolean ok;
		int version;
		synchronized (this) {
			byte[] img = image.toByteArray();
			int s = 0;
			for (byte b : img) {
				s += b & 0xFF;
			}
			try {
				ok = updateVersion >= 0 && s == sum
						&& Arrays.equals(updateMd5, MessageDigest.getInstance("MD5").digest(img));
			} catch (NoSuchAlgorithmException e) {
				ok = false;
			}
			version = updateVersion;
			updateVersion = -1;
			image.reset();
		}
		if (!ok) {
			notifyApp(CHAR_EVENT, frame(GROUP_EVENT, EVENT_UPDATE_RESULT, (byte) 0));
			return;
		}
		for (int count = 0; count <= 60; count += 12) {
			later(20L * count, CHAR_EVENT, frame(GROUP_EVENT, EVENT_UPDATE_PROGRESS, (byte) count));
		}
		later(1300, CHAR_EVENT, frame(GROUP_EVENT, EVENT_UPDATE_RESULT, (byte) 1));
		handler.postDelayed(() -> {
			synchronized (this) {
				firmwareVersion = version;
				bound = false;
			}
			shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		}, 1500);
	}

	private synchronized void setClock(long seconds) {
		clockSeconds = seconds;
		clockSetAt = System.currentTimeMillis();
	}

	private void stopMeasuring() {
		handler.removeCallbacksAndMessages(pending);
	}

	/** Five little-endian 32-bit samples a notification. */
	private void wave(String charUuid, int[] samples) {
		for (int i = 0; i + 5 <= samples.length; i += 5) {
			byte[] packet = new byte[20];
			for (int k = 0; k < 5; k++) {
				writeIntLE(packet, 4 * k, samples[i + k]);
			}
			later(sampleIntervalMs * (i / 5 + 1), charUuid, packet);
		}
	}

	private void later(long delayMs, String charUuid, byte[] value) {
		handler.postAtTime(() -> deliver(charUuid, value), pending, SystemClock.uptimeMillis() + delayMs);
	}

	/** Sends a notification, if the app listens on that characteristic. */
	private void notifyApp(String charUuid, byte[] value) {
		handler.post(() -> deliver(charUuid, value));
	}

	private void deliver(String charUuid, byte[] value) {
		BluetoothGatt g;
		BluetoothGattCallback cb;
		synchronized (this) {
			if (gatt == null || !notifying.contains(charUuid)) {
				return;
			}
			g = gatt;
			cb = app;
		}
		BluetoothGattCharacteristic c = g.getService(UUID.fromString(SERVICE_MEASURE))
				.getCharacteristic(UUID.fromString(charUuid));
		c.setValue(value);
		cb.onCharacteristicChanged(g, c, value);
	}
}
