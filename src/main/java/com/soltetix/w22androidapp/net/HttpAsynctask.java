/*
 * Runs one form-encoded POST off the main thread and reports the outcome as a two-entry map. Its
 * "status" is "success" or "exception", and its "data" holds the response body, "Server error" or
 * "Internet error". Only the first HttpAccessPair is read. Time-zone, daylight-saving and VIP-flag
 * headers are attached to each request, and the client comes from HttpClientHelper's shared
 * instance.
 */
package com.soltetix.w22androidapp.net;

import android.os.AsyncTask;
import android.util.Log;

import com.soltetix.w22androidapp.constant.HttpAccessPair;
import com.soltetix.w22androidapp.utils.TimeUtils;
import com.braveto.helo.MyApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpAsynctask extends AsyncTask<HttpAccessPair,Integer,Map<String,String>> {

	@Override
	protected Map<String, String> doInBackground(HttpAccessPair... params) {
		// params[0] is read before the try block, so calling with no arguments throws instead of
		// returning an "exception" map.
		String url = params[0].getUrl();
		List<NameValuePair> pairList = params[0].getPairList();
		HttpPost httpPost = new HttpPost(url); 
		System.out.println("HttpAsynctask start...");
		Map<String,String> map = new HashMap<String,String>();
		try  
		{  
			httpPost.setHeader("time_zone", TimeUtils.offSetTimeZone() );
			httpPost.setHeader("time_dst", TimeUtils.offSetSummerTimeZone() );
			httpPost.setHeader("vipFlag", MyApplication.Application_Vip+"" );
			
			Header[] headerlist = httpPost.getAllHeaders();
			for (int i = 0; i < headerlist.length; i++) {
				Log.i("---------------------", headerlist[i].getName()+"::"+headerlist[i].getValue());
			}
			
			
			httpPost.setEntity(new UrlEncodedFormEntity(pairList, HTTP.UTF_8));  
			// The 8000 ms connect and socket timeouts below are written into the shared client's
			// parameters, so they also apply to any other request made through that same client.
			HttpClient httpClient = HttpClientHelper.getHttpClient();  
			// 连接超时
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 8000); 
		    // 请求超时  
		    httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 8000);  
			HttpResponse httpResponse = httpClient.execute(httpPost);
		    // Only status 200 counts as success; any other code, such as 404 or 302, yields
		    // "Server error" and the body is not returned.
		    if(httpResponse.getStatusLine().getStatusCode() == 200)  
		    {  
		        String result = EntityUtils.toString(httpResponse.getEntity());
		        System.out.println("HttpAsynctask network result:" + result);
		        map.put("status", "success");
		        map.put("data", result);
		        return map;
		    }  else {
		    		Log.i("httpResponse.getStatusLine().getStatusCode()=", httpResponse.getStatusLine().getStatusCode()+"");
		    		// frees the shared client's one connection for the next request
		    		EntityUtils.consume(httpResponse.getEntity());
		    		map.put("status", "exception");
		    		map.put("data", "Server error");
		    		return map;
		    	}
		}  
		catch (Exception e)  
		{  
			// Failures in building the entity, connecting, timing out or reading the body all end
			// here, so callers cannot tell these causes apart.
			map.put("status", "exception");
			map.put("data", "Internet error");
		}
		return map;
	}
}
