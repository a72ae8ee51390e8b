/*
 * Checks vital sign readings against user-set bounds and sends out alerts about a measurement.
 * Bounds, alert switches, the user's name and emergency numbers are all read from preferences
 * through PrefUtils as strings. guardianCheck returns 1 for a reading outside its stored range and
 * 0 otherwise. notifyCheck builds message texts from the readings and, depending on the switches,
 * posts a local notification, sends SMS to up to three numbers and starts a background server
 * request that carries the switch values. The request listener callbacks only log.
 */
package com.soltetix.w22androidapp.fragment.sos;

import android.content.Context;
import android.util.Log;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.net.NetWorkAccessTools;
import com.soltetix.w22androidapp.service.SendSMSManager;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.UserInformationUtils;
import com.braveto.helo.MyApplication;

import org.json.JSONObject;

public class GuardianHelper implements NetWorkAccessTools.RequestTaskListener<JSONObject>{
	
	/**体征正常范围上下限*/
	public static final String higherValue_HeartRate = "GUARDIAN_HIGHERVALUE_HEARTRATE";
	/**
	 * Preference keys whose values are decimal strings; guardianCheck parses them as inclusive
	 * bounds.
	 */
	public static final String lowerValue_HeartRate = "GUARDIAN_LOWERVALUE_HEARTRATE";
	public static final String higherValue_BreathRate = "GUARDIAN_HIGHERVALUE_BREATHRATE";
	public static final String lowerValue_BreathRate = "GUARDIAN_LOWERVALUE_BREATHRATE";
	public static final String higherValue_Systolic = "GUARDIAN_HIGHERVALUE_SYSTOLIC";
	public static final String lowerValue_Systolic = "GUARDIAN_LOWERVALUE_SYSTOLIC";
	public static final String higherValue_Dyastolic = "GUARDIAN_HIGHERVALUE_DYASTOLIC";
	public static final String lowerValue_Dyastolic = "GUARDIAN_LOWERVALUE_DYASTOLIC";
	
	/**
	 * These values match the cases of the switch in guardianCheck; any other flag value yields no
	 * warning.
	 */
	public static final int flag_Dyastolic = 1;
	public static final int flag_Systolic = 2;
	public static final int flag_HeartRate = 3;
	public static final int flag_BreathRate = 4;
	
	/**本人测量后提醒本人*/
	public static final String notifyOnMe = "GUARDIAN_NOTIFYONME";
	public static final String notifyOnMeNew = "GUARDIAN_NOTIFYONME_NEW";
	
	/**
	 * 收听人同步警报给它的监听者
	 */
	public static final String toMyFollowerOnWecare = "GUARDIAN_TOMYFOLLOWERONWECARE";
	
	/**
	 * 本人测量后紧急号码提醒
	 */
	public static final String SOS_Function = "GUARDIAN_SOS_FUNCTION";
	/**
	 * Each emergency number is stored as a prefix plus a number and sent as their concatenation.
	 */
	private static final String USER_INFO_SOS_PREFIX1 = "User_info_sos_prefix1";
	private static final String USER_INFO_SOS_NUMBER1 = "User_info_sos_number1";
	private static final String USER_INFO_SOS_PREFIX2 = "User_info_sos_prefix2";
	private static final String USER_INFO_SOS_NUMBER2 = "User_info_sos_number2";
	private static final String USER_INFO_SOS_PREFIX3 = "User_info_sos_prefix3";
	private static final String USER_INFO_SOS_NUMBER3 = "User_info_sos_number3";

	
	private Context context;
	
	/**
	 * Static and public, so all instances share and bump one counter for notification ids.
	 */
	public static int FLAG_NOTIFY = 1001;

	private static final int SAVE_NOTIFY_TO_SERVER = 5;
	public GuardianHelper(Context context){
		this.context = context;
	}
	
	/**
	 * 正常人体征范围验证---单个
	 */
	public int guardianCheck(int data , int flag) {
		// 0 is the result unless both bounds exist and the reading falls outside them.
		int warn = 0;
		String higherStr = "";
		String lowerStr = "";
		switch(flag){
		case 1:
			lowerStr = PrefUtils.getString(context, lowerValue_Dyastolic, "");
			higherStr = PrefUtils.getString(context, higherValue_Dyastolic, "");
			break;
		case 2:
			lowerStr = PrefUtils.getString(context, lowerValue_Systolic, "");
			higherStr = PrefUtils.getString(context, higherValue_Systolic, "");
			break;
		case 3:
			lowerStr = PrefUtils.getString(context, lowerValue_HeartRate, "");
			higherStr = PrefUtils.getString(context, higherValue_HeartRate, "");
			break;
		case 4:
			lowerStr = PrefUtils.getString(context, lowerValue_BreathRate, "");
			higherStr = PrefUtils.getString(context, higherValue_BreathRate, "");
			break;
		default:
			break;
		}
		// If either bound is unset (empty string), no warning is given. Example: heart rate bounds
		// "60" and "100" give 0 for data 60 or 100 and 1 for data 101 or 59.
		if(!("".equals(lowerStr)) && !("".equals(higherStr))){
			// A stored bound that is not an integer makes parseInt throw NumberFormatException.
			int lowerValue = Integer.parseInt(lowerStr);
			int higherValue = Integer.parseInt(higherStr);
			if(data<= higherValue && data >= lowerValue){
				warn = 0;
			} else {
				warn = 1;
			}
		}
		return warn;
	}
	
	/**
	 * 正常人体征范围验证后进行提示
	 * 提示对象：1.friend msg 2.emergency number msg 3.follower notification msg
	 * */
	public void notifyCheck(String bp , String hr , String br){
		String userName = PrefUtils.getString(context, "USER_INFO_NAME", "");
		String userSurName = PrefUtils.getString(context, "USER_INFO_SURNAME", "");
		
		// Each switch is on only when its stored string is exactly "1". A missing value defaults
		// to "0", meaning off.
		String isCheck_notifyOnMe = PrefUtils.getString(context, notifyOnMe, "0");
		String isCheck_notifySOS = PrefUtils.getString(context, SOS_Function, "0");
		String isCheck_followerNotification = PrefUtils.getString(context, toMyFollowerOnWecare, "0");
		
		String sos_number1 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER1, "");
		String sos_number2 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER2, "");
		String sos_number3 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER3, "");
		
		String sos_prefix1 = PrefUtils.getString(context, USER_INFO_SOS_PREFIX1, "");
		String sos_prefix2 = PrefUtils.getString(context, USER_INFO_SOS_PREFIX2, "");
		String sos_prefix3 = PrefUtils.getString(context, USER_INFO_SOS_PREFIX3, "");
		
		String content_tofriend;
		String content_tomy_tofollower;
		
		// Each part is a localized label, a space, then the raw reading string.
		String context_BP = context.getString(R.string.text_myreport_bp)+" "+ bp;
		String context_HR = context.getString(R.string.text_myreport_hr)+" "+ hr;
		String context_ER = context.getString(R.string.text_myreport_br1)+" "+ br;
		
		// A breath rate of "0" leaves the breath rate part out of both texts. br must be an
		// integer string, or valueOf throws before anything is sent.
		if(Integer.valueOf(br)==0){
			content_tofriend = context.getString(R.string.guardian_notify_measure_content1) +" "+ userName +" "+  userSurName +": "+ context_BP +" - "+ context_HR +". "+ context.getString(R.string.guardian_notify_measure_content2);
			content_tomy_tofollower = context.getString(R.string.guardian_notify_measure_content1) +" "+ userName +" "+  userSurName +": "+ context_BP +" - "+ context_HR +". ";
		}else{
			content_tofriend = context.getString(R.string.guardian_notify_measure_content1) +" "+ userName +" "+  userSurName +": "+ context_BP +" - "+ context_HR +" - "+ context_ER +". "+ context.getString(R.string.guardian_notify_measure_content2);
			content_tomy_tofollower = context.getString(R.string.guardian_notify_measure_content1) +" "+ userName +" "+  userSurName +": "+ context_BP +" - "+ context_HR +" - "+ context_ER +". ";
		}
		
		String content_email_tofriend_bp = context.getString(R.string.guardian_notify_measure_content1) +" "+ userName +" "+  userSurName +" : "+ context_BP + " . "+ context.getString(R.string.guardian_notify_measure_content2);
		String content_email_tofriend_br = context.getString(R.string.guardian_notify_measure_content1) +" "+ userName +" "+  userSurName +" : "+ context_ER + " . "+ context.getString(R.string.guardian_notify_measure_content2);
		String content_email_tofriend_hr = context.getString(R.string.guardian_notify_measure_content1) +" "+ userName +" "+  userSurName +" : "+ context_HR + " . "+ context.getString(R.string.guardian_notify_measure_content2);
		
		// The server receives the friend text behind this fixed prefix.
		String content = "GUARDIAN<"+ content_tofriend;
		
	    if("1".equals(isCheck_notifyOnMe)){//系统通知
	    	// The counter is raised before use, so the first notification gets id 1002 and each
	    	// later one a new id.
	    	FLAG_NOTIFY++;
	    	Log.d("sqs", "定是测量发送通知给自己FLAG_NOTIFY = "+FLAG_NOTIFY);
	    	MyApplication.NotificationGuardian(content_tomy_tofollower, FLAG_NOTIFY);
	    }
	    
	    if("1".equals(isCheck_notifySOS)){//短消息通知
	    	
	    	// Unset prefixes or numbers are empty strings, so an unset slot becomes an empty
	    	// address.
	    	SendSMSManager.getInstance().sendGuardianMessage(sos_prefix1+sos_number1, sos_prefix2+sos_number2, sos_prefix3+sos_number3, content_tofriend);
	    }
	    
	    //邮件发送紧急情况
        String emailTile = context.getResources().getString(R.string.email_guardian1_title);
	    Log.d("sqs", "开始notifyHttpClient上传...");
        // The server request runs on its own thread so that network I/O stays off the calling
        // thread. It runs whatever the switches are and passes the SOS and follower switch strings
        // along. The captured locals are never reassigned, which lets the anonymous class use
        // them.
        new Thread(new Runnable(){

			@Override
			public void run() {
				String guardianSOSEmail = HttpUrlRequest.getInstance().guardianSOSEmail(context, UserInformationUtils.getUserIDLocal(context), emailTile, content, isCheck_notifySOS, isCheck_followerNotification, "sendMessageToGuardian.do");
				Log.d("sqs", "guardianSOSEmail"+guardianSOSEmail);
			}
        	
        }).start();
	}

	@Override
	public void onRequestStart(int requestCode) {
		Log.d("sqs", "开始notify上传...");
		
	}

	@Override
	public void onRequestLoading(int requestCode, long current, long count) {
		
		
	}

	@Override
	public void onRequestSuccess(JSONObject t, int requestCode) {
		// Only request code 5 is logged on success; other codes are ignored.
		switch(requestCode){
		case SAVE_NOTIFY_TO_SERVER:
			Log.d("sqs", "notify上传成功:"+t.toString());
			break;
		}
		
	}

	@Override
	public void onRequestFail(int requestCode) {
		Log.d("sqs", "notify上传失败:"+requestCode);
		
	}

	@Override
	public void onRequestFinish() {
		
	}
}
