/*
 * Static helpers that convert between epoch milliseconds, int date arrays and display strings.
 * Date arrays are ordered year, month, day and onward, with a 1-based month that is shifted to
 * Calendar's 0-based month wherever a Calendar is read or set. Calendar and formatter work uses
 * the device's default time zone and locale. Localized date strings branch on
 * LocalDataMgr.getInstance().LANGUAGE and read month and weekday names from string-array
 * resources. Countdown helpers first get a signed millisecond gap from now with
 * getMillisecondToSomeDay, then split it into fields. Duration formatters split plain millisecond
 * counts arithmetically with getTimesFromMillisecond or getTimerFromMillisecond.
 */
package com.zy.timetoolsgp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zy.timetoolsgp.MainApplication;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.manager.LocalDataMgr;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期 时间 时间戳 转换工具
 */
public class TimeUtils {
	
	/**
	 * 返回todo数据日期表达(数字)
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static String getToDoDateString(Context context,int year, int month, int day) {
		// The year is omitted when it equals the current year, taken from index 0 of
		// getNumberToadyDate. The month is used as month-1 into R.array.month, so it must be 1-12
		// or the array access throws.
		boolean isThisYear = year == TimeUtils.getNumberToadyDate()[0];
		String str = "";
		if (isThisYear) {
			// The checks run in order: exactly "en", exactly "de", any value containing "zh", and
			// otherwise a plain numeric form. The contains call needs LANGUAGE to be non-null.
			if ("en".equals(LocalDataMgr.getInstance().LANGUAGE)) {
				str = context.getResources().getStringArray(R.array.month)[month-1]+" "+day;
			}else if ("de".equals(LocalDataMgr.getInstance().LANGUAGE)) {
				str = day+". "+context.getResources().getStringArray(R.array.month)[month-1];
			}else if (LocalDataMgr.getInstance().LANGUAGE.contains("zh")) {
				str = month + context.getString(R.string.month) + day + context.getString(R.string.ri);
			}else {
				// Numbers are not padded, so March 5 gives "3.5".
				str = month + "." + day;
			}
		} else {
			if ("en".equals(LocalDataMgr.getInstance().LANGUAGE)) {
				str = context.getResources().getStringArray(R.array.month)[month-1]+" "+day+", "+year;
			}else if ("de".equals(LocalDataMgr.getInstance().LANGUAGE)) {
				str = day+". "+context.getResources().getStringArray(R.array.month)[month-1]+". "+year;
			}else if (LocalDataMgr.getInstance().LANGUAGE.contains("zh")) {
				str = year + context.getString(R.string.year) + month + context.getString(R.string.month) + day
						+ context.getString(R.string.ri);
			}else {
				// For example, 2015, 3, 5 gives "2015.3.5".
				str = year + "." + month + "." + day;
			}
		}
		return str;
	}

	/**
	 * 返回dsr数据日期表达(数字)
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static String getDsrDateString(Context context,int year, int month, int day) {
		// Uses the same language branches as getToDoDateString, but the year is always included.
		String str = "";
		if ("en".equals(LocalDataMgr.getInstance().LANGUAGE)) {
			str = context.getResources().getStringArray(R.array.month)[month-1]+" "+day+", "+year;
		}else if ("de".equals(LocalDataMgr.getInstance().LANGUAGE)) {
			str = day+". "+context.getResources().getStringArray(R.array.month)[month-1]+". "+year;
		}else if (LocalDataMgr.getInstance().LANGUAGE.contains("zh")) {
			str = year+context.getString(R.string.year) + month + context.getString(R.string.month) + day + context.getString(R.string.ri);
		}else {
			str = year + "." + month + "." + day;
		}
		return str;
	}
	
	/**
	 * Day and month are padded to two digits, and the weekday name comes from getDateWeekStr. The
	 * unbraced else covers only the final assignment, so every language except "en" and "de", "zh"
	 * included, gets a form such as "2015/03/05(weekday)".
	 */
	public static String getDairyDateString(Context context,int year, int month, int day) {
		String str = null;
		String day1 = day >= 10 ? day+"" : "0"+day;
		String year1 = year+"";
		String month1 = month >= 10 ? ""+month : "0"+month;
		String week = getDateWeekStr(getMillisecondFromDates(new int[]{year,month,day}));
		
		
		if ("en".equals(LocalDataMgr.getInstance().LANGUAGE)) {
			str = week+", "+context.getResources().getStringArray(R.array.month)[month-1]+" "+day1+", "+year1;
		}else if ("de".equals(LocalDataMgr.getInstance().LANGUAGE)) {
			str = week+","+day1+". "+context.getResources().getStringArray(R.array.month)[month-1]+". "+year1;
		}else 
		str = year1+"/"+month1+"/"+day1+"("+week+")";
		
		return str;
	}
	
	/**
	 * 返回widget数据日期表达(数字)
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static String getWidgetDateString(Context context,int year, int month, int day) {
		// For example, 2015, 3, 5 gives "2015-03-05 " followed by the weekday name.
		String day1 = day >= 10 ? ""+day : "0"+day;
		String month1 = month >= 10 ? ""+month : "0"+month;
		String week = getDateWeekStr(getMillisecondFromDates(new int[]{year,month,day}));
		return year+"-"+month1+"-"+day1+" "+week;
	}

	/**
	 * 判断某一天是否是当天
	 * @param millisecond 毫秒（格式yyyy-MM-dd）
	 * @return
	 */
	public static boolean isToday(long millisecond) {
		// Only the calendar year, month and day of the timestamp are compared with the current
		// date, so any time of day today counts as today.
		int[] date = new int[3];
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millisecond);
		date[0] = calendar.get(Calendar.YEAR);
		date[1] = calendar.get(Calendar.MONTH)+1;
		date[2] = calendar.get(Calendar.DAY_OF_MONTH);
		
		int[] date1 = new int[3];
		Calendar calendar1 = Calendar.getInstance();
		date1[0] = calendar1.get(Calendar.YEAR);
		date1[1] = calendar1.get(Calendar.MONTH)+1;
		date1[2] = calendar1.get(Calendar.DAY_OF_MONTH);
		
		return date[0] == date1[0] && date[1] == date1[1] && date[2] == date1[2];
	}
	
	/**
	 * 判断某一天是否是当天
	 * @param date new Int[yyyy,MM,dd]
	 * @return 
	 */
	public static boolean isToday(int[] date) {
		// The array needs at least three elements, with a 1-based month at index 1.
		int[] date1 = new int[3];
		Calendar calendar1 = Calendar.getInstance();
		date1[0] = calendar1.get(Calendar.YEAR);
		date1[1] = calendar1.get(Calendar.MONTH)+1;
		date1[2] = calendar1.get(Calendar.DAY_OF_MONTH);
		
		return date[0] == date1[0] && date[1] == date1[1] && date[2] == date1[2];
	}
	
	/**
	 * 计算与今天的距离天数   0今天 1未来 -1过去 
	 * @param date new Int[yyyy,MM,dd]
	 * @return 0今天 1未来 -1过去
	 */
	public static int checkDaysToToday(int[] date) {
		// Today returns 0 first. Otherwise the local midnight of the given day is compared with
		// now: a later day's midnight lies after now and gives 1, and an earlier day's lies at or
		// before now and gives -1.
		if (isToday(date)) {
			return 0;
		}else {
			long now = System.currentTimeMillis();
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, date[0]);
			calendar.set(Calendar.MONTH, date[1]-1);
			calendar.set(Calendar.DAY_OF_MONTH, date[2]);
			
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			long then = calendar.getTimeInMillis();
			LogUtil.i("今天时间戳="+now);
			LogUtil.i("某天时间戳="+then);
			long time = then - now;
			// Only the direction is returned, not a day count.
			return time <= 0 ? -1 : 1;
		}
	}
	
	/**
	 * 判断是不是明天
	 * @param millisecond 毫秒（格式yyyy-MM-dd）
	 * @return
	 */
	public static boolean isTomorrow(long millisecond) {
		int[] date = new int[3];
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millisecond);
		date[0] = calendar.get(Calendar.YEAR);
		date[1] = calendar.get(Calendar.MONTH)+1;
		date[2] = calendar.get(Calendar.DAY_OF_MONTH);
		
		int[] date1 = new int[3];
		Calendar calendar1 = Calendar.getInstance();
		// add() carries across month and year ends, so on Dec 31 tomorrow is Jan 1 of the next
		// year.
		calendar1.add(Calendar.DAY_OF_MONTH, 1);
		date1[0] = calendar1.get(Calendar.YEAR);
		date1[1] = calendar1.get(Calendar.MONTH)+1;
		date1[2] = calendar1.get(Calendar.DAY_OF_MONTH);
		
		return date[0] == date1[0] && date[1] == date1[1] && date[2] == date1[2];
	}
	
	

	/**
	 * 获取与明天零点时间差
	 */
	public static double getTomTimes() {
		Calendar cd = Calendar.getInstance();
		// Setting DATE to day+1 relies on Calendar leniency to roll past the month end.
		cd.set(Calendar.DATE, cd.get(Calendar.DATE) + 1);// 加一天
		cd.set(Calendar.HOUR_OF_DAY, 0);
		cd.set(Calendar.MINUTE, 0);
		cd.set(Calendar.SECOND, 0);
		cd.set(Calendar.MILLISECOND, 0);
		// The result is in seconds, as a double; at 23:00:00.000 it is 3600.0.
		double cha = (cd.getTimeInMillis() - System.currentTimeMillis()) / 1000.;
		Log.e("缓存时间", cha + "");
		return cha;
	}

	/**
	 * Time 1388588485045  -->>  String 11:08:05
	 * @param millisecond Time毫秒
	 * @return String 11:08:05
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTimeFromMillisecond(Long millisecond) {
		// Formats with the default time zone. A null Long throws NullPointerException when
		// unboxed.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		return sdf.format(new Date(millisecond));
	}
	
	
	/**
	 * 获取某时间毫秒距离下一个整时点的毫秒数
	 * @param millisecond Time毫秒
	 * @return 距离下一个整时点的毫秒数
	 */
	public static long getTimeToNextHour(long millisecond) {
		// Minutes and seconds come from pure arithmetic on the raw value, through
		// getTimesFromMillisecond, not from a Calendar.
		int[] dateFormat = TimeUtils.getTimesFromMillisecond(millisecond);//计算时分秒
		
		long time;
		if (dateFormat[3] == 0) {
			time = (60 - dateFormat[2]) * 60;
		} else {
			// When seconds are nonzero, the current partial minute is counted through its leftover
			// seconds. At 20:15 this gives 39*60+45 = 2385 s; at 20:00 it gives 40*60 = 2400 s.
			time = (60 - dateFormat[2] - 1) * 60 + (60 - dateFormat[3]);
		}
		time *= 1000;
		return time;
	}
	
	/**
	 * 获取某时间毫秒所在整时点（去掉分秒）的时间毫秒
	 * @param millisecond Time毫秒
	 * @return 整时点的时间毫秒
	 */
	public static long getTimeToLastHour(long millisecond) {
		int[] dateFormat = TimeUtils.getTimesFromMillisecond(millisecond);//计算时分秒
		
		// For example, 20 minutes 15 seconds into the hour subtracts 1215*1000 ms.
		return millisecond - (dateFormat[2] * 60 + dateFormat[3]) * 1000;
	}
	
	
	
	/**
	 * Time距离现在的时间差<br>
	 * 1小时前_x天前_刚刚_x分钟前
	 */
	public static String getSpaceTime(Long time) {
		// Tiers, with second as elapsed whole seconds: 0-59 s gives "刚刚", 60-3599 s gives minutes,
		// 3600-86399 s gives hours, one or two days gives days, and anything older uses the full
		// date. A future time makes second negative, so it skips every tier and is formatted as a
		// date.
		long second = (Calendar.getInstance().getTimeInMillis() - time) / 1000;

		if (second >= 0 && second < 60) {
			return "刚刚";
		}

		long minute = second / 60;
		if (minute > 0 && minute < 60) {
			return minute + "分钟前";
		}

		long hour = second / 3600;
		if (hour > 0 && hour < 24) {
			return hour + "小时前";
		}

		long day = second / 86400;
		if (day > 0 && day < 3) {
			return day + "天前";
		}

		return getDateTimeFromMillisecond(time, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Time距离现在的时间差<br>
	 * 1小时前_x天前_刚刚_x分钟前
	 * @param format 日期格式，为空时使用 yyyy-MM-dd HH:mm:ss
	 */
	public static String getSpaceTime(Long time , String format) {
		long second = (Calendar.getInstance().getTimeInMillis() - time) / 1000;

		if (second >= 0 && second < 60) {
			return "刚刚";
		}

		long minute = second / 60;
		if (minute > 0 && minute < 60) {
			return minute + "分钟前";
		}

		long hour = second / 3600;
		if (hour > 0 && hour < 24) {
			return hour + "小时前";
		}

		long day = second / 86400;
		if (day > 0 && day < 3) {
			return day + "天前";
		}

		// A null or empty format falls back to the default pattern.
		if (TextUtils.isEmpty(format)) {
			return getDateTimeFromMillisecond(time, "yyyy-MM-dd HH:mm:ss");
		} else {
			return getDateTimeFromMillisecond(time, format);
		}
	}
	
	/**
	 * 计算距离 某一天某时间 为 多少天
	 * @param dateFormat new int[]{year,month,day,hour,minute}
	 * @return
	 */
	public static int getDayNumberToSomeDay(int[] dateFormat) {
		// A partial day is rounded up only when the hour field is positive. For example, 2 days 5
		// h gives 3, while 2 days 0 h 30 min gives 2. Past targets have negative hours and are
		// never rounded.
		long millisecond = getMillisecondToSomeDay(dateFormat);
		int[] res = getDateTimeFormMillisecond(millisecond);
		if (res[1] > 0) {
			res[0]++;
		}
		return res[0];
	}
	
	/**
	 * 计算距离 某一天某时间 为 多少毫秒
	 * @param dateFormat new int[]{year,month,day,hour,minute}
	 * @return
	 */
	public static long getMillisecondToSomeDay(int[] dateFormat) {
		// dateFormat needs at least five elements, ordered year, 1-based month, day, hour, minute.
		// Seconds and milliseconds are zeroed, so the target is an exact minute. The result is
		// positive for future targets and negative for past ones.
		int year 	= dateFormat[0];
		int month 	= dateFormat[1] - 1;
		int day 	= dateFormat[2];
		int hour 	= dateFormat[3];
		int	minute 	= dateFormat[4];
		
		Calendar calendar1 = Calendar.getInstance();
		calendar1.set(Calendar.YEAR, year);
		calendar1.set(Calendar.MONTH, month);
		calendar1.set(Calendar.DAY_OF_MONTH, day);
		calendar1.set(Calendar.HOUR_OF_DAY, hour);
		calendar1.set(Calendar.MINUTE, minute);
		calendar1.set(Calendar.SECOND, 0);
		calendar1.set(Calendar.MILLISECOND, 0);
		
		return calendar1.getTimeInMillis() - System.currentTimeMillis();
	}
	
	
	/**
	 * 计算距离 某一天某时间 为 多少天时分秒
	 * @param dateFormat new int[]{year,month,day,hour,minute}
	 * @return new int[]{day,hour,minute,second}
	 */
	public static int[] getTimeToSomeDay(int[] dateFormat) {
		return getDateTimeFormMillisecond(getMillisecondToSomeDay(dateFormat));
	}
	
	/**
	 * 计算距离 某一天某时间 为 多少年月日时分秒
	 * @param dateFormat new int[]{year,month,day,hour,minute}
	 * @return new int[]{year,month,0,day,hour,minute,second,1000}
	 */
	public static int[] getTimeArraysToSomeDay(int[] dateFormat) {
		// The gap is split with fixed 365-day years and 30-day months, not calendar-accurate ones.
		return getTimesArraysFromMillisecond(getMillisecondToSomeDay(dateFormat));
	}
	
	
	/**
	 * Date String 2014-05-11 10:23:42 -->>  Time 1388588485045
	 * @param date String 2014-05-11 10:23:42
	 * @return Time 1388588485045，解析失败返回0
	 */
	@SuppressLint("SimpleDateFormat")
	public static Long getMillisecondFromDate(String date) {
		// The pattern is fixed. Any parse exception is printed and returns 0, so callers cannot
		// tell a failure from the epoch.
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0L;
		}
	}
	/**
	 * Date String new int[]{2014,5,11} -->>  Time 1388588485045
	 * @param dates new int[]{2014,5,11}
	 * @return Time 1388588485045
	 */
	public static Long getMillisecondFromDates(int[] dates) {
		// Fields missing from the array are set to 0, so a three-element array gives local
		// midnight to the second. With fewer than three elements the day becomes 0, which a
		// lenient Calendar treats as the last day of the previous month.
		Calendar c = Calendar.getInstance();
		int len=dates.length;
		c.set(Calendar.YEAR, len >= 1 ? dates[0]:0);
		c.set(Calendar.MONTH, len >= 2 ? dates[1]-1:0);
		c.set(Calendar.DAY_OF_MONTH, len >= 3 ? dates[2]:0);
		c.set(Calendar.HOUR_OF_DAY, len >= 4 ? dates[3]:0);
		c.set(Calendar.MINUTE, len >= 5 ? dates[4]:0);
		c.set(Calendar.SECOND, len >= 6 ? dates[5]:0);
		return c.getTimeInMillis();
	}
	
	/**
	 * 某一天 时分秒 的毫秒数
	 * @param hour 时间
	 * @param minute 分钟
	 * @param second 秒
	 * @return 毫秒数
	 */
	public static Long getMillisecondFromTime(int hour, int minute, int second) {
		// The hour term is multiplied in int before the cast, so hour must stay below 597 to avoid
		// overflow. For example, 1, 30, 0 gives 5,400,000.
		return (long) (hour * 60 * 60 * 1000) + minute * 60 * 1000 + second * 1000;
	}
	
	/**
	 * 1388588485045 -->> dateFormat String 2014-05-11 ...<br>
	 * 例如：getDateTimeFromMillisecond(System.currentTimeMillis(), "yyyy年MM月dd日   HH:mm:ss")<br>
	 * @param millisecond Time 1388588485045
	 * @param dateFormat String 2014-05-11 ...
	 * @return String 2014-05-11 ...
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDateTimeFromMillisecond(Long millisecond, String dateFormat) {
		// dateFormat uses SimpleDateFormat pattern syntax and is applied in the default locale and
		// time zone. An invalid pattern throws IllegalArgumentException.
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return sdf.format(new Date(millisecond));
	}
	
	/**
	 * 时间戳转为日期时间,返回格式：[yyyy,MM,dd,HH,mm,ss]
	 * @return
	 */
	public static int[] getIntArrayFromMillisecond(Long millisecond){
		// Returns six fields with a 1-based month, read in the default time zone.
		int[] date=new int[6];
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(millisecond);
		date[0]=calendar.get(Calendar.YEAR);
		date[1]=calendar.get(Calendar.MONTH)+1;
		date[2]=calendar.get(Calendar.DAY_OF_MONTH);
		date[3]=calendar.get(Calendar.HOUR_OF_DAY);
		date[4]=calendar.get(Calendar.MINUTE);
		date[5]=calendar.get(Calendar.SECOND);
		return date;
	}
	
	/**
	 * 时间戳转为日期,返回格式：[yyyy,MM,dd]，时间戳为0时返回[0,0,0]
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static int[] getDateArrayFromMillisecond(Long millisecond){
		int[] date=new int[3];
		// Zero is treated as "no date" and returns {0,0,0} instead of the epoch date. Each field
		// is formatted separately and parsed back to an int.
		if (millisecond != 0) {
			Date dt = new Date(millisecond);// java.util.Date表示全部日期时间
			SimpleDateFormat sdYear = new SimpleDateFormat("yyyy",
					Locale.getDefault());//创建了一个格式化对象
			SimpleDateFormat sdMonth = new SimpleDateFormat("MM",
					Locale.getDefault());//创建了一个格式化对象
			SimpleDateFormat sdDay = new SimpleDateFormat("dd",
					Locale.getDefault());//创建了一个格式化对象
			date[0] = Integer.parseInt(sdYear.format(dt));
			date[1] = Integer.parseInt(sdMonth.format(dt));
			date[2] = Integer.parseInt(sdDay.format(dt));
		}
		return date;
	}
		
	/**
	 * 毫秒 -->> String 23:05.00<br>
	 * 为秒表提供的时间显示方式，天和小时为0时不显示
	 * @param millisecond 毫秒
	 * @return String 23:05.00
	 */
	public static String getSecondTimeString(Long millisecond) {
		// Day and hour are shown only when nonzero. Minutes and seconds are always two digits, and
		// the last field is hundredths, ms/10. For example, 65,430 ms gives "01:05.43", and
		// 3,725,004 ms gives "01:02:05.00".
		int[] dateTimes = TimeUtils.getTimesFromMillisecond(millisecond);
		String timeString = "";
		if (dateTimes[0] > 0) {//天
			timeString += dateTimes[0]<10?"0"+dateTimes[0]:""+dateTimes[0];
			timeString += ":";
		}
		if (dateTimes[1] > 0) {//小时
			timeString += dateTimes[1]<10?"0"+dateTimes[1]:""+dateTimes[1];
			timeString += ":";
		}
		
		timeString += dateTimes[2]<10?"0"+dateTimes[2]:""+dateTimes[2];
		timeString += ":";
		timeString += dateTimes[3]<10?"0"+dateTimes[3]:""+dateTimes[3];
		timeString += ".";
		timeString += (dateTimes[4]/10)<10?"0"+(dateTimes[4]/10):""+(dateTimes[4]/10);
		return timeString;
	}
	
	
	/**
	 * 1388588485045 -->> String 00:23:05
	 * @param millisecond Time 1388588485045
	 * @return String 00:23:05
	 */
	public static String getTimerString(Long millisecond) {
		// Any partial second rounds up, and hours are not wrapped at 24. For example, 1,001 ms
		// gives "00:00:02", and 90,000,000 ms gives "25:00:00".
		int[] dateTimes = TimeUtils.getTimerFromMillisecond(millisecond);
		String timeString = "";
		
		timeString += dateTimes[0]<10?"0"+dateTimes[0]:""+dateTimes[0];
		timeString += ":";
		timeString += dateTimes[1]<10?"0"+dateTimes[1]:""+dateTimes[1];
		timeString += ":";
		timeString += dateTimes[2]<10?"0"+dateTimes[2]:""+dateTimes[2];
		return timeString;
	}
	
	/**
	 * Time 1388588485045 -->> String 00:23:05<br>
	 * time不足1秒的部分将补足给这一秒
	 * @param millisecond Time 1388588485045
	 * @return String 00:23:05
	 */
	public static String getTomatoTimeString(Long millisecond) {
		// Same as getTimerString, but the hour part is dropped when zero, so 1,500,000 ms gives
		// "25:00".
		int[] dateTimes = TimeUtils.getTimerFromMillisecond(millisecond);
		String timeString = "";
		if (dateTimes[0] > 0) {//小时
			timeString += dateTimes[0]<10?"0"+dateTimes[0]:""+dateTimes[0];
			timeString += ":";
		}
		timeString += dateTimes[1]<10?"0"+dateTimes[1]:""+dateTimes[1];
		timeString += ":";
		timeString += dateTimes[2]<10?"0"+dateTimes[2]:""+dateTimes[2];
		return timeString;
	}
	
	/**
	 * 根据时间戳获取 时分秒
	 * @param millisecond Time 1388588485045
	 * @return new int[]{hour,minute,second}
	 */
	public static int[] getTimerFromMillisecond(Long millisecond) {
		int[] arr = new int[3];
		//不足 1s 则补为 1s
		if(millisecond % 1000 > 0){
			millisecond = ((millisecond/1000)*1000)+1000;
		}
		// Hours are not reduced modulo 24.
		arr[0] = (int) (millisecond / 1000 /60 /60);
		arr[1] = (int) (millisecond / 1000 /60 %60);
		arr[2] = (int) (millisecond / 1000 %60);
		return arr;
	}
	
	/**
	 * 根据时间戳获取 天时分秒毫秒
	 * @param millisecond Time 1388588485045
	 * @return new int[]{day,hour,minute,second,millisecond}
	 */
	public static int[] getTimesFromMillisecond(Long millisecond) {
		// Plain arithmetic on a duration, with no time zone involved. For example, 90,061,001
		// gives {1,1,1,1,1}. Negative input gives negative fields.
		int[] arr = new int[5];
		arr[0] = (int) (millisecond / 1000 /60 /60 /24);
		arr[1] = (int) (millisecond / 1000 /60 /60 %24);
		arr[2] = (int) (millisecond / 1000 /60 %60);
		arr[3] = (int) (millisecond / 1000 %60);
		arr[4] = (int) (millisecond %1000);
		return arr;
	}
	
	/**
	 * 根据时间戳获取 年月日时分秒（年按365天、月按30天计算，周固定为0）
	 * @param millisecond Time 1388588485045
	 * @return new int[]{year,month,0,day,hour,minute,second,1000}
	 */
	public static int[] getTimesArraysFromMillisecond(Long millisecond) {
		int[] times = new int[8];
		LogUtil.i("总时间="+millisecond);
		// The long literal keeps the year constant, 31,536,000,000, from overflowing int.
		times[0] = (int) (millisecond / (1000l*60*60*24*365));
		millisecond = millisecond % (1000l*60*60*24*365);
		LogUtil.i("年（31536000000）="+times[0]+" - 剩余时间="+millisecond);
		times[1] = (int) (millisecond / (1000l*60*60*24*30));
		millisecond = millisecond % (1000l*60*60*24*30);
		LogUtil.i("月（2592000000）="+times[1]+" - 剩余时间="+millisecond);
		// Index 2 is always 0 and index 7 is always 1000. The remaining milliseconds after the
		// seconds step are dropped. For example, 40 days 3 h gives {0,1,0,10,3,0,0,1000}.
		times[2] = 0;
		times[3] = (int) (millisecond / (86400000 ));
		millisecond = millisecond % (86400000);
		LogUtil.i("天（86400000）="+times[3]+" - 剩余时间="+millisecond);
		times[4] = (int) (millisecond / (3600000));
		millisecond = millisecond % (3600000);
		LogUtil.i("时（3600000）="+times[4]+" - 剩余时间="+millisecond);
		times[5] = (int) (millisecond / (60000));
		millisecond = millisecond % (60000);
		LogUtil.i("分（60000）="+times[5]+" - 剩余时间="+millisecond);
		times[6] = (int) (millisecond / (1000));
		millisecond = millisecond % (1000);
		LogUtil.i("秒（1000）="+times[6]+" - 剩余时间="+millisecond);
		times[7] = 1000;
		return times;
	}
	
	/**
	 * 根据毫秒得到 天时分秒（带符号）
	 * @param millisecond 毫秒
	 * @return new int[]{day,hour,minute,second}
	 */
	public static int[] getDateTimeFormMillisecond(long millisecond) {
		// The magnitude is split first and then each field takes the sign, so all fields share it.
		// For example, -90,061,000 gives {-1,-1,-1,-1}.
		int sign = millisecond < 0 ? -1 : 1;
		long absMillisecond = Math.abs(millisecond);
		
		int[] arr = new int[4];
		arr[0] = (int) (absMillisecond / (24 * 3600 * 1000)) * sign;//天
		// The remainder is below 86,400,000, so the int cast cannot overflow.
		arr[1] = ((int) (absMillisecond % (24 * 3600 * 1000))) / (3600 * 1000) * sign;//时
		absMillisecond = absMillisecond % (3600 * 1000);
		arr[2] = (int) (absMillisecond) / (60 * 1000) * sign;//分
		absMillisecond = absMillisecond % (60 * 1000);
		arr[3] = (int) (absMillisecond) / 1000 * sign;//秒  毫秒舍去
		return arr;
	}

	public static long getTime() {
		return System.currentTimeMillis();
	}
	
	/**
	 * Returns six fields for the current local time, with a 1-based month.
	 */
	public static int[] getNumberToadyDate(){
		int[] date = new int[6];
		Calendar cd = Calendar.getInstance();
	
		date[0] = cd.get(Calendar.YEAR);
		date[1] = (cd.get(Calendar.MONTH) + 1);
		date[2] = cd.get(Calendar.DAY_OF_MONTH);
		date[3] = cd.get(Calendar.HOUR_OF_DAY);
		date[4] = cd.get(Calendar.MINUTE);
		date[5] = cd.get(Calendar.SECOND);
		return date;
	}
	
	@SuppressWarnings("unused")
	public static String getTodayWeekDateStr() {
		// The date is not padded and is followed by a space and a fixed weekday literal, as in
		// "2016.1.3" plus the Sunday name.
		Calendar cd = Calendar.getInstance();
		String week = "";
		String dateStr = cd.get(Calendar.YEAR) + "." + (cd.get(Calendar.MONTH) + 1) + "." + cd.get(Calendar.DAY_OF_MONTH);
		switch (cd.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			week = " 星期日";
			dateStr += week;
			break;
		case Calendar.MONDAY:
			week = " 星期一";
			dateStr += week;
			break;
		case Calendar.TUESDAY:
			week = " 星期二";
			dateStr += week;
			break;
		case Calendar.WEDNESDAY:
			week = " 星期三";
			dateStr += week;
			break;
		case Calendar.THURSDAY:
			week = " 星期四";
			dateStr += week;
			break;
		case Calendar.FRIDAY:
			week = " 星期五";
			dateStr += week;
			break;
		case Calendar.SATURDAY:
			week = " 星期六";
			dateStr += week;
			break;
		}
		return dateStr;
	}
	
	public static String getDateWeekStr(long times) {
		Calendar cd = Calendar.getInstance();
		cd.setTimeInMillis(times);
		// DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so R.array.week must list seven names
		// starting with Sunday.
		int day = cd.get(Calendar.DAY_OF_WEEK);
		String[] weeks = MainApplication.getContext().getResources().getStringArray(R.array.week);
		return weeks[day-1];
	}


	/**
	 * 将今日时间 格式化为 int形 例如20160103
	 * @return
	 */
	public static int getTodayDateNumber() {
		Calendar cd = Calendar.getInstance();
		int year = cd.get(Calendar.YEAR);
		int month = cd.get(Calendar.MONTH) + 1;
		int day = cd.get(Calendar.DAY_OF_MONTH);
		String yearStr = year+"";
		String monthStr = month < 10 ? "0"+month : month+"";
		String dayStr = day < 10 ? "0"+day : day+"";
		// Padding makes a four-digit year yield eight digits; 2016-01-03 gives 20160103.
		String res = yearStr+monthStr+dayStr;
		return Integer.parseInt(res);
	}
	
	/**
	 * 整型 hour minute 格式化为String
	 * 例如 ： 09:04
	 * @return
	 */
	public static String getClockString(int hour,int minute) {
		// There is no range check; 9, 4 gives "09:04".
		String hour1 = hour < 10 ? "0"+hour : ""+hour;
		String minute1 = minute < 10 ? "0"+minute : ""+minute;
		return hour1+":"+minute1;
	}
	
	/**
	 * 得到这个月的最大天数
	 * @param year
	 * @param month 1-12
	 * @return
	 */
	public static int getMonthMaxDays(int year,int month) {
		// month is 1-12. Any other value outside 2, 4, 6, 9 and 11 falls to 31, out-of-range
		// values included. The Gregorian leap rule makes 2000 return 29 and 1900 return 28.
		switch (month) {
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		case 2:
			if ((year % 4 == 0 && year % 100 != 0) || (year % 400 ==0)) {
				return 29;
			}else {
				return 28;
			}
		default:
			return 31;
		}
	}

}
