/*
 * Static location helpers in two independent styles. getLocation posts the device data gathered by
 * GetLocationInfo to Google's geolocation API, reverse-geocodes the returned coordinates through
 * Google's geocode JSON API, and returns a status map. getAddressInfo reads a last known fix from
 * the network or GPS provider into static fields. The context-only updateWithNewLocation then
 * reverse-geocodes that stored fix with Android's Geocoder, so it returns null unless
 * getAddressInfo found a location first. The other updateWithNewLocation overload geocodes
 * coordinates passed in by the caller.
 */
package com.soltetix.w22androidapp.service;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.soltetix.getLocation.GetLocationInfo;
import com.soltetix.getLocation.Locate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressInfoUtil {


	private static final String TAG = AddressInfoUtil.class.getName();
	/**
	 * Shared with onDestroy, which uses it to unregister the listener.
	 */
	private static LocationManager locationManager;
	private static String locationProvider;
	/**
	 * Set by getAddressInfo. It stays null until a last known fix is found.
	 */
	private static Location location;
	private static String address = "";
	private static double latitude;
	private static double longitude;

	/**
	 * 判断GPS是否打开
	 */
	public static boolean openGPSSettings(Context context) {
		// Only reports whether the GPS provider is enabled; it changes no setting.
		LocationManager alm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Log.i(TAG, "open success");
			return true;
		}
		return false;
	}

	//------------------new method1-----------------------------------------------------------------------------------
	/**
	 * use google location API
	 */
	public static Map<String, String> getLocation(Context context) {
		// Returns null when no Locate data is available. Otherwise the Locate object is serialized
		// with Gson and sent as the request body.
		GetLocationInfo locat = new GetLocationInfo(context);
		Map<String, String > ret = null;
		Locate locate = locat.getLocate();
		if(locate == null){

		}else{
			Gson gson = new Gson();

			String post = gson.toJson(locate);
			ret = getLocat(post);
		}
		return ret;

	}

	/**
	 * get address.
	 */
	private static Map<String, String> getLocat(String json) {
		String url = "https://www.googleapis.com/geolocation/v1/geolocate?key=YOUR_API_KEY";

		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("Content-Type", "application/json");
		System.out.println("HttpAsynctask start...");

		// On success the map holds status "ok" with address, lat and lng. On failure it holds
		// status "exception" with data "Server Error" or "Internet Error".
		Map<String, String> app = new HashMap<String, String>();

		try {
			Log.i(TAG, "json1 = " + json);
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);

			DefaultHttpClient httpClient = new DefaultHttpClient();
			Log.e("sqs", "httpClient" + httpClient.hashCode());
			// Sets a connection timeout of 5000 ms through the client's parameter name.
			httpClient.getParams().setParameter(
					"http.connection.timeout", 5000);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			Log.e("sqs", "RESULTCODE = "
					+ httpResponse.getStatusLine().getStatusCode());
			// Only HTTP 200 counts as success. A code such as 403 yields "Server Error".
			if ( httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity()); //获得返回的字符串
				Log.d("sqs", "RESULT = " +result);
				JSONObject jsonRes = new JSONObject(result);
				JSONObject reJson = jsonRes.getJSONObject("location");

				String addressInfo = getAddressInfoMaster(reJson.getString("lat"), reJson.getString("lng"));
				if(addressInfo != null){
					// The address key is always present on success; it is set to "" when reverse
					// geocoding returns null.
					app.put("address", addressInfo);
				} else {
					app.put("address", "");
				}

				app.put("status", "ok");
				app.put("lat", reJson.getString("lat"));
				app.put("lng", reJson.getString("lng"));

			}else{
				Log.i("httpResponse.getStatusLine().getStatusCode()=",
						httpResponse.getStatusLine().getStatusCode() + "");
				System.out.println(EntityUtils.toString(httpResponse
						.getEntity()));
				app.put("status", "exception");
				app.put("data", "Server Error");
			}
		} catch (Exception e) {
			// Covers any failure, including network errors, JSON without a location object, and
			// non-numeric coordinates rejected in getAddressInfoMaster.
			app.put("status", "exception");
			app.put("data", "Internet Error");
			app.put("errorMessage", "ERROR IS:" + e.getMessage());
			app.put("errorToString", "ERROR IS:" + e.toString());
			e.printStackTrace();
		}
		return app;

	}
	private static String getAddressInfoMaster(String locationLati, String locationLong){
		// The placeholders are filled with Double values formatted by %s. For example, "39.9" and
		// "116.4" give "latlng=39.9,116.4".
		String info_Url = "https://maps.google.com/maps/api/geocode/json?language=en&sensor=true&latlng=%1$s,%2$s"; // 请求URL
		String locationInfo = null;
		String info_URLT = null;

		// The country is only logged; the request always asks for English.
		String country = Locale.getDefault().getCountry();
		Log.d("sqs", "当前手机语言国家为:!" + country);

        // Double.valueOf throws for non-numeric text. This happens outside the try, so the
        // exception reaches the caller's catch.
        info_URLT = String.format(info_Url, Double.valueOf(locationLati), Double.valueOf(locationLong));
		InputStream inStream = null;
		HttpURLConnection CityInfoHttpConn = null;
		try {
			URL CityInfoUrl = new URL(info_URLT);
			CityInfoHttpConn = (HttpURLConnection) CityInfoUrl
					.openConnection();
			// Only a read timeout of 5000 ms is set on this connection.
			CityInfoHttpConn.setReadTimeout(5000);
			CityInfoHttpConn.setRequestMethod("GET"); // 设置请求方式
			inStream = CityInfoHttpConn.getInputStream(); // 获得返回流
			byte[] data = readInputStream(inStream); // 将返回流转换成byte
			// The bytes are decoded with the platform default charset.
			locationInfo = new String(data); // 将byte转换成字符串
			locationInfo = phraseGoogleData(locationInfo);
		} catch (Exception e) {
			e.printStackTrace();
			locationInfo = null;
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (CityInfoHttpConn != null) {
				CityInfoHttpConn.disconnect();
			}
		}
		return locationInfo;
	}

	private static String phraseGoogleData(String locate) {
		try {
			JSONObject nJsonObject = new JSONObject(locate);// 得到JSON对象
			String status = nJsonObject.getString("status");// 获得转态值
			// Any status other than "OK", such as "ZERO_RESULTS", leads to a null return, as does
			// malformed JSON.
			if ("OK".equals(status)) {// 返回有效
				// 获取详细地址
				JSONObject detailInfo = nJsonObject.getJSONArray("results")
						.getJSONObject(0);
				String googleStr = null;
				if (detailInfo != null) {
					googleStr = detailInfo.getString("formatted_address");
					return googleStr;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	private static byte[] readInputStream(InputStream inStream) throws Exception {
		// Copies the stream in 1024-byte chunks until read returns -1, then closes the stream
		// itself.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// 读取数据
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		// Finish 关闭流
		inStream.close();
		return outStream.toByteArray();
	}


	//----------------new method2 -----------------------------------------------------------
	/**
	 * 获取位置信息
	 */
	public static String getAddressInfo(Context context) {

		// Runs only when the GPS or network provider is enabled. The network provider is preferred
		// over GPS when both are available.
		String addressStr = null;

		if (openGPSSettings(context) || ((LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE))
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

			// 获取到LocationManager对象
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);

			// 获取所有可用的位置提供器
			List<String> providers = locationManager.getProviders(true);

			if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
				// 如果是网络定位
				locationProvider = LocationManager.NETWORK_PROVIDER;
				Log.i(TAG, "NETWORK");
			} else if (providers.contains(LocationManager.GPS_PROVIDER)) {
				// 如果是GPS定位
				locationProvider = LocationManager.GPS_PROVIDER;
				Log.i(TAG, "GPS ");
			} else {
				Log.i(TAG, "no GPS AND NETWORK");
				return addressStr;
			}

			// 获取Location
			location = locationManager
					.getLastKnownLocation(locationProvider);

			if (location != null) {
				// 不为空,显示地理位置经纬度
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				// The single update goes to a listener whose callbacks are empty. The returned
				// string always comes from the last known fix, not from this update.
				locationManager.requestSingleUpdate(
						locationProvider, locationListener, null);
				addressStr = latitude + "/" + longitude;
			}
		}

		return addressStr;
	}

	/**
	 * Shared listener with no-op callbacks, passed to requestSingleUpdate and removed in
	 * onDestroy.
	 */
	static LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle arg2) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(Location location) {

		}
	};

	/**
	 * Unregisters the shared listener, but only if getAddressInfo has obtained a LocationManager.
	 */
	protected void onDestroy() {
		// 注销locationListener监听器
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	public static String updateWithNewLocation(Context context, double latitude, double longitude) {
		// Asks the Geocoder for at most one match and returns its first address line. It returns
		// null for an empty list or an IOException. The parameters shadow the static fields of the
		// same name.
		String addressStr = null;
		// 通过经纬度获取地址信息(需要连接网络服务器)
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		List<Address> addressList = null;
		try {
			// 取得地址相关的数据
			addressList = geocoder.getFromLocation(latitude, longitude,
					1);
			StringBuilder sb = new StringBuilder();
			if (addressList.size() > 0) {
				Address address = addressList.get(0);
				sb.append(address.getAddressLine(0));
				addressStr = sb.toString();
				Log.i("addressStr", addressStr);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return addressStr;
	}

	public static String updateWithNewLocation(Context context) {
		// Uses the location stored by the last getAddressInfo call. It returns null when none is
		// stored.
		String addressStr = null;
		double latitude, longitude;
		if (location != null) {
			location.getLatitude();
			latitude = location.getLatitude();
			longitude = location.getLongitude();

			// 通过经纬度获取地址信息(需要连接网络服务器)
			Geocoder geocoder = new Geocoder(context, Locale.getDefault());
			List<Address> addressList = null;
			try {
				// 取得地址相关的数据
				addressList = geocoder.getFromLocation(latitude, longitude,
						1);
				StringBuilder sb = new StringBuilder();
				if (addressList.size() > 0) {
					Address address = addressList.get(0);
					sb.append(address.getAddressLine(0));
					addressStr = sb.toString();
					Log.i("addressStr", addressStr);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return addressStr;

	}



}
