package com.braveto.helo;

import com.soltetix.w22androidapp.constant.SleepMainNewestDomin;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide state shared by the screens, the receivers and the Bluetooth layer.
 */
public class GlobalData {

	// 蓝牙连接状态 (set by the BLE layer)
	public static boolean status_Connected = false;
	public static boolean status_Connecting = false;
	public static boolean status_Scanning = false;

	public static int POWER_BATTERY = 0;
	public static String GET_BLE_NAME = "";

	public static boolean isOnFirmwareUpdating = false;
	public static boolean isOnBondRequest_OnPause = false;
	public static boolean isReconnect = true;
	public static boolean isInitBle = false;
	public static boolean isEnabled = false;
	public static boolean isRequest = false;
	public static boolean INIT_AT_BOOT = false;

	// 界面状态; after a boot without UI the app counts as in background
	public static boolean isOnPause = true;
	public static boolean isMain = true;
	public static boolean isMainFragment = false;
	public static boolean isMenu = false;
	public static boolean isFriendMainPage = false;

	public static boolean isNewAppOnServer_OnPause = false;
	public static boolean isNewFirmwareOnServer_OnPause = false;
	public static String message_NewAppOnServer = "";
	public static String message_NewFirmwareOnServer = "";

	public static int notification_count_steps = 0;
	public static int notification_count_sleep = 0;
	public static int notification_count_measures = 0;
	public static int notification_count_newapp = 0;
	public static int notification_count_newfw = 0;

	// 当前显示的用户 (the user's own id, or a friend's in friend mode)
	public static int USER_ID = 0;
	public static int groupPosition = 0;
	public static int childPosition = 0;
	public static String FRIEND_NAME = "";
	public static String FRIEND_SEX = "";

	// 主界面数据: List<MainDataList> per day, and the day labels
	@SuppressWarnings("rawtypes")
	public static List GlobalData_list = null;
	public static ArrayList<String> GlobalData_datedata = null;
	public static List<SleepMainNewestDomin> mSleepDominList = new ArrayList<SleepMainNewestDomin>();
}
