package com.soltetix.w22androidapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences: the signed-in user ("User_Info_UserId"), profile, SOS numbers,
 * guardian limits and device settings. MySettingsFragment edits the same file by its name.
 * commit() writes at once, so a value set here is read back straight after, on any thread.
 */
public class PrefUtils {

	public static final String SP_NAME = "UserData_Alex";

	private static SharedPreferences getSp(Context ctx) {
		return ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context ctx, String key, String defValue) {
		return getSp(ctx).getString(key, defValue);
	}

	public static void setString(Context ctx, String key, String value) {
		getSp(ctx).edit().putString(key, value).commit();
	}

	public static int getInt(Context ctx, String key, int defValue) {
		return getSp(ctx).getInt(key, defValue);
	}

	public static void setInt(Context ctx, String key, int value) {
		getSp(ctx).edit().putInt(key, value).commit();
	}

	public static void setBoolean(Context ctx, String key, boolean value) {
		getSp(ctx).edit().putBoolean(key, value).commit();
	}

	/** Logout: with "User_Info_UserId" gone the user is signed out. */
	public static void removeAllSp(Context ctx) {
		getSp(ctx).edit().clear().commit();
	}
}
