package com.soltetix.w22androidapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores whole objects (SOS contacts, measurements, or plain Strings) under a key: each is
 * Java-serialized and kept as Base64 text, and comes back as the same runtime type. The objects
 * must be Serializable.
 */
public class PrefUtils2SaveObj {

	private static final String SP_NAME = "UserData_Objects";

	private static SharedPreferences getSp(Context ctx) {
		return ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static void setObject(Context ctx, String key, Object value) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(value);
			oos.close();
			getSp(ctx).edit().putString(key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The stored object, or defValue when nothing (readable) is stored under key. */
	public static Object getObject(Context ctx, String key, Object defValue) {
		String text = getSp(ctx).getString(key, null);
		if (text == null) {
			return defValue;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return defValue;
		}
	}

	public static void setBoolean(Context ctx, String key, boolean value) {
		getSp(ctx).edit().putBoolean(key, value).commit();
	}
}
