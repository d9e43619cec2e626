/*
 * Static helpers for text and time display: blank checks, date parsing and formatting,
 * relative-time labels, duration strings, comma joining, mention rewriting and app version lookup.
 * The shared per-thread yyyy-MM-dd formatter serves toDate and friendlyTime(Date); the other
 * formatters are created per call.
 */
package com.cysaro.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StringUtil {

	/**
	 * Treats null, the empty string and the text "null" in any letter case as blank;
	 * whitespace-only text is not blank.
	 */
	public static boolean isBlank(String str) {
		if (str == null || str.length() == 0) {
			return true;
		} else {
			if (str.toLowerCase().equals("null")) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own day-precision formatter.
	 */
	private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd");
		}
	};

	public static void main(String[] args) {
		Date d = new Date();
		d.setTime(14004470989977l);
		System.out.println(friendlyTime(d));
	}

	public static String friendlyTime(String sdate) {
		Date time = toDate(sdate);
		return friendlyTime(time);
	}
	public static String ParseDate(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
	}

	/**
	 * The ThreadLocal here is local to this call and just hands back the caller's format, so that
	 * format object is used directly; unparseable text gives "Unknown".
	 */
	public static String friendlyTime(String sdate, final SimpleDateFormat format) {
		Date time = null;
		ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
			@Override
			protected SimpleDateFormat initialValue() {
				return format;
			}
		};
		String ftime = "Unknown";
		try {
			time = dateFormater2.get().parse(sdate);
		} catch (ParseException e) {
			return ftime;
		}
		ftime = friendlyTime(time);
		return ftime;
	}

	public static String friendlyTime(Date time) {
		String ftime = "";
		if (time == null) {
			return "Unknown";
		}
		Calendar cal = Calendar.getInstance();

		String curDate = dateFormater2.get().format(cal.getTime());
		String paramDate = dateFormater2.get().format(time);

		// Both instants are cut into whole days of epoch milliseconds; e.g. lt 100 and ct 101 give
		// days 1. Same calendar date is checked first, and a future time gives a negative count,
		// which lands in the weekday branch.
		long lt = time.getTime() / DateUtils.DAY_IN_MILLIS;
		long ct = cal.getTimeInMillis() / DateUtils.DAY_IN_MILLIS;
		int days = (int) (ct - lt);
		if (curDate.equals(paramDate)) {
			// Today shows as a 12-hour time whose AM or PM marker is replaced by its Chinese word.
			SimpleDateFormat sdf = new SimpleDateFormat("a hh:mm");
			ftime = sdf.format(time).replace("AM", "上午")
					.replace("PM", "下午");
		} else if (days == 1) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			ftime = "昨天 " + sdf.format(time) ;
		} else if (days < 7) {
			// Within the past week the label is the weekday name, with 周 turned into 星期.
			SimpleDateFormat sdf = new SimpleDateFormat("E");
			ftime = sdf.format(time).replace("周","星期") ;
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
	 		ftime = sdf.format(time) ;
		}
		return ftime;
	}
 

	/**
	 * Returns null when the text is not yyyy-MM-dd, which friendlyTime(String) turns into
	 * "Unknown".
	 */
	public static Date toDate(String sdate) {
		Date date = null;
		try {
			date = dateFormater2.get().parse(sdate);
		} catch (ParseException e) {
		}
		return date;
	}

	public static String toNormalStringTime(Date date) {
		if (date == null) {
			return "1900-01-01 00:00:00.000";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		return sdf.format(date) ;
	}
	
	public static String toActiveTime(Date date){
		if (date == null) {
			return "01月01日00:00";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日HH:mm");
		return sdf.format(date) ;
	}
	
	public static String toNormalStringDate(Date date) {
		if (date == null) {
 			return "" ;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date) ;
	}
	
	public static String toDayOfManth(Date date) {
		if (date == null) {
 			return "" ;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("dd");
		return sdf.format(date) ;
		
	}
	public static String toMonthOfYear(Date date) {
		if (date == null) {
 			return "" ;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("MM");
		return sdf.format(date) ;
		
	}
	
	/**
	 * Appends each element plus a comma, then drops the last character; e.g. [1, 2] gives "1,2".
	 * An empty list makes substring(0, -1) throw.
	 */
	public static String listToCommmaString(List l){
		String rtn = "";
		for(Object o:l){
			rtn +=  o.toString() + ",";
		}
		return rtn.substring(0,rtn.length()-1);
	}
	
	/**
	 * Example: 3725000 ms gives 3725 s, then 62 min 5 s, then 1 h 2 min, printed as 1小时2分钟5秒.
	 * Leftover milliseconds under a second are dropped.
	 */
	public static String formatLongToTimeStr(Long l) {
		int hour = 0;
		int minute = 0;
		int second = l.intValue() / 1000;

		if (second >= 60) {
			minute = second / 60;
			second = second % 60;
		}
		if (minute >= 60) {
			hour = minute / 60;
			minute = minute % 60;
		}
		return hour + "小时" + minute + "分钟" + second + "秒";
	}
	
	
	/**
	 * Checks every index from startPos, so overlapping matches count; e.g. "aaa" with "aa" from 0
	 * gives [0, 1].
	 */
	public static List<Integer> findAll(String str,String find,int startPos){
		List<Integer> rtn = new ArrayList<Integer>();
		for(int i=startPos;i<str.length();i++){
			if(str.substring(i).startsWith(find)){
				rtn.add(i);
			}
		}
		return rtn;
	}
	public static String replaceFirstAtTo(String content, String atWho) {
		String rtn = content;
		int start = content.indexOf("@");
		if (start >= 0) {
			int end = content.indexOf(" ", start);
			if (end <= start) {
				end = content.length();
			}
			String tmp = content.substring(start + 1, end).trim();
			int at = content.indexOf(tmp, start + 1);
			rtn = content.substring(0, at) + atWho + " " + content.substring(at + tmp.length());
		} else {
			rtn = "@" + atWho + " " + content;
		}

		return rtn;
	}
	/**
	 * 获取版本号
	 * @param c
	 * @return
	 */
	public static String getVersionName(Context c)
	{
	     // 获取packagemanager的实例
	     PackageManager packageManager = c.getPackageManager();
	     // getPackageName()是你当前类的包名，0代表是获取版本信息
	     PackageInfo packInfo;
		try {
			// Reads this app's own package info; NameNotFoundException yields "" here, 0 in
			// getVersionCode.
			packInfo = packageManager.getPackageInfo(c.getPackageName(),0);
			return packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	     
	}
	/**
	 * 获取版本号(内部识别号)
	 * @param c
	 * @return
	 */
	public static int getVersionCode(Context c)
	{
	     // 获取packagemanager的实例
	     PackageManager packageManager = c.getPackageManager();
	     // getPackageName()是你当前类的包名，0代表是获取版本信息
	     PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(c.getPackageName(),0);
			return packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	     
	}
	/**
	 * 获取包名
	 * @param c
	 * @return
	 */
	public static String getPackageName(Context c)
	{
	     // 获取packagemanager的实例
	     PackageManager packageManager = c.getPackageManager();
	     // getPackageName()是你当前类的包名，0代表是获取版本信息
	     PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(c.getPackageName(),0);
			return packInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	     
	}
	
	/**
	 * 判断kzm是否为图片
	 * @param kzm
	 * @return
	 */
	public static boolean isImage(String kzm){
		// Expects a bare extension without the dot and matches jpg, png, gif or jpeg ignoring
		// case.
		if(null!=kzm&&!"".equals(kzm)){
			if("jpg".equalsIgnoreCase(kzm)||"png".equalsIgnoreCase(kzm)||"gif".equalsIgnoreCase(kzm)||"jpeg".equalsIgnoreCase(kzm)){
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Turns milliseconds into minutes′ and seconds″; e.g. 75000 gives 1′15″, 60000 gives 1′, 5000
	 * gives 5″, and non-positive input gives 0′0″.
	 */
	public static String getTimeFromInt(int time){
		if(time<=0){
			return "0′0″";
		}
		int minute=time/1000/60;
		String min=String.valueOf(minute);
		if(minute<1){
			int second=time/1000%60;
			String sec=String.valueOf(second);
			return sec+"″";
		}else{
			int second=time/1000%60;
			String sec=String.valueOf(second);
			if(second==0){
				return min+"′";
			}
			
			return min+"′"+sec+"″";
		}
	}

}
