package com.soltetix.w22androidapp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time helpers of the main screen, the sleep detail and the HTTP headers. Stamps are seconds
 * since the epoch; date texts are "yyyy-MM-dd HH:mm:ss" in the default time zone.
 */
public class TimeUtils {

	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	/** "yyyy-MM-dd HH:mm:ss" to a stamp in seconds; 0 when the text does not parse. */
	public static long String2Stamp(String dateTime) {
		try {
			return new SimpleDateFormat(DATE_TIME, Locale.getDefault()).parse(dateTime).getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		} catch (NullPointerException e) {
			return 0;
		}
	}

	/** A stamp in seconds back to "yyyy-MM-dd HH:mm:ss" (the inverse of String2Stamp). */
	public static String times(String stampSeconds) {
		return new SimpleDateFormat(DATE_TIME, Locale.getDefault()).format(new Date(Long.parseLong(stampSeconds) * 1000));
	}

	/**
	 * A sleep length as "HH:mm". The callers pass the sum of the SLEEP LIGHT / SLEEP DEEP values,
	 * which are minutes, and read the text back as hours:minutes.
	 */
	public static String secToTime(long minutes) {
		return unitFormat(minutes / 60) + ":" + unitFormat(minutes % 60);
	}

	/** Two digits at least: 7 gives "07", 12 gives "12". */
	public static String unitFormat(long n) {
		return n < 10 ? "0" + n : "" + n;
	}

	/**
	 * 日期转为星期几：周一为1，周日为7
	 */
	public static int dayForWeek(String pTime) throws Exception {
		// Only the leading yyyy-MM-dd is parsed, in the default time zone; any further text in the
		// string is ignored.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTime(format.parse(pTime));
		int dayForWeek;
		// Calendar numbers Sunday 1 and Monday 2, so subtracting one gives Monday 1 through
		// Saturday 6, and Sunday is set to 7 here.
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			dayForWeek = 7;
		} else {
			dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		}
		return dayForWeek;
	}

	/** The default zone's standard offset from UTC in milliseconds, e.g. "28800000" (header time_zone). */
	public static String offSetTimeZone() {
		return String.valueOf(TimeZone.getDefault().getRawOffset());
	}

	/** The daylight-saving shift in force now in milliseconds, "0" outside DST (header time_dst). */
	public static String offSetSummerTimeZone() {
		TimeZone tz = TimeZone.getDefault();
		return String.valueOf(tz.inDaylightTime(new Date()) ? tz.getDSTSavings() : 0);
	}
}
