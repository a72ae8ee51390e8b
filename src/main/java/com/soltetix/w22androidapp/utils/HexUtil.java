package com.soltetix.w22androidapp.utils;

/** Hex text and byte helpers of the measure screens' device frames. */
public class HexUtil {

	/** "04030201" gives {0x04, 0x03, 0x02, 0x01}; null or "" gives null. */
	public static byte[] hexStringToBytes(String hex) {
		if (hex == null || hex.length() == 0) {
			return null;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	public static String bytesToHexString(byte[] b) {
		return DateFormatTool.bytesToHexString(b);
	}

	/** The first len bytes as an int, big-endian unless littleEndian. */
	public static int getInt(byte[] b, boolean littleEndian, int len) {
		if (littleEndian) {
			byte[] reversed = new byte[len];
			for (int i = 0; i < len; i++) {
				reversed[i] = b[len - 1 - i];
			}
			b = reversed;
		}
		return DateFormatTool.byte2IntBE(b, 0, len);
	}
}
