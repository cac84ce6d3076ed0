/*
 * Formats the fields of a Calendar as decimal strings, zero-padding all but the year through
 * padLeft, and joins them into a compact year-month-day-hour-minute-second timestamp.
 */
package com.huawei.g3pluginjar.datetime;

import java.util.Calendar;

/**
 * Utility to get date information from the system.
 */
public class DateUtils2 {

  private static final int[] DAYS_IN_MONTH =
    new int[] { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

  public static boolean isBlank(String s) {
    // Null, empty and whitespace-only strings all count as blank.
    return (null == s || 0 >= s.trim().length());
  }

  /**
   * Left-pads with zeros up to len characters, but stops adding zeros once the total reaches 8:
   * padLeft("5", 2) gives "05", and padLeft("123", 10) stops at "00000123". Blank input becomes
   * zeros only, and input that is already len characters or longer comes back unchanged.
   */
  public static String padLeft(String src, int len) {
    String ret = "";
    if(isBlank(src)){
    	src = ret;
    }
    //格式化的结果长度最大值设定为8位
    if(src.length()==8){
    	return src;
    }
    for(int i=0; i<len-src.length(); i++){
    	ret=ret+"0";
    	if(src.length()+ret.length()==8){
    		break;
    	}
    }
    return ret+src;
  }
  
  public static String getYear(Calendar d) {
	    int year = d.get(Calendar.YEAR);
	    return String.valueOf(year);
	  }
  
  public static String getMonth(Calendar d) {
	    int month = d.get(Calendar.MONTH);
	    // Calendar.MONTH counts from 0, so March (2) becomes "03".
	    return padLeft(String.valueOf(month + 1), 2);
	  }

	  public static String getDay(Calendar d) {
	    int day = d.get(Calendar.DAY_OF_MONTH);
	    return padLeft(String.valueOf(day), 2);
	  }

	  public static String getHour(Calendar d) {
	    int hourOfDay = d.get(Calendar.HOUR_OF_DAY);

	    return padLeft(String.valueOf(hourOfDay), 2);
	  }

	  public static String getMinute(Calendar d) {
	    int minute = d.get(Calendar.MINUTE);
	    return padLeft(String.valueOf(minute), 2);
	  }

	  public static String getSecond(Calendar d) {
	    int second = d.get(Calendar.SECOND);
	    return padLeft(String.valueOf(second), 2);
	  }

  public static String getTimestamp(Calendar d) {
    String year = getYear(d);
    String month = getMonth(d);
    String day = getDay(d);
    String hour = getHour(d);
    String minute = getMinute(d);
    String second = getSecond(d);
    // A four-digit year gives 14 digits in all, and each field is read separately from the same
    // Calendar.
    return year + month + day + hour + minute + second;
  }

}
