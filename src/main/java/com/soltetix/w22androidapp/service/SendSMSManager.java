/*
 * Builds emergency text messages from the stored user name and surname, the current time and
 * localized resource strings, then sends them through the default SmsManager to up to three phone
 * numbers. sendMessage1 builds map links from a latitude and longitude and hands everything to
 * sendTextMessage, which picks the link variants for each recipient from that recipient's prefix.
 * sendMessage2 builds a single text saying the location is missing and sends it through
 * sendErrorMessage and sendGuardianMessage. A number passed as an empty string is skipped, and
 * text longer than 70 characters is split with divideMessage before sending.
 */
package com.soltetix.w22androidapp.service;

import android.content.Context;
import android.telephony.SmsManager;
import android.util.Log;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.utils.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SendSMSManager {

	private static final String TAG = SendSMSManager.class.toString();
	private static SendSMSManager instance = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call; the
	 * class holds no other per-instance state.
	 */
	public static SendSMSManager getInstance() {
		if (instance == null) {
			instance = new SendSMSManager();
		}
		return instance;
	}
	/**
	 * Builds one text from the name, surname, time and the missing-location string. If no name or
	 * surname is saved, both default to empty strings, so the text then starts with two spaces.
	 */
	public boolean sendMessage2(Context context,int userID, String num1,String num2,String num3) {
		// Formats local time as year-month-day and then hours:minutes:seconds on a 24-hour clock,
		// using the device's default locale.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		String time = sDateFormat.format(new Date());
		String userName = PrefUtils.getString(context,"USER_INFO_NAME", "");
		String userSurname = PrefUtils.getString(context,"USER_INFO_SURNAME", "");
		String failMessage = userName + " " + userSurname + " " +
				  context.getResources().getString(R.string.sos_sms_activate) + " "
				  + time + " "+
				  context.getResources().getString(R.string.sos_sms_location)+
				  ": "+context.getResources().getString(
				  R.string.location_missed);
		return sendErrorMessage(num1,num2,num3,failMessage);
	}

	/**
	 * Each recipient gets a header text with name and time, then two link texts whose host is
	 * chosen from that recipient's prefix in pre1 to pre3.
	 */
	public boolean sendMessage1(Context context, int userID, String latitude, String longitude,
			String num1,String num2,String num3,String pre1,String pre2,String pre3) {
    	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault()); 
    	String time = sDateFormat.format(new Date());
		// All four links share the same query, loc: followed by the latitude, a comma and the
		// longitude, for example loc:48.1,11.5; they differ only in host.
		String shortUrl = "http://www.google.com/maps?q=loc:" + latitude + ","+ longitude;
		String shortUrl1 = "http://www.google.cn/maps?q=loc:" + latitude + ","+ longitude;
		String shortTestUrl = "http://maps.google.com/maps?q=loc:" + latitude + ","+ longitude;
		String shortTestUrl1 = "http://maps.google.cn/maps?q=loc:" + latitude + ","+ longitude;
		if (shortUrl != "" && shortUrl != null) {
				String userName = PrefUtils.getString(context,"USER_INFO_NAME", "");
				String userSurname = PrefUtils.getString(context,"USER_INFO_SURNAME", "");
				// message1 ends with the location label and a space but holds no position; the
				// position reaches the recipient only in the separate link texts.
				String message1 = userName + " " + userSurname + " " +
						   context.getResources().getString(R.string.sos_sms_activate) + " "
						   + time + " "+
						   context.getResources().getString(R.string.sos_sms_location)+
						   " "  ;
				// message2 and message4 carry the .com hosts, while message3 and message5 carry
				// the .cn hosts; the browser and maps labels alternate between the pairs.
				String message2 = context.getResources().getString(R.string.sos_message_browser)+
						": " + shortUrl;
				String message3 = context.getResources().getString(R.string.sos_message_browser)+
						": " + shortUrl1;
				String message4 = context.getResources().getString(R.string.sos_message_google_maps)+
						": " + shortTestUrl;
				String message5 = context.getResources().getString(R.string.sos_message_google_maps)+
						": " + shortTestUrl1;
				SmsManager smsManager = SmsManager.getDefault();
				return sendTextMessage(num1,num2,num3,message1,
						message2, message3, message4, 
						message5, smsManager,pre1,pre2,pre3);
		} else {
			return false;
		}
	}

	public boolean sendGuardianMessage(String num1,String num2,String num3,String message) {
		SmsManager smsManager = SmsManager.getDefault();
		Log.d("sqs","sms!!" + num1 + " :" + num2);
		// A long text is split into parts, and each part goes to number 1, 2 and 3 in turn before
		// the next part is sent, so every recipient gets the parts in order.
		if (message.length() > 70) {
			List<String> contents = smsManager.divideMessage(message);
			for (String sms : contents) {
				if(!"".equals(num1))
					smsManager.sendTextMessage(num1, null, sms, null, null);
				if(!"".equals(num2))
					smsManager.sendTextMessage(num2, null, sms, null, null);
				if(!"".equals(num3))
					smsManager.sendTextMessage(num3, null, sms, null, null);
			}
		} else {
			if(!"".equals(num1))
				smsManager.sendTextMessage(num1, null, message, null, null);
			if(!"".equals(num2))
				smsManager.sendTextMessage(num2, null, message, null, null);
			if(!"".equals(num3))
				smsManager.sendTextMessage(num3, null, message, null, null);
		}
		return false;
	}

	private boolean sendErrorMessage(String num1,String num2,String num3,String errorMsg) {
		// Sent like a guardian message: split when long, to each number that is set.
		sendGuardianMessage(num1, num2, num3, errorMsg);
		return true;
	}

	// Numbers with the +86 prefix get the google.cn links, all others the google.com links
	private boolean sendTextMessage(String num1,String num2,String num3,
                                    String message1,String message2,String message3,
                                    String message4,String message5,SmsManager smsManager,
                                    String pre1,String pre2,String pre3) 
	{
		// Only message1's length is tested; the link texts are sent whole in both branches. For a
		// long header, every split part goes to all recipients first, and only then does each
		// recipient get its two link texts.
		if (message1.length() > 70) 
		{
			List<String> contents = smsManager.divideMessage(message1);
			for (String sms : contents) 
			{
				if(!"".equals(num1))
					smsManager.sendTextMessage(num1, null, sms, null, null);
				if(!"".equals(num2))
					smsManager.sendTextMessage(num2, null, sms, null, null);
				if(!"".equals(num3))
					smsManager.sendTextMessage(num3, null, sms, null, null);
			}
			// The prefix match is exact: "+86" selects message3 and message5, and any other value,
			// including null, falls through to message2 and message4.
			if(!"".equals(num1)) {
				if ("+86".equals(pre1)) {
					smsManager.sendTextMessage(num1, null, message3, null, null);
					smsManager.sendTextMessage(num1, null, message5, null, null);
				} else {
					smsManager.sendTextMessage(num1, null, message2, null, null);
					smsManager.sendTextMessage(num1, null, message4, null, null);
				}
			}
			if(!"".equals(num2)){
				if ("+86".equals(pre2)) {
					smsManager.sendTextMessage(num2, null, message3, null, null);
					smsManager.sendTextMessage(num2, null, message5, null, null);
				} else {
					smsManager.sendTextMessage(num2, null, message2, null, null);
					smsManager.sendTextMessage(num2, null, message4, null, null);
				}
			}
			if(!"".equals(num3)){
				if ("+86".equals(pre3)) {
					smsManager.sendTextMessage(num3, null, message3, null, null);
					smsManager.sendTextMessage(num3, null, message5, null, null);
				} else {
					smsManager.sendTextMessage(num3, null, message2, null, null);
					smsManager.sendTextMessage(num3, null, message4, null, null);
				}
			}
		} 
		else 
		{
			// A short header is sent whole, and each recipient gets its three texts one after
			// another; with all three numbers set that makes nine sends, in the order number 1, 2,
			// 3.
			if(!"".equals(num1)){
				if ("+86".equals(pre1)) {
					smsManager.sendTextMessage(num1, null, message1, null, null);
					smsManager.sendTextMessage(num1, null, message3, null, null);
					smsManager.sendTextMessage(num1, null, message5, null, null);
				} else {
					smsManager.sendTextMessage(num1, null, message1, null, null);
					smsManager.sendTextMessage(num1, null, message2, null, null);
					smsManager.sendTextMessage(num1, null, message4, null, null);
				}
			}
			if(!"".equals(num2)){
				if ("+86".equals(pre2)) {
					smsManager.sendTextMessage(num2, null, message1, null, null);
					smsManager.sendTextMessage(num2, null, message3, null, null);
					smsManager.sendTextMessage(num2, null, message5, null, null);
				} else {
					smsManager.sendTextMessage(num2, null, message1, null, null);
					smsManager.sendTextMessage(num2, null, message2, null, null);
					smsManager.sendTextMessage(num2, null, message4, null, null);
				}
			}
			if(!"".equals(num3)){
				if ("+86".equals(pre3)) {
					smsManager.sendTextMessage(num3, null, message1, null, null);
					smsManager.sendTextMessage(num3, null, message3, null, null);
					smsManager.sendTextMessage(num3, null, message5, null, null);
				} else {
					smsManager.sendTextMessage(num3, null, message1, null, null);
					smsManager.sendTextMessage(num3, null, message2, null, null);
					smsManager.sendTextMessage(num3, null, message4, null, null);
				}
			}
		}
		// Returns true whenever this method completes, whether or not any number was set.
		return true;
	}
}
