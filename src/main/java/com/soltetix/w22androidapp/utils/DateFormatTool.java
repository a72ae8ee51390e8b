/*
 * Converts between the current or a given time and formatted strings, and turns byte arrays into
 * hex text or big-endian integers. Each date method builds its own SimpleDateFormat with the
 * default locale and time zone, so no formatter is shared between calls. The three parse helpers
 * return 0 on ParseException.
 */
package com.soltetix.w22androidapp.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * 日期格式化类
 * SuppressLint   lint代码检查
 */
@SuppressLint("SimpleDateFormat")
public class DateFormatTool {
	public static String getDate(){
		String str= "";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		Date curDate =  new Date(System.currentTimeMillis());
		str = formatter.format(curDate);
		return str;
	}
	public static String getDateAndTime(){
		String str= "";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		Date curDate =  new Date(System.currentTimeMillis());
		str = formatter.format(curDate);
		return str;
	}
	public static String getCurrentDate(){
		String str= "";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm",Locale.getDefault());
		Date curDate =  new Date(System.currentTimeMillis());
		str = formatter.format(curDate);
		return str;
	}
	////获得当前时间戳
    public static long getCurrentTime(){
    	return System.currentTimeMillis();
    }
    ////传进去日期长整型
    public static long getSpecialTime(String date){
    	long times = 0;
    	SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",Locale.getDefault());
    	try {
			// Appending "-00-00-00" fills in the hours, minutes and seconds, so a yyyy-MM-dd
			// string parses as local midnight of that day.
			times = sdr.parse(date+"-00-00-00").getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return times;
    }
    ////2016年04月27日,经过转换获得当前的长整形时间
    public static long getDateToTime(String date){
    	long times = 0;
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日",Locale.getDefault());
    	try {
			// The pattern ends at the day, and parse(String) stops once the pattern is matched, so
			// the appended suffix is not read and the result is local midnight.
			times = dateFormat.parse(date+"-00-00-00-00-00-00").getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return times;
    }
    ////传入进的日期和时间，进行转换成毫秒
    public static long getSpecialDateTime(String dateAndTime){
    	long times = 0;
    	SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",Locale.getDefault());
    	try {
			// The input must already have the full yyyy-MM-dd-HH-mm-ss form.
			times = sdr.parse(dateAndTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return times;
    }
    
    ////根据时间戳转换日期
    public static String times2Date(String times){
    	String date="";
    	SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日",Locale.getDefault());
		// The text is read as milliseconds since the epoch; Long.valueOf throws
		// NumberFormatException for non-numeric input.
		long lcc = Long.valueOf(times);
		date = sdr.format(new Date(lcc));
    	return date;
    }
    ////根据时间戳转换日期时间
    public static String times2DateClock(String times){
    	String date="";
    	SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss",Locale.getDefault());
		long lcc = Long.valueOf(times);
		date = sdr.format(new Date(lcc));
    	return date;
    }
    
    public static final String bytesToHexString(byte[] bArray) {
     // Each byte becomes two uppercase hex digits, so {0x0A, 0xFF} gives "0AFF"; the 0xFF mask
     // stops negative bytes from sign-extending.
     StringBuffer sb = new StringBuffer(bArray.length);
     String sTemp;
     for (int i = 0; i < bArray.length; i++) {
      sTemp = Integer.toHexString(0xFF & bArray[i]);
      if (sTemp.length() < 2)
       sb.append(0);
      sb.append(sTemp.toUpperCase());
     }
     return sb.toString();
    }
    
    
    
    public static int byte2IntBE(byte[] src,int index ,int len){
        // Only the start index is checked; if len reaches past the end, the array access itself
        // throws.
        if(src.length - 1 < index){
            throw new ArrayIndexOutOfBoundsException("byte2IntBE++out of array");
        }
        int res = 0xff;
        if(len == 1){
            res =  (src[index] & 0xff);
        }else if(len == 2){
            // Big-endian: {0x01, 0x02} at index 0 with len 2 gives 0x0102 = 258.
            res =  ((src[index]&0xff)<<8 | src[index + 1] & 0xff);
        }else if(len == 3){
            res =  (((src[index]&0xff)<<8 | src[index + 1]&0xff)<<8 | src[index + 2] & 0xff) ;
        }else{
            // Any len other than 1, 2 or 3 reads four bytes; if the first byte's top bit is set,
            // the result is negative.
            res =  ((((src[index]&0xff)<<8 | src[index + 1]&0xff)<<8 | src[index + 2]&0xff)<<8 | src[index + 3] & 0xff) ;
        }
        return res;
    }
}
