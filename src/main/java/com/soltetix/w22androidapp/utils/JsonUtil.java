package com.soltetix.w22androidapp.utils;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the main API's replies. Typed lists and beans go through JsonUtilDeserialize (Jackson
 * 1.x); parseOneDay uses Gson, which also fills the non-static inner classes of the constant
 * *DayCount beans.
 */
public class JsonUtil {

	private static final Gson GSON = new Gson();

	/** The reply as a bean, or null for a null or unreadable reply. */
	public static <T> T parseOneDay(String json, Class<T> cls) {
		if (json == null) {
			return null;
		}
		try {
			return GSON.fromJson(json, cls);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Weekday of a "yyyy-MM-dd..." date as an index of the week views: Sunday 0 .. Saturday 6. */
	public static int dayForWeek(String date) throws Exception {
		return TimeUtils.dayForWeek(date) % 7;
	}

	/**
	 * A reply of several days, {"statusCode":1,"datedata":["yyyy-MM-dd",..],"info":[[..],[..],..]}
	 * (newest day first), as the map the main screen reads: "datedata" the ArrayList of days,
	 * "lenth" the Integer number of days, and "data0".."data(lenth-1)" each day's list parsed as
	 * typeRef. Null when the reply carries no "info".
	 */
	public static <T> Map<String, Object> parseHttpTypeReference(Context ctx, String json, TypeReference<T> typeRef)
			throws JSONException {
		JSONObject object = new JSONObject(json);
		JSONArray info = object.optJSONArray("info");
		if (info == null) {
			return null;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("statusCode", object.optInt("statusCode"));
		ArrayList<String> days = new ArrayList<String>();
		JSONArray datedata = object.optJSONArray("datedata");
		for (int i = 0; datedata != null && i < datedata.length(); i++) {
			days.add(datedata.getString(i));
		}
		map.put("datedata", days);
		map.put("lenth", info.length());
		for (int i = 0; i < info.length(); i++) {
			map.put("data" + i, JsonUtilDeserialize.deserialize(ctx, info.getJSONArray(i).toString(), typeRef));
		}
		return map;
	}

	/** A one-day reply {"statusCode":..,"info":[..]}: "statusCode" and "data", the info parsed as typeRef. */
	public static <T> Map<String, Object> parseHttpReference(Activity ctx, String json, TypeReference<T> typeRef)
			throws JSONException {
		JSONObject object = new JSONObject(json);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("statusCode", object.optInt("statusCode"));
		map.put("data", JsonUtilDeserialize.deserialize(ctx, object.optString("info", "[]"), typeRef));
		return map;
	}

	/** The reply's "statusCode", or -1 when the reply is not a JSON object with one. */
	public static int parseHttpStatusCode(Context ctx, String json) {
		try {
			return new JSONObject(json).getInt("statusCode");
		} catch (Exception e) {
			return -1;
		}
	}

	/** "statusCode" (Integer) and "data" (the reply's "data" object as clazz, null when absent). */
	public static <T> Map<String, Object> parseHttpClazzForApp(Context ctx, String json, Class<T> clazz) {
		try {
			JSONObject object = new JSONObject(json);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("statusCode", object.optInt("statusCode", -1));
			JSONObject data = object.optJSONObject("data");
			map.put("data", data == null ? null : JsonUtilDeserialize.deserialize(ctx, data.toString(), clazz));
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static <T> Map<String, Object> parseHttpClazz(Activity ctx, String json, Class<T> clazz) {
		return parseHttpClazzForApp(ctx, json, clazz);
	}

	/** The reply's top-level fields, or null when it is not a JSON object. */
	public static Map<String, Object> parseHttpSingleData(Activity ctx, String json) {
		try {
			JSONObject object = new JSONObject(json);
			Map<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, object.get(key));
			}
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The reply's top-level fields as text, or null when it is not a JSON object. */
	public static Map<String, String> parseHttpStringMapData(Activity ctx, String json) {
		Map<String, Object> fields = parseHttpSingleData(ctx, json);
		if (fields == null) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, Object> e : fields.entrySet()) {
			map.put(e.getKey(), String.valueOf(e.getValue()));
		}
		return map;
	}

	/** The reply's "data" text, or null when it has none. */
	public static String parseHttpStringData(Context ctx, String json) {
		try {
			return new JSONObject(json).optString("data", null);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
