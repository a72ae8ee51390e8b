/*
 * Reads and writes three SOS contacts, each a name, number and prefix, as nine preference strings
 * through PrefUtils. Each key is a base name plus the slot number 1 to 3. getGuardianSOSFromSP
 * builds a SOS bean from those keys, and persistenceSOSInfo writes a bean's nine fields back under
 * the same keys. So a bean that is read, changed with its name setters and then persisted ends up
 * stored under the same nine keys.
 */
package com.soltetix.w22androidapp.utils;

import android.content.Context;

/**
 * The three SOS contacts of the guardian screen, kept in the app's preferences. Numbers and
 * prefixes use the same keys as the SOS list screens (User_info_sos_number1..3 /
 * User_info_sos_prefix1..3), so both screens show the same contacts.
 */
public class GuardianSOSUtil {

	private static final String NAME = "User_info_sos_name";
	private static final String NUMBER = "User_info_sos_number";
	private static final String PREFIX = "User_info_sos_prefix";

	/** The stored contacts; a field never stored reads "". */
	public static SOS getGuardianSOSFromSP(Context ctx) {
		// The flat array is ordered by field kind, then by slot, at index k*3+i, which matches the
		// SOS constructor's order. For example, contact 2's number is k=1, i=1, so v[4] holds the
		// value of "User_info_sos_number2".
		String[] v = new String[9];
		String[] keys = { NAME, NUMBER, PREFIX };
		for (int k = 0; k < 3; k++) {
			for (int i = 0; i < 3; i++) {
				v[k * 3 + i] = PrefUtils.getString(ctx, keys[k] + (i + 1), "");
			}
		}
		return new SOS(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8]);
	}

	public static void persistenceSOSInfo(Context ctx, SOS sos) {
		String[] names = { sos.sosname1, sos.sosname2, sos.sosname3 };
		String[] numbers = { sos.sosnumber1, sos.sosnumber2, sos.sosnumber3 };
		String[] prefixes = { sos.sosprefix1, sos.sosprefix2, sos.sosprefix3 };
		// All nine keys are written on every call, so each slot stored is replaced by the bean's
		// value, even if that value is unchanged.
		for (int i = 0; i < 3; i++) {
			PrefUtils.setString(ctx, NAME + (i + 1), names[i]);
			PrefUtils.setString(ctx, NUMBER + (i + 1), numbers[i]);
			PrefUtils.setString(ctx, PREFIX + (i + 1), prefixes[i]);
		}
	}

	/**
	 * Numbers and prefixes have no setters, so they can change only through the constructor.
	 */
	public static class SOS {
		private String sosname1, sosname2, sosname3;
		private String sosnumber1, sosnumber2, sosnumber3;
		private String sosprefix1, sosprefix2, sosprefix3;

		public SOS(String sosname1, String sosname2, String sosname3, String sosnumber1, String sosnumber2,
				String sosnumber3, String sosprefix1, String sosprefix2, String sosprefix3) {
			this.sosname1 = sosname1;
			this.sosname2 = sosname2;
			this.sosname3 = sosname3;
			this.sosnumber1 = sosnumber1;
			this.sosnumber2 = sosnumber2;
			this.sosnumber3 = sosnumber3;
			this.sosprefix1 = sosprefix1;
			this.sosprefix2 = sosprefix2;
			this.sosprefix3 = sosprefix3;
		}

		public String getSosname1() { return sosname1; }
		public void setSosname1(String sosname1) { this.sosname1 = sosname1; }
		public String getSosname2() { return sosname2; }
		public void setSosname2(String sosname2) { this.sosname2 = sosname2; }
		public String getSosname3() { return sosname3; }
		public void setSosname3(String sosname3) { this.sosname3 = sosname3; }
		public String getSosnumber1() { return sosnumber1; }
		public String getSosnumber2() { return sosnumber2; }
		public String getSosnumber3() { return sosnumber3; }
		public String getSosprefix1() { return sosprefix1; }
		public String getSosprefix2() { return sosprefix2; }
		public String getSosprefix3() { return sosprefix3; }
	}
}
