/*
 * Robolectric tests that run the app's Bluetooth link end to end against an advertising Wristband
 * object. Each test advances the main looper's clock so the scan, connect and reply callbacks run.
 * It then checks GlobalData's flags, saved preferences, the broadcasts the app sent, and the
 * band's own recorded state. WriteToDevice calls return 1 when a command goes out over a link;
 * unbindReachesTheBand shows -1 once the link is gone.
 */
package com.braveto.helo.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.braveto.helo.GlobalData;
import com.braveto.helo.MyApplication;
import com.soltetix.stubs.wristband.Wristband;
import com.soltetix.w22androidapp.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The wristband link (J11-J16) against the stand-in wristband. */
@RunWith(RobolectricTestRunner.class)
public class WristbandLinkTest {
	private MyApplication app;
	private Wristband band;

	@Before
	public void setUp() {
		app = MyApplication.mApplication;
		// GlobalData keeps static flags, so they are reset before every test to keep one test's
		// link state out of the next.
		GlobalData.status_Connected = GlobalData.status_Connecting = GlobalData.status_Scanning = false;
		GlobalData.isReconnect = true;
		GlobalData.POWER_BATTERY = 0;
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		band = new Wristband();
		band.advertise();
	}

	private void idle(long ms) {
		// idleFor moves the paused main looper's clock forward and runs every task that falls due,
		// so delays and timeouts pass without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Collects, in send order, the string extra stored under the action's own name from each
	 * broadcast with that action.
	 */
	private List<String> sent(String action) {
		List<String> values = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				values.add(i.getStringExtra(action));
			}
		}
		return values;
	}

	/** A band already bound to this phone, linked. */
	private void linkBound() {
		// A bound band with its address saved as "Target" is linked directly, without the bind
		// dialog that a new band triggers.
		band.setBound(true);
		PrefUtils.setString(app, "Target", band.address);
		MyApplication.scanLeDevice(app, true);
		idle(100);
		assertTrue(GlobalData.status_Connected);
	}

	@Test
	public void findsANewBandBindsItAndShowsItsBattery() {
		MyApplication.scanLeDevice(app, true);
		idle(100);

		assertTrue(GlobalData.status_Connected);
		assertEquals(band.name, GlobalData.GET_BLE_NAME);
		assertEquals(1, sent("com.braveto.helo.SHOW_BIND_DIALOG").size());
		// Before the bind is acknowledged, the new band is connected but its address is not yet
		// saved.
		assertEquals("", PrefUtils.getString(app, "Target", ""));

		// After acknowledgement the band is bound and saved, and battery (80) and firmware
		// ("2030") are read, stored and each broadcast once.
		assertEquals(1, WriteToDevice.ackForBindRequest(app, 1));
		idle(100);

		assertTrue(band.isBound());
		assertEquals(band.address, PrefUtils.getString(app, "Target", ""));
		assertEquals(80, GlobalData.POWER_BATTERY);
		assertEquals(1, sent(BluetoothLeService.BUTTERY_POWER).size());
		assertEquals("2030", PrefUtils.getString(app, "version_firmware", ""));
		assertEquals(List.of("2030"), sent(BluetoothLeService.ACTION_DEVICE_FIRMVERSION));
	}

	@Test
	public void unbindReachesTheBand() {
		linkBound();
		assertEquals(1, WriteToDevice.unbindDevice(app));
		// The order is: unbind command, then unbinding from and stopping the service. Afterwards
		// the band is unbound and disconnected, and a new measurement cannot be sent.
		MyApplication.linkDevice.unBindBleService(app);
		assertTrue(MyApplication.linkDevice.stopBleService(app));
		idle(100);

		assertFalse(band.isBound());
		assertFalse(band.isConnected());
		assertEquals(-1, WriteToDevice.measureHr(app));
	}

	@Test
	public void powerOffSwitchesTheBandOffWithoutReconnecting() {
		linkBound();
		WriteToDevice.letMeashineDown(app);
		// With reconnection off, the disconnect that follows power-off ends the link with exactly
		// one DEVICE_DISCONN broadcast and no new scan.
		GlobalData.isReconnect = false;
		idle(100);

		assertFalse(band.isPoweredOn());
		assertFalse(GlobalData.status_Connected);
		assertFalse(GlobalData.status_Scanning);
		assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.braveto.helo.DEVICE_DISCONN".equals(i.getAction())).count());

		// A search while the band is off ends without a link.
		MyApplication.scanLeDevice(app, true);
		// 11 s of clock time is enough for the scan to end on its own, leaving neither connecting
		// nor scanning set.
		idle(11000);
		assertFalse(band.isConnected());
		assertFalse(GlobalData.status_Connecting || GlobalData.status_Scanning);
	}

	@Test
	public void afterBootTheBoundBandIsFoundAgain() {
		band.setBound(true);
		PrefUtils.setString(app, "Target", band.address);
		// The boot broadcast is addressed to the app's own package. The bound band is then
		// reconnected and its battery read without any call from the test.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		idle(100);

		assertTrue(band.isConnected());
		assertEquals(80, GlobalData.POWER_BATTERY);
	}

	@Test
	public void theAccountTokenReachesTheBand() {
		byte[] token = "a token of 20 bytes!".getBytes();
		// The token is stored Base64-encoded before linking, and the band receives the 20 decoded
		// bytes.
		PrefUtils.setString(app, "login_token_userInfo", Base64.encodeToString(token, Base64.NO_WRAP));
		linkBound();
		idle(100);

		assertArrayEquals(token, band.getToken());
	}

	private static String last(List<String> values) {
		return values.get(values.size() - 1);
	}

	/** A little-endian 32-bit value in a hex string, read the way the receivers read it. */
	private static long le(String hex, int at) {
		// The hex strings are "XX " per byte, so 11 characters from `at` hold four bytes, which
		// are joined last to first. Example: "01 02 03 04" becomes "04030201" = 0x04030201. `at`
		// counts characters, so byte k starts at 3k: 30 is byte 10 and 48 is byte 16.
		String v = hex.substring(at, at + 11);
		return Long.parseLong(v.substring(9) + v.substring(6, 8) + v.substring(3, 5) + v.substring(0, 2), 16);
	}

	@Test
	public void eachMeasurementIsAnsweredInTheFormatItsScreenParses() {
		band.heartRate = 64;
		band.breathRate = 18;
		band.systolic = 131;
		band.diastolic = 85;
		band.mood = 2;
		band.fatigue = 1;
		band.ecgVerdict = 1;
		band.steps = 4321;
		linkBound();

		assertEquals(1, WriteToDevice.measureHr(app));
		idle(3000);
		// The heart rate arrives as decimal text, while the other values below are hex.
		assertEquals(List.of("64"), sent(BluetoothLeService.ACTION_MAIN_DATA_HR));

		assertEquals(1, WriteToDevice.measureBr(app));
		idle(3000);
		assertEquals(List.of("18"), sent(BluetoothLeService.ACTION_MAIN_DATA_BREATH));

		assertEquals(1, WriteToDevice.measureBp(app));
		idle(3000);
		String bp = last(sent(BluetoothLeService.ACTION_MAIN_DATA_BP));
		// The BP reply holds two hex bytes, e.g. "83 55" for 131 and 85.
		assertEquals(131, Integer.parseInt(bp.substring(0, 2), 16));
		assertEquals(85, Integer.parseInt(bp.substring(3), 16));

		assertEquals(1, WriteToDevice.measureMF(app));
		idle(3000);
		assertEquals(List.of("02"), sent(BluetoothLeService.ACTION_MAIN_DATA_MOOD));
		assertEquals(List.of("01"), sent(BluetoothLeService.ACTION_MAIN_DATA_FATIGUE));

		assertEquals(1, WriteToDevice.measureECG(app));
		idle(1000);
		List<String> ecg = sent(BluetoothLeService.ACTION_MAIN_DATA_ECGALLDATA);
		// The trace arrives as two broadcasts within a second. The first starts with sample 0, and
		// the tenth sample sits at byte 16 of the second. The ECG verdict "01" comes only after 12
		// more seconds.
		assertEquals(2, ecg.size());
		assertEquals(band.ecgSamples[0], le(ecg.get(0), 0));
		assertEquals(band.ecgSamples[9], le(ecg.get(1), 48));
		assertTrue(sent(BluetoothLeService.ACTION_MAIN_DATA_ECG).isEmpty());
		idle(12000);
		assertEquals(List.of("01"), sent(BluetoothLeService.ACTION_MAIN_DATA_ECG));

		assertEquals(1, WriteToDevice.measurePW(app));
		idle(3000);
		assertEquals(band.pulseWave[5], le(sent(BluetoothLeService.ACTION_MAIN_DATA_PW).get(1), 0));
		// The pulse-wave measurement also produces a second heart-rate broadcast.
		assertEquals(2, sent(BluetoothLeService.ACTION_MAIN_DATA_HR).size());

		assertEquals(1, WriteToDevice.getSteps(app));
		idle(100);
		String steps = last(sent(BluetoothLeService.ACTION_GATT_LOAD_DATA));
		// In the steps reply, byte 5 is "01" and the count is the little-endian value at byte 10.
		assertEquals("01", steps.substring(15, 17));
		assertEquals(4321, le(steps, 30));

		// A stopped measurement gives no result.
		WriteToDevice.measureHr(app);
		WriteToDevice.stopMeasuring(app);
		idle(3000);
		// The heart-rate count stays at 2 after 3 s, so the stopped measurement sent nothing.
		assertEquals(2, sent(BluetoothLeService.ACTION_MAIN_DATA_HR).size());
	}

	@Test
	public void ledAndBpCalibrationReachTheBand() {
		linkBound();
		assertEquals(1, WriteToDevice.setLedLight(app, 0x35, 0xF2));
		// 265 does not fit in one byte, yet the band receives it intact, so the calibration values
		// are not sent as single bytes.
		assertEquals(1, WriteToDevice.sendStandardBP(app, 265, 90));
		idle(100);

		assertArrayEquals(new int[] { 0x35, 0xF2 }, band.getLed());
		assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "LED_CONTORLL_SUCCESS".equals(i.getAction())).count());
		assertArrayEquals(new int[] { 265, 90 }, band.getStandardBp());
	}

	@Test
	public void theSosKeyStartsTheSosRequestEvenAfterAMeasurementScreen() {
		linkBound();
		// a measurement screen switches the command channel off when it closes
		MyApplication.linkDevice.setNotifCharacteristic(BluetoothLeService.SERVICE_MEASURE,
				BluetoothLeService.CHAR_COMMAND, false);
		band.pressSos();
		idle(100);

		// Exactly one SOS broadcast and one failure broadcast are sent, even with command
		// notifications switched off.
		assertEquals(1, sent("com.braveto.helo.BLE_SOS").size());
		// no SOS contact stored: the request reports its failure
		assertEquals(1, sent("com.braveto.helo.BLE_SOS_REQUEST_FAIL").size());
	}
}
