package com.soltetix.w22androidapp.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The main API server's address: HTTPURL_HEAD://host:port/HTTPURL_PROJECTNAME/action. A marker
 * file on external storage picks the server: helo_dev.txt the dev one, else helo_stg.txt the
 * staging one, else production. The hosts are placeholder names that stubs/hosts points at
 * this machine.
 */
public class HttpUtil {

	public static final String HTTPURL_HEAD = "https";
	/** Production host. */
	public static final String HTTPURL_IP_Italy = "api.w22.example";
	/** Dev and staging host. */
	public static final String HTTPURL_IP_Ali = "dev.api.w22.example";
	public static final String HTTPURL_PORT_Italy = "443";
	public static final String HTTPURL_PORT_Dev = "443";
	public static final String HTTPURL_PORT_Sta = "443";
	public static final String HTTPURL_PROJECTNAME = "w22";

	/** The "token" field of sendMail.do (placeholder value). */
	public static final String ORIG_TOKEN = "orig-token-placeholder";

	/** The client's "key_check" for the account/registration service (placeholder value). */
	private static final String ORIG_KEY_CHECK = "key-check-placeholder";

	public static String getOrigKeyCheck(Context ctx) {
		return ORIG_KEY_CHECK;
	}

	public static String getURLWithActionName(String methonName) {
		StringBuilder uri = new StringBuilder();
		File ftxt = null;
		//Find the dev enviroment's ip first
		try {
			ftxt = new File(Environment.getExternalStorageDirectory().getPath() + "/helo_dev.txt");
		} catch (Exception e) {

		}

		if (ftxt.exists()) {
			//Dev Environment
			uri.append(HttpUtil.HTTPURL_HEAD).append("://")
					.append(HttpUtil.HTTPURL_IP_Ali).append(":")
					.append(HttpUtil.HTTPURL_PORT_Dev)
					.append("/").append(HttpUtil.HTTPURL_PROJECTNAME)
					.append("/").append(methonName);
		} else {
			//Then look for the sta enviroment's marker file
			try {
				ftxt = new File(Environment.getExternalStorageDirectory().getPath() + "/helo_stg.txt");
			} catch (Exception e) {

			}

			if (ftxt.exists()) {
				//ali sta Environment
				uri.append(HttpUtil.HTTPURL_HEAD).append("://")
						.append(HttpUtil.HTTPURL_IP_Ali).append(":")
						.append(HttpUtil.HTTPURL_PORT_Sta)
						.append("/").append(HttpUtil.HTTPURL_PROJECTNAME)
						.append("/").append(methonName);
			} else {
				//Italy Environment
				uri.append(HttpUtil.HTTPURL_HEAD).append("://")
						.append(HttpUtil.HTTPURL_IP_Italy).append(":")
						.append(HttpUtil.HTTPURL_PORT_Italy)
						.append("/").append(HttpUtil.HTTPURL_PROJECTNAME)
						.append("/").append(methonName);
			}

		}

		return uri.toString();
	}
}
