/*
 * Holds string constants grouped into account entries, contact details, personal profile values
 * and units of measure. The class has no state or methods. Most values repeat the constant name
 * with SP_ replaced by an inner USER_INFO_ prefix.
 */
package com.soltetix.w22androidapp.constant;

public class PerInfo {
	//手环连接中
	public static final String SP_LINKED_WGN_ACCOUNT="LINKED_WGN_ACCOUNT";
	
	//userId
	public static final String SP_USER_LOGIN_ACCOUNT = "USER_LOGIN_ACCOUNT";
	
	/**
	 * These contact entries use the USER_INFO_ prefix like the profile entries below, unlike the
	 * two account entries above.
	 */
	public static final String SP_USER_PREFIX_CODE = "USER_INFO_PREFIX_CODE";
	public static final String SP_USER_PHONE = "USER_INFO_PHONE";
	public static final String SP_USER_COUNTRY_CODE = "USER_INFO_COUNTRY_CODE";
	public static final String SP_USER_EMAIL = "USER_INFO_EMAIL";
	
	//个人信息
	public static final String SP_USER_NAME = "USER_INFO_NAME";
	public static final String SP_USER_SURNAME = "USER_INFO_SURNAME";
	public static final String SP_USER_BIRTHDAY = "USER_INFO_BIRTHDAY";
	public static final String SP_USER_ORIENTATION = "USER_INFO_ORIENTATION";
	public static final String SP_USER_HAND = "USER_INFO_HAND";
	public static final String SP_USER_GENDER = "USER_INFO_GENDER";
	public static final String SP_USER_HEIGHT = "USER_INFO_HEIGHT";
	public static final String SP_USER_WEIGHT = "USER_INFO_WEIGHT";
	public static final String SP_USER_BLOOD_GROUP = "USER_INFO_BLOOD_GROUP";
	/**
	 * The lower and upper blood pressure values are kept as two separate entries.
	 */
	public static final String SP_USER_BLOOD_PRESSURE_MIN = "USER_INFO_BLOOD_PRESSURE_MIN";
	public static final String SP_USER_BLOOD_PRESSURE_MAX = "USER_INFO_BLOOD_PRESSURE_MAX";
	public static final String SP_USER_RACE_CODE = "USER_INFO_RACE_CODE";
	
	//计量单位
	public static final String SP_USER_UM_WEIGHT = "USER_INFO_UM_WEIGHT";
	public static final String SP_USER_UM_HEIGHT = "USER_INFO_UM_HEIGHT";
}
