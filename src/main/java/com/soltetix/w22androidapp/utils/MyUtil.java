package com.soltetix.w22androidapp.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

public class MyUtil {

	/**
	 * Decodes the \\uXXXX escapes in which the server sends names and remarks; other text, and
	 * null, pass unchanged.
	 */
	public static String unicodeToUtf8(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c == '\\' && i + 6 <= s.length() && s.charAt(i + 1) == 'u' && isHex(s, i + 2, i + 6)) {
				out.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				out.append(c);
				i++;
			}
		}
		return out.toString();
	}

	private static boolean isHex(String s, int from, int to) {
		for (int i = from; i < to; i++) {
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Registers the user's alias with the push service; cb gets the result. */
	public static void setAlias(Context ctx, String alias, TagAliasCallback cb) {
		JPushInterface.setAlias(ctx, alias, cb);
	}
}
