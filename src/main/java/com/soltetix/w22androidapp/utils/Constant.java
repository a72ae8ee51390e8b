/*
 * Four public static string values used as keys; the fields are not final.
 */
package com.soltetix.w22androidapp.utils;

public class Constant {
	public static String WEKUP="wekup";
	public static String DEEPSLEEP="deepSleep";
	public static String SLEEPCONTENTTEMP="sleepContentTemp";
	public static String LIGHTSLEEP="lightSleep";
}
