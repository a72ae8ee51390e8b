/*
 * Forwards SOS sending and data upload to ContentMainOperator with the caller's Context, and
 * returns the operator's boolean for the SOS call unchanged.
 */
package com.soltetix.w22androidapp.helper;

import android.content.Context;
import android.util.Log;

import com.soltetix.w22androidapp.operator.ContentMainOperator;

public class ContentMainHelper
{
	private final static String TAG = ContentMainHelper.class.getSimpleName();
	
	public static boolean sendSosRequest(Context context)
	{
		return ContentMainOperator.sendFirstSosRequest(context);
	}
	
	public static void sendLoadDataToServer(Context context)
	{
		Log.i(TAG, "sendLoadDataToServer");
		ContentMainOperator.sendLoadDataToServer(context);
	}
}
