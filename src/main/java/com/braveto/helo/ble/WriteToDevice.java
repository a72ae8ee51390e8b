package com.braveto.helo.ble;

import static com.braveto.helo.ble.BluetoothLeService.*;

import android.content.Context;
import android.util.Log;

import com.braveto.helo.GlobalData;
import com.soltetix.w22androidapp.utils.PrefUtils;

import java.util.TimeZone;

/**
 * 发给手环的命令. Each returns 1 when the command was handed to the band, -1 when no band is
 * connected (0 when the write was refused). Callable from any thread and with a null Context.
 */
public class WriteToDevice {
	private static final String TAG = WriteToDevice.class.getSimpleName();
	/** Payload bytes that fit in one 20-byte frame. */
	private static final int MAX_PAYLOAD = 9;

	private static int send(Context context, String notifyChar, int group, int cmd, byte... payload) {
		LinkBleDevice link = LinkBleDevice.getInstance(context);
		if (!link.isConnected()) {
			return -1;
		}
		// The band answers on the command characteristic (the screens switch it off after a
		// measurement); a measurement may stream on another.
		link.setNotifCharacteristic(SERVICE_MEASURE, CHAR_COMMAND, true);
		if (notifyChar != null) {
			link.setNotifCharacteristic(SERVICE_MEASURE, notifyChar, true);
		}
		byte[] frame = frame(group, cmd, payload);
		Log.d(TAG, "send " + toHex(frame));
		return link.setDataWriteRXCharacteristic(SERVICE_MEASURE, CHAR_COMMAND, frame) ? 1 : 0;
	}

	public static int measureHr(Context context) {
		return send(context, null, GROUP_MEASURE, CMD_HR);
	}

	/** BP: the pulse wave streams on 0005 during the measurement, BP comes as a result. */
	public static int measureBp(Context context) {
		return send(context, CHAR_PW, GROUP_MEASURE, CMD_BP);
	}

	/** Pulse wave (all in one): the wave streams on 0005, HR and BP come as results. */
	public static int measurePW(Context context) {
		return send(context, CHAR_PW, GROUP_MEASURE, CMD_PW);
	}

	/** ECG: the samples stream on 0004, the verdict comes as a result. */
	public static int measureECG(Context context) {
		return send(context, CHAR_ECG, GROUP_MEASURE, CMD_ECG);
	}

	public static int measureBr(Context context) {
		return send(context, null, GROUP_MEASURE, CMD_BREATH);
	}

	/** Mood and fatigue come on 0003. */
	public static int measureMF(Context context) {
		return send(context, CHAR_MF, GROUP_MEASURE, CMD_MF);
	}

	/** The band answers with a step record (ACTION_GATT_LOAD_DATA, type 01). */
	public static int getSteps(Context context) {
		return send(context, null, GROUP_MEASURE, CMD_RECORD);
	}

	public static int stopMeasuring(Context context) {
		return send(context, null, GROUP_MEASURE, CMD_STOP);
	}

	/** 血压校准: the cuff's reading, each value as 2 bytes little-endian (values reach 299). */
	public static int sendStandardBP(Context context, int systolic, int diastolic) {
		return send(context, null, GROUP_SETTING, CMD_STANDARD_BP, (byte) systolic, (byte) (systolic >> 8),
				(byte) diastolic, (byte) (diastolic >> 8));
	}

	/** value1 = green << 4 | blue, value2 = dayOrNight << 7 | 0x70 | red. */
	public static int setLedLight(Context context, int value1, int value2) {
		return send(context, null, GROUP_SETTING, CMD_LED, (byte) value1, (byte) value2);
	}

	/** Answers the band's bind request: 1 accepts (the band becomes the Target), 0 refuses. */
	public static int ackForBindRequest(Context context, int accept) {
		int result = send(context, null, GROUP_SETTING, CMD_BIND_ACK, (byte) accept);
		if (result == 1 && accept == 1) {
			LinkBleDevice link = LinkBleDevice.getInstance(context);
			PrefUtils.setString(link.getContext(), "Target", link.getDevice().getAddress());
			// a bind after a firmware update ends the update
			GlobalData.isOnFirmwareUpdating = false;
		}
		return result;
	}

	public static int unbindDevice(Context context) {
		return send(context, null, GROUP_SETTING, CMD_UNBIND);
	}

	/** 关机 */
	public static int letMeashineDown(Context context) {
		return send(context, null, GROUP_SETTING, CMD_POWER_OFF);
	}

	/** Sets the band's clock to the phone's local time; the band then reports its firmware version. */
	public static int UpdateNewTime(Context context) {
		return send(context, null, GROUP_SETTING, CMD_NEW_TIME, localSeconds());
	}

	/** Old firmware (before 2014) keeps its automatic measurements on a clock set this way. */
	public static int sendReviseAutoTime(Context context) {
		return send(context, null, GROUP_SETTING, CMD_REVISE_AUTO_TIME, localSeconds());
	}

	/** Asks the band for its battery level (BLE_HEART_PACKAGE). */
	public static int sendHeartPackage(Context context) {
		return send(context, null, GROUP_SETTING, CMD_HEART_PACKAGE);
	}

	/** Authorisation, step 1: the length of the decoded token. */
	public static int startSendDecryToken(Context context, int byteCount) {
		return send(context, null, GROUP_SETTING, CMD_TOKEN_START, (byte) byteCount, (byte) (byteCount >> 8));
	}

	/** Authorisation, step 2: the decoded token, in frames of up to 9 bytes. */
	public static int sendDecryTokenContent1(Context context, byte[] token) {
		int result = 1;
		for (int off = 0; off < token.length && result == 1; off += MAX_PAYLOAD) {
			byte[] part = new byte[Math.min(MAX_PAYLOAD, token.length - off)];
			System.arraycopy(token, off, part, 0, part.length);
			result = send(context, null, GROUP_SETTING, CMD_TOKEN_CONTENT, part);
		}
		return result;
	}

	/**
	 * The phone's standard local time (UTC plus the zone's raw offset, no summer time) in seconds,
	 * little-endian, as the band keeps it: LoadDataReceiver takes the raw offset off its records.
	 */
	private static byte[] localSeconds() {
		long now = System.currentTimeMillis();
		byte[] b = new byte[4];
		writeIntLE(b, 0, (int) ((now + TimeZone.getDefault().getRawOffset()) / 1000));
		return b;
	}
}
