/*
 * Lazily creates one DefaultHttpClient and returns that same instance to every caller; the method
 * is synchronized so only one gets stored.
 */
package com.soltetix.w22androidapp.net;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClientHelper {
	 private  static HttpClient httpClient;
	 
	 public  synchronized static HttpClient getHttpClient() {
		    if (httpClient == null) {
		        try {
		        	httpClient = new DefaultHttpClient();				
				} catch (Exception e) {
					e.printStackTrace();
					// This fallback client is not stored, so the field stays null and the next
					// call tries again.
					return new DefaultHttpClient();
				}
		    }
		 return httpClient;
	 }

}
