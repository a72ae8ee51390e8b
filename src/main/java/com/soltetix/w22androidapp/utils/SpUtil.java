package com.soltetix.w22androidapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the id ("idid") of the friend request a WecareDialog shows. Its own file: removeAllSp runs
 * whenever a request is answered or a friend deleted, and must not touch the signed-in user.
 */
public class SpUtil {

	private static final String SP_NAME = "UserData_WeCare";

	private static SharedPreferences getSp(Context ctx) {
		return ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static long getLong(Context ctx, String key, long defValue) {
		return getSp(ctx).getLong(key, defValue);
	}

	public static void setLong(Context ctx, String key, long value) {
		getSp(ctx).edit().putLong(key, value).commit();
	}

	public static void removeAllSp(Context ctx) {
		getSp(ctx).edit().clear().commit();
	}
}
