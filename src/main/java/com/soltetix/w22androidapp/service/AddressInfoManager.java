/*
 * Lazily created shared instance that turns the device's last known coordinates into a street
 * address. getAddressLocationStatus stores the latitude and longitude in fields and returns them
 * as "lat/lng". getAddressInfo later reads those fields, so it must be called after that method,
 * or it queries with 0.0, 0.0. The lookup runs on a new thread that the caller joins, and the
 * thread shares the result field, which holds the formatted address or null.
 */
package com.soltetix.w22androidapp.service;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressInfoManager {

	private static AddressInfoManager instance = null;
	/**
	 * Written only by getAddressLocationStatus; it keeps its previous value when that method finds
	 * no location.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Shared between the fetch thread and the caller. Thread.join makes the thread's writes
	 * visible before it is read.
	 */
	private String result;
	private String mapUriStr = "https://maps.google.cn/maps/api/geocode/json?latlng={0},{1}&sensor=true";
	private HttpResponse httpResponse = null;
	private HttpEntity httpEntity = null;

	public static AddressInfoManager getInstance() {
		if (instance == null) {
			instance = new AddressInfoManager();
		}
		return instance;
	}

	/**
	 * Chooses the best enabled provider that allows coarse accuracy with no cost. It returns null
	 * when there is no provider or no last known fix. For example, 39.9 and 116.4 give
	 * "39.9/116.4".
	 */
	public String getAddressLocationStatus(Context context) {

		String addressStr = null;

		// 获取到LocationManager对象
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// 获取所有可用的位置提供器
		List<String> providers = locationManager.getAllProviders();
		for (String provider : providers) {
		}
		Criteria criteria = new Criteria();
		// 设置不允许产生资费
		criteria.setCostAllowed(false);
		// 设置精确
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		// 获取最佳服务对象
		String provider = locationManager.getBestProvider(criteria, true);
		if (provider != null) {
			// 获取位置信息
			Location location = locationManager
					.getLastKnownLocation(provider);
			// getLastKnownLocation can return null. The resulting exception is swallowed, so
			// addressStr stays null and the fields keep older values.
			try {
				// 获取当前的纬度信息
				latitude = location.getLatitude();
				// 获取当前的经度信息
				longitude = location.getLongitude();
				addressStr = latitude + "/" + longitude;
			} catch (Exception e) {
			}
		}

		return addressStr;
	}

	/**
	 * Synchronized so that concurrent callers cannot overwrite each other's result. The network
	 * call runs on its own thread, but join still blocks the calling thread until the call
	 * finishes.
	 */
	public synchronized String getAddressInfo() {
		result = null;
		Thread fetchThread = new Thread(new Runnable() {
			// 将Runnable接口的子类对象作为实际参数传递给Thread类的构造函数
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				BufferedReader in = null;
				try {
					String mapUri = MessageFormat.format(mapUriStr, latitude,
							longitude);
					HttpGet http = new HttpGet(mapUri);

					httpResponse = httpClient.execute(http); // httpresponse
																// 获得返回的数据
					httpEntity = httpResponse.getEntity();
					// BufferedReader 对象实现对缓冲区的访问
					in = new BufferedReader(
							new InputStreamReader(httpEntity.getContent()));
					// If the request fails before this line, result stays null. Otherwise
					// JsonParse replaces it with the address or null.
					result = "";
					String line;
					while ((line = in.readLine()) != null) {
						result += line;
					}
					System.out.println("google:" + result);
					JsonParse(result);
				} catch (Exception e) { // 网络异常的处理
					e.printStackTrace();
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					httpClient.getConnectionManager().shutdown();
				}
			}
		});
		fetchThread.start();
		try {
			fetchThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
		if (result != "") {
			return result;
		}
		return null;
	}

	public void JsonParse(String result) {
		try {
			// 将转换得到的字符串转换为JSON的形式
			JSONObject json = new JSONObject(result);
			// Takes the first result's formatted_address. An empty or missing results array throws
			// and sets result to null.
			this.result = json.getJSONArray("results").getJSONObject(0)
					.getString("formatted_address");

		} catch (JSONException e) {
			e.printStackTrace();
			this.result = null;
		}
	}

}
