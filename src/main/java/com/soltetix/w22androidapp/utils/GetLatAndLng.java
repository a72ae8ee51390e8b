/*
 * Obtains a latitude/longitude pair, preferring a recent GPS fix and falling back to
 * AddressInfoUtil. The pair is converted with MarsAdreess.transFormLatLngChinaOfMars and saved to
 * preferences, which getLatAndLngFromSp reads back. Separately, startGPSListener registers a GPS
 * listener that logs a fix and then unregisters itself through removeGPSListener. The listener
 * path keeps its state in the locationManager and gps_listener fields, while getLatAndLng uses a
 * local manager and the context given to the constructor.
 */
package com.soltetix.w22androidapp.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.soltetix.w22androidapp.service.AddressInfoUtil;

import java.util.HashMap;
import java.util.Map;

public class GetLatAndLng {
	
	private Context context;
	
	private LocationManager locationManager;
	private GPSListener gps_listener;

	/**
	 * These are the preference keys under which getLatAndLng stores the last converted coordinates
	 * as strings.
	 */
	public static final String KEY_SP_LAT_EVERY_MIN = "KEY_SP_LAT_EVERY_MIN";
	public static final String KEY_SP_LNG_EVERY_MIN = "KEY_SP_LNG_EVERY_MIN";

	// 时间间隔 15分钟
	private static final int post_TIME = 1000 * 60 * 15;
	private static final String KEY_LAT = "lat";
	private static final String KEY_LNG = "lng";
	private static long delayTime = 0L;

	/**
	 * Logs one fix and then detaches itself.
	 */
	private class GPSListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			StringBuilder sb = new StringBuilder();
			Log.i("sqs", "--->>精确度：" + location.getAccuracy());
			Log.i(TAG, "--->>移动的速度：" + location.getSpeed());
			Log.i("sqs", "--->>纬度：" + location.getLatitude());
			Log.i("sqs", "--->>经度：" + location.getLongitude());
			Log.i(TAG, "--->>海拔：" + location.getAltitude());
			sb.append("weidu:" + location.getLatitude() + "\n");
			sb.append("jingdu:" + location.getLongitude() + "\n");
			removeGPSListener();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.d("sqs", "gps位置提供者发生改变： provider = " + provider + ", status = "
					+ status + ", extras = " + extras);
			// Any status other than AVAILABLE also ends listening.
			if (status != LocationProvider.AVAILABLE) {
				removeGPSListener();
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.d("sqs", "位置提供者可用..");
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.d("sqs", "位置提供者不可用");
		}

	}

	public void startGPSListener(Context context) {
		Log.d("sqs", "开始启动gps监听");
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// When GPS is off nothing is registered and gps_listener stays null, so removeGPSListener
		// then does nothing.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			gps_listener = new GPSListener();
			// Asks for updates at most every 300000 ms (five minutes), with no minimum distance.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					1000 * 60 * 5, 0, gps_listener);
		}
	}

	public void removeGPSListener() {
		Log.d("sqs", "开始移除gps监听");
		// Clearing both fields makes repeat calls do nothing until startGPSListener runs again.
		if (gps_listener != null && locationManager != null) {
			locationManager.removeUpdates(gps_listener);
			locationManager = null;
			gps_listener = null;
		}
	}

	
	public GetLatAndLng(Context context) {
		this.context = context;
	}
	
	/**
	 * One hour in ms: a GPS fix older than 3600000 ms is ignored.
	 */
	private static final int DELTA_TIME = 1000 * 60 * 60;                       ////当前时间和GPS时间之差 小于此值 说明该GPS定位数据有效
	private static final String TAG = "GetLatAndLng.class";

	
	
	public Map<String, String> getLatAndLng() {
		// A null map means there was no last GPS fix or it was too old.
		Map<String, String> locat = getGpsLocation(context);
		if (locat == null) {
			Log.d("sqs", "定时上传经纬度给服务器gps定位:失败！开始基站wifi定位");
			// The fallback map is returned as is unless it holds both lat and lng, in which case
			// they are converted.
			locat = AddressInfoUtil.getLocation(context);
			if (locat != null) {
				String s_lng = locat.get(KEY_LNG);
				String s_lat = locat.get(KEY_LAT);
				if (s_lat != null && s_lng != null) {
					// Double.valueOf throws NumberFormatException if a value is not numeric.
					double wgs84Lat = Double.valueOf(s_lat);
					double wgs84Lng = Double.valueOf(s_lng);
					// 转换成火星坐标
					double[] lntLatArr = MarsAdreess.transFormLatLngChinaOfMars(
							wgs84Lat, wgs84Lng);
					s_lat = lntLatArr[0] + "";
					s_lng = lntLatArr[1] + "";
					// The coordinates are replaced in the same map, so the caller receives the
					// converted values, and those values are also saved to preferences.
					locat.put(KEY_LAT, lntLatArr[0] + "");
					locat.put(KEY_LNG, lntLatArr[1] + "");
					Log.d("sqs", "定时上传经纬度给服务器wifi基站定位:" + s_lat + ":" + s_lng);
					PrefUtils.setString(context, KEY_SP_LAT_EVERY_MIN, s_lat);
					PrefUtils.setString(context, KEY_SP_LNG_EVERY_MIN, s_lng);
				}
			} else {
				Log.d("sqs","定时上传经纬度给服务器wifi基站定位:失败！");
			}
		} else {
			if (locat != null) {
				String s_lng = locat.get(KEY_LNG);
				String s_lat = locat.get(KEY_LAT);
				if (s_lat != null && s_lng != null) {
					double wgs84Lat = Double.valueOf(s_lat);
					double wgs84Lng = Double.valueOf(s_lng);
					// 转换成火星坐标
					double[] lntLatArr = MarsAdreess.transFormLatLngChinaOfMars(
							wgs84Lat, wgs84Lng);
					s_lat = lntLatArr[0] + "";
					s_lng = lntLatArr[1] + "";
					// Same conversion and storage as the fallback branch, applied to the GPS
					// coordinates.
					locat.put(KEY_LAT, lntLatArr[0] + "");
					locat.put(KEY_LNG, lntLatArr[1] + "");
					Log.d("sqs", "定时上传经纬度给服务器GPS定位:" + s_lat + ":" + s_lng);
					PrefUtils.setString(context, KEY_SP_LAT_EVERY_MIN, s_lat);
					PrefUtils.setString(context, KEY_SP_LNG_EVERY_MIN, s_lng);
				}
			}
		}
		return locat;
	}
	
	private static Map<String, String> getGpsLocation(Context context) {
		Map<String, String> gpsMap = null;
		// 创建位置管理器
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// 获取GPS location信息
		String locationProvider = LocationManager.GPS_PROVIDER;
		Location location = locationManager
				.getLastKnownLocation(locationProvider);
		// 当传感器调用locationManager.getLastKnownLocation(locationProvider)
		// 获取最后一次保存的坐标
		if (location != null) {
			long curTime = System.currentTimeMillis();
			long locationTime = location.getTime();
			// Example: a fix taken 30 minutes ago gives 1800000, which is within DELTA_TIME, so it
			// is used; one two hours old gives 7200000, and the method returns null.
			long deltaTime = curTime - locationTime;

			// 判断 系统时间 和 gps定位时间 的 差值是否在设定差值内，是则显示为定位信息
			if (deltaTime <= DELTA_TIME) {
				System.out.println("--->>纬度：" + location.getLatitude());
				System.out.println("--->>经度：" + location.getLongitude());

				// The map holds status "ok" plus lat and lng as decimal strings.
				gpsMap = new HashMap<String, String>();
				gpsMap.put("status", "ok");
				gpsMap.put(KEY_LAT, String.valueOf(location.getLatitude()));
				gpsMap.put(KEY_LNG, String.valueOf(location.getLongitude()));
			}
		} else {
			System.out.println("--->>loacation为null");
		}
		return gpsMap;
	}
	
	
	public static String[] getLatAndLngFromSp(Context context) {
		// A coordinate that was never stored comes back as "1000", which lies outside the valid
		// latitude and longitude ranges.
		String string_latt = PrefUtils.getString(context, KEY_SP_LAT_EVERY_MIN,
				"1000");
		String string_lonn = PrefUtils.getString(context, KEY_SP_LNG_EVERY_MIN,
				"1000");
		String[] latAndLng = { string_latt, string_lonn };
		return latAndLng;
	}
}
