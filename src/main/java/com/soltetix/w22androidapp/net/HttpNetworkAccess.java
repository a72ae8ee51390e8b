/*
 * Static helpers that check connectivity and run a blocking form POST. getPostRequest wraps its
 * arguments in an HttpAccessPair, runs HttpAsynctask and waits for its result map, turning any
 * non-success outcome into null. The public constants name response keys.
 */
package com.soltetix.w22androidapp.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.soltetix.w22androidapp.constant.HttpAccessPair;
import com.braveto.helo.CheckInternetStatus;
import com.braveto.helo.Get;
import com.braveto.helo.MyApplication;
import com.braveto.helo.Worker;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class HttpNetworkAccess {
	
	public static final String RESPONSE_STATUS_CODE = "statusCode";
	public static final String RESPONSE_DATA = "info";
	public static final String RESPONSE_DATA_APPUP = "data";
	public static final String RESPONSE_CONTENT = "content";
	
	/** 检查网络是否可用,网络是否连接上,是不是有效的 */
	public static boolean isNetworkAvailable(Context context) {

		if (context == null)
			return false;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;

		NetworkInfo[] info = cm.getAllNetworkInfo();
		if (info != null && info.length > 0) {
			for (int i = 0; i < info.length; i++) {
				// A connected interface alone is not enough, because MyApplication.isNetConn must
				// also be true; with no interfaces reported the result is false.
				if (info[i].getState() == NetworkInfo.State.CONNECTED&& MyApplication.isNetConn) {
					return true;
				}
			}
		}
		return false;
	}
	
	// 检查网络是否可用,网络是否连接上,是不是有效的(在指定的时间内能访问到网络数据)
	public static boolean isNetworkAvailableIntime(Context context) {
		
		Worker worker = null;
		Process process = null;

		if (context == null)
			return false;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		// process and worker are always null here; if this check with 3000 returns false, the
		// answer comes from Get.Do(context).
		if (CheckInternetStatus.isNetworkAvailable(cm, process, worker,3000)) {
			return true;
		}
		return Get.Do(context); 
	}
	
	public static String getPostRequest( Context context ,  String url , List<NameValuePair> pairList ){
		
		HttpAccessPair httpAccessPair = new HttpAccessPair();
		httpAccessPair.setUrl(url);
		httpAccessPair.setPairList(pairList);
		
		HttpAsynctask httpAsynctask = new HttpAsynctask();
		String data = null;
		try {
			// get() blocks the calling thread until the background request finishes; an
			// interruption or execution failure is swallowed and gives null.
			Map<String,String> result = httpAsynctask.execute(httpAccessPair).get();
			if( result.get("status").equals("success") ){
				return result.get("data");
			}
		} catch (Exception e) {
		}
		return data;
	}
	
}
