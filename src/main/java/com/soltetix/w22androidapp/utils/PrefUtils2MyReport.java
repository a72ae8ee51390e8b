package com.soltetix.w22androidapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The report tabs' cache of the server's raw JSON replies (one key per tab and page), kept in a
 * file of its own so a tab can be drawn without the network; cleared at logout.
 */
public class PrefUtils2MyReport {

	private static final String SP_NAME = "UserData_MyReport";

	private static SharedPreferences getSp(Context ctx) {
		return ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context ctx, String key, String defValue) {
		return getSp(ctx).getString(key, defValue);
	}

	public static void setString(Context ctx, String key, String value) {
		getSp(ctx).edit().putString(key, value).commit();
	}

	public static void removeAllSp(Context ctx) {
		getSp(ctx).edit().clear().commit();
	}
}
