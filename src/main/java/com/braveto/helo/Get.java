package com.braveto.helo;

import android.content.Context;
import android.util.Log;

import com.soltetix.w22androidapp.utils.HttpUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The network check's second opinion when the ping fails: the network counts as usable when the
 * main API server answers an HTTP GET at all within a short time.
 */
public class Get {
	private static final String TAG = Get.class.getSimpleName();
	private static final int TIMEOUT = 3000;

	public static boolean Do(Context context) {
		final boolean[] answered = {false};
		Thread request = new Thread() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(HttpUtil.getURLWithActionName("")).openConnection();
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					answered[0] = connection.getResponseCode() > 0;
				} catch (Exception e) {
					Log.i(TAG, "no answer: " + e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		};
		// The request runs off the caller's thread (callers may be on the main thread) and is
		// waited for at most the timeouts.
		request.start();
		try {
			request.join(2 * TIMEOUT);
		} catch (InterruptedException e) {
			return false;
		}
		return answered[0];
	}
}
