/*
 * Robolectric tests of BluetoothLeService's static frame helpers and of its receive path. The
 * expected arrays show the layout: 0x12 0x34, two command bytes, a length byte and payload when
 * there is a payload, a 4-byte little-endian sum of command, length and payload bytes, then 0x43
 * 0x21. The last test checks that checkFrame rejects damaged frames and that onData broadcasts
 * only the valid one.
 */
package com.braveto.helo.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The frame rules: layout, checksum, little-endian values and the check on what the band sends. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

	/**
	 * Narrowing ints to bytes lets values such as 0xFF be written as plain hex literals; 0xFF
	 * becomes -1.
	 */
	private static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++) {
			b[i] = (byte) v[i];
		}
		return b;
	}

	@Test
	public void framesMatchTheOnesTheScreensWriteByHand() {
		// BP start (MainButtomBlood), ECG start (FragmentEcgMeasure), 120 plan minutes (MyPlanFragment)
		assertArrayEquals(bytes(0x12, 0x34, 0x0A, 0x0C, 0x16, 0, 0, 0, 0x43, 0x21),
				BluetoothLeService.frame(0x0A, 0x0C));
		// With no payload the length byte is left out, and the checksum follows the command bytes:
		// 0x0A + 0x0A = 0x14.
		assertArrayEquals(bytes(0x12, 0x34, 0x0A, 0x0A, 0x14, 0, 0, 0, 0x43, 0x21),
				BluetoothLeService.frame(0x0A, 0x0A));
		// One payload byte: 0x0B + 0x17 + 0x01 + 120 = 155 = 0x9B.
		assertArrayEquals(bytes(0x12, 0x34, 0x0B, 0x17, 0x01, 120, 0x9B, 0, 0, 0, 0x43, 0x21),
				BluetoothLeService.frame(0x0B, 0x17, (byte) 120));
	}

	@Test
	public void checksumAndValuesAreLittleEndian() {
		byte[] f = BluetoothLeService.frame(0x0B, 0x15, bytes(0xFF, 0xFF, 0xFF, 0xFF));
		// 0x0B + 0x15 + 0x04 + 4 * 0xFF = 0x420
		assertArrayEquals(bytes(0x20, 0x04, 0, 0), java.util.Arrays.copyOfRange(f, 9, 13));
		// The first byte is the lowest, so bytes 1, 2, 3, 4 read as 0x04030201.
		assertEquals(0x04030201, BluetoothLeService.readIntLE(bytes(1, 2, 3, 4), 0));
		assertEquals("12 34 0B 15 04 FF FF FF FF 20 04 00 00 43 21", BluetoothLeService.toHex(f));
		assertTrue(BluetoothLeService.checkFrame(f));
	}

	@Test
	public void aFrameThatFailsItsCheckIsDropped() {
		Application app = RuntimeEnvironment.getApplication();
		BluetoothLeService service = new BluetoothLeService(app, null);
		byte[] good = BluetoothLeService.frame(0x0A, 0x08, (byte) 72);
		byte[] badSum = good.clone();
		badSum[10]++;
		byte[] badLength = good.clone();
		// The length byte now claims 2 payload bytes where the frame holds 1.
		badLength[4] = 2;
		byte[] badTrailer = good.clone();
		badTrailer[good.length - 1] = 0;
		assertFalse(BluetoothLeService.checkFrame(badSum));
		assertFalse(BluetoothLeService.checkFrame(badLength));
		assertFalse(BluetoothLeService.checkFrame(badTrailer));

		// The rejected frame is sent first. The single "72" heart-rate value shows that only the
		// valid frame produced a broadcast.
		service.onData(BluetoothLeService.CHAR_COMMAND, badSum);
		service.onData(BluetoothLeService.CHAR_COMMAND, good);
		assertEquals(List.of("72"), shadowOf(app).getBroadcastIntents().stream()
				.map(i -> i.getStringExtra(BluetoothLeService.ACTION_MAIN_DATA_HR)).filter(v -> v != null)
				.collect(Collectors.toList()));
	}
}
