/*
 * Wraps a single afinal FinalHttp client for asynchronous GET and POST calls whose responses are
 * parsed as JSON and handed to a RequestTaskListener. initNetWorkAccessTools must be called to
 * obtain the instance, and its first call sets the shared client's headers, timeout and retry
 * count. Each request reports start, then loading progress, then either success followed by finish
 * or failure followed by finish, tagged with the caller's requestCode. getParameterMap builds
 * parameter maps and encodeByMD5 produces lowercase MD5 hex strings.
 */
package com.soltetix.w22androidapp.net;

import android.content.Context;
import android.util.Log;

import com.soltetix.w22androidapp.utils.TimeUtils;
import com.braveto.helo.MyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkAccessTools {
	
	/**
	 * Static, but assigned only in the constructor, so it is set once the singleton exists.
	 */
	private static FinalHttp finalHttp;
	private static NetWorkAccessTools netWorkAccessTools;
	
	private static final String TAG = NetWorkAccessTools.class.getSimpleName();
	
	private NetWorkAccessTools(Context context){
		finalHttp = new FinalHttp();
		// Header values are computed once here, so a later time-zone, daylight-saving or VIP
		// change is not reflected in requests sent by this client.
		finalHttp.addHeader("time_zone", TimeUtils.offSetTimeZone() );
		finalHttp.addHeader("time_dst", TimeUtils.offSetSummerTimeZone() );  
		finalHttp.addHeader("vipFlag", MyApplication.Application_Vip+"" );
		System.out.println(TimeUtils.offSetTimeZone() + "  |||  " + TimeUtils.offSetSummerTimeZone());
		
		// The 5000 ms timeout and up to 5 retries apply to every request through this client.
		finalHttp.configTimeout(5000);
		finalHttp.configRequestExecutionRetryCount(5);
	}
	
	public static synchronized NetWorkAccessTools initNetWorkAccessTools(Context context) {
		
		// Once the instance exists, the context passed on later calls is ignored.
		if (netWorkAccessTools == null) {
			netWorkAccessTools = new NetWorkAccessTools(context);
		}
		return netWorkAccessTools;
	}
	
	public void getRequest(final String url, final Map<String, String> params, final int requestCode,final RequestTaskListener<JSONObject> listener) {
		
		final AjaxParams ajaxParams = new AjaxParams(params);
		finalHttp.get(url, ajaxParams, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				Log.v(TAG, "onStart :" + url);
				listener.onRequestStart(requestCode);
				super.onStart();
			}

			@Override
			public void onLoading(long count, long current) {
				Log.v(TAG, "onLoading -count:" + count + " -current:" + current);
				listener.onRequestLoading(requestCode, current, count);
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(String t) {
				Log.v(TAG, "onSuccess :" + t);
				try {
					// The request map is added to the parsed object under "params", so listeners
					// can see what was sent; a body that is not a JSON object goes to onFailure
					// with "decodeError!".
					JSONObject jsonObject = new JSONObject( t );
					jsonObject.put("params", params);
					listener.onRequestSuccess(jsonObject, requestCode);
					listener.onRequestFinish();
				} catch (JSONException e) {
					e.printStackTrace();
					// Routing through onFailure means the listener gets onRequestFail then
					// onRequestFinish instead of success then finish.
					onFailure(null, 0, "decodeError!");
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.v(TAG, "78 onFailure :"+ strMsg);
				listener.onRequestFail(requestCode);
				listener.onRequestFinish();
				super.onFailure(t, errorNo, strMsg);
			}

		});
	}

	public void postRequest(final String url, final Map<String, String> params,
			final Map<String,File> bitmaps,final int requestCode,final RequestTaskListener<JSONObject> listener) {
		final AjaxParams ajaxParams = new AjaxParams(params);
		// With no file map, only the string parameters are sent; a file that cannot be opened is
		// skipped and the request still goes out without it.
		if (bitmaps != null ){
			Set<Map.Entry<String, File>> entrys = bitmaps.entrySet();
			for (Map.Entry<String, File> entry : entrys) {
				String key = entry.getKey();
				File file = entry.getValue();
				try {
					ajaxParams.put(key, file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}			
		}
		finalHttp.post(url, ajaxParams, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
				Log.v(TAG, "onLoading -count:" + count + " current:" + current);
				
				listener.onRequestLoading(requestCode, current, count);
				
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(String t) {
				Log.i(TAG, "onSuccess :" + t + " and the params is "+params.toString());
				try {
					JSONObject jsonObject = new JSONObject( t );
					jsonObject.put("params", params);
					listener.onRequestSuccess(jsonObject, requestCode);
					listener.onRequestFinish();
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(null, 0, "decodeError!");
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.v(TAG, "126 onFailure :"+ strMsg);
				listener.onRequestFail(requestCode);
				listener.onRequestFinish();
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onStart() {
				Log.v(TAG, "onStart :" + url);
				listener.onRequestStart(requestCode);
				super.onStart();
			}
		});
	}
	
	/**
	 * Callbacks for one request, each tagged with the caller's requestCode except onRequestFinish,
	 * which carries none.
	 */
	public interface RequestTaskListener<T>{
		public void onRequestStart(int requestCode);
		public void onRequestLoading( int requestCode , long current , long count );
		public void onRequestSuccess(T t, int requestCode);
		public void onRequestFinish();
		public void onRequestFail(int requestCode);
	}
	
	/**
	 * Pairs key[i] with values[i]. Extra values are ignored, fewer values than keys throws
	 * ArrayIndexOutOfBoundsException, and a repeated key keeps its last value. For example
	 * {"a","b"} with "1","2" gives {a=1, b=2}.
	 */
	public static Map<String, String> getParameterMap( String[] key , String ... values ){
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < key.length; i++) {
			params.put(key[i], values[i]);
		}
		return params;
	}
	
	/**
	 * 将一段字符串用MD5算法加密
	 * @param originstr  需要加密的字符串
	 * @return  md5加密的字符串(全小写)
	 */
	public static String encodeByMD5(String originstr) {
		String encodestr = null;
		char hexDigits[] = {
			'0','1','2','3','4','5','6','7'
			,'8','9','A','B','C','D','E','F' };
		// A null input returns null without hashing.
		if (originstr != null) {
		 try {
		  MessageDigest md = MessageDigest.getInstance("MD5");
		  // If UTF-8 encoding fails, this empty array is hashed instead.
		  byte[] bytes = new byte[0];
		  try {
		   bytes = originstr.getBytes("UTF-8");
		  } catch (Exception e) {
		   e.printStackTrace();
		  }
		  md.update(bytes);
		  byte tmp[] = md.digest();
		  char str[] = new char[16 * 2];
		  int k = 0;
		  for (int i = 0; i < 16; i++) { // 从第一个字节开始，对 MD5 的每一个字节转换成 16 进制字符
		   byte byte0 = tmp[i]; // 取第 i 个字节
		   // byte0 is sign-extended to int before the shift, so the mask is needed: 0xAB is -85,
		   // and -85 >>> 4 & 0xf is 10, giving 'A', while -85 & 0xf is 11, giving 'B'.
		   str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // 取字节中高 4 位的数字转换
		   str[k++] = hexDigits[byte0 & 0xf]; // 取字节中低 4 位的数字转换
		  }
		  encodestr = new String(str); // 换后的结果转换为字符串
		 } catch (Exception e) {
		  e.printStackTrace();
		 }
		}
		// The table yields uppercase digits, so lowercasing turns "AB" into "ab" and the result is
		// 32 lowercase hex characters.
		return encodestr == null ? null : encodestr.toLowerCase();
	}
	
}
