/*
 * Formats and shifts dates held as strings. Most helpers build a new SimpleDateFormat per call,
 * parse the input with one pattern and print with another. The UTC helpers parse a fixed pattern
 * in the UTC zone and print in the device's default zone. In most helpers a parse failure is
 * caught and printed, and the result falls back to an empty string, false, or today's date.
 * formatRelativeTime runs normalizeUtcToDateTime first and then parses that output a second time.
 */
package com.rennevel.lebobussiness.util;

import android.util.Log;

import com.rennevel.sdk.others.LogTool;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * @功能描述 日期时间的格式化与计算
 */
public class DateUtils {

    private static String webUrl = "http://www.baidu.com";
    private static String emptyValue = "";

    /**
     * 当前时间，如 2018-01-01 12:03:30
     *
     * @return
     */
    public static String getCurrentTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        return dateFormat.format(date);
    }

    public static String getTimeAfterHours(int hours) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        java.util.Date nowDate = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(nowDate);
        // Date.setHours is lenient, so an hour past 23 rolls into the next day: at 22:15 with
        // hours = 3 the value 25 gives 01:15 on the following day; minutes are kept.
        nowDate.setHours(c.get(Calendar.HOUR_OF_DAY) + hours);
        return dateFormat.format(nowDate);
    }

    public static String utcToLocalDateTime(String date) {
        Log.d("zhangyu", date);
        // The pattern has a literal .000, so only input whose milliseconds are exactly 000 parses,
        // e.g. 2018-01-01T04:00:00.000Z; anything else is caught and "" is returned. The output
        // uses the default zone, so in UTC+8 that example gives 2018-01-01 12:00:00.
        SimpleDateFormat utcf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.000'Z'");
        utcf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String returnDate = "";
        try {
            Date d = utcf.parse(date);
            LogTool.log("zhangyu", "11111111111111111");
            SimpleDateFormat nyz = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            returnDate = nyz.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return returnDate;
    }


    //传入一个日期，增加指定月数
    public static String addMonths(String date, int month) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Date time = null;
        try {
            time = sdf.parse(date);
        } catch (ParseException e) {
            // An unparseable date falls back to today, so the result is today shifted by the given
            // months.
            time = new Date();
            e.printStackTrace();
        }
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        // Calendar keeps the day inside the target month: 2018-01-31 plus 1 month gives
        // 2018-02-28.
        c.add(Calendar.MONTH, month);
        return sdf.format(c.getTime());
    }

    //第一个日期晚于第二个日期时返回true
    public static boolean isDateAfter(String date, String pre) {
        // Stays false when either string fails to parse, and also when both dates are equal.
        boolean b = false;
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d1 = format.parse(date);
            Date d2 = format.parse(pre);
            if (d1.getTime() > d2.getTime()) {
                b = true;
            } else if (d1.getTime() <= d2.getTime()) {
                b = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }


    /**
     * 设置增加减少几天
     *
     * @return
     */
    public static String getDateAfterDays(int days) {
        Calendar cal = Calendar.getInstance();//使用默认时区和语言环境获得一个日历
        // Counts from the current moment in the default zone; a negative value moves backwards,
        // e.g. -1 yields yesterday.
        cal.add(Calendar.DAY_OF_MONTH, days);
        Date dateAndTime = cal.getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(dateAndTime);
    }

    public static String[] getTodayParts() {
        SimpleDateFormat utcf = new SimpleDateFormat("yyyy-MM-dd");
        String returnDate = utcf.format(new Date());
        // Yields zero-padded parts in the order year, month, day, e.g. {"2018", "01", "05"}.
        return returnDate.split("-");
    }

    /**
     * Same parsing rule as utcToLocalDateTime, so only millisecond 000 is accepted, but the output
     * drops the seconds.
     */
    public static String utcToLocalMinute(String date) {
        SimpleDateFormat utcf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.000'Z'");
        utcf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String returnDate = "";
        try {
            Date d = utcf.parse(date);
            SimpleDateFormat nyz = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            returnDate = nyz.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return returnDate;
    }

    //传入一个日期，增加或减少指定天数
    public static String addDays(String nowTime, int dayChanged) {
        // Shifts by whole 24-hour steps in milliseconds; the 24L factor makes the product a long,
        // so large day counts do not overflow int. Example: 2018-01-30 with dayChanged 3 gives
        // 2018-02-02, and with -3 gives 2018-01-27.
        SimpleDateFormat utcf = new SimpleDateFormat("yyyy-MM-dd");

        String returnDate = "";
        Date targetDate = null;
        try {
            targetDate = utcf.parse(nowTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //给传入的日期加上或减少指定的天数
        if (dayChanged > 0)
            targetDate = new Date(targetDate.getTime() + dayChanged * 24L * 60L * 60L * 1000L);
        else
            targetDate = new Date(targetDate.getTime() + dayChanged * 24L * 60L * 60L * 1000L);


        SimpleDateFormat nyz = new SimpleDateFormat("yyyy-MM-dd");
        returnDate = nyz.format(targetDate);
        return returnDate;
    }



    public static String normalizeUtcToDateTime(String date) {
        // Rewrites any dot followed by three digits to .000 so the fixed pattern below accepts
        // every millisecond value: 04:00:00.123Z becomes 04:00:00.000Z, and the milliseconds are
        // lost.
        String date2 = date.replaceAll("\\.[0-9]{3}", ".000");
        SimpleDateFormat utcf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.000'Z'");
        utcf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String returnDate = "";
        try {
            Date d = utcf.parse(date2);
            SimpleDateFormat nyz = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            returnDate = nyz.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return returnDate;
    }

    /**
     * Same normalisation and parse as normalizeUtcToDateTime, printed with Chinese year, month and
     * day markers and without seconds.
     */
    public static String utcToChineseDateTime(String date) {
        String date2 = date.replaceAll("\\.[0-9]{3}", ".000");
        SimpleDateFormat utcf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.000'Z'");
        utcf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String returnDate = "";
        try {
            Date d = utcf.parse(date2);
            SimpleDateFormat nyz = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            returnDate = nyz.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return returnDate;
    }

    /**
     * Same normalisation and parse as normalizeUtcToDateTime, printed as a Chinese-style date
     * only.
     */
    public static String utcToChineseDate(String date) {
        String date2 = date.replaceAll("\\.[0-9]{3}", ".000");
        SimpleDateFormat utcf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.000'Z'");
        utcf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String returnDate = "";
        try {
            Date d = utcf.parse(date2);
            SimpleDateFormat nyz = new SimpleDateFormat("yyyy年MM月dd日");
            returnDate = nyz.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return returnDate;
    }

    /**
     *将utc时间格式化为相对时间：今天以前超过一天的如"2015-08-02 12:35"，昨天的如"昨天12:48"，其余如"12:23"
     *
     * @param time
     * @return
     */
    public static String formatRelativeTime(String time) {
        String formatdate = "";
        try {
            // Converts to local yyyy-MM-dd HH:mm:ss; if this yields "" the parse below throws and
            // the method returns "".
            time = normalizeUtcToDateTime(time);
            LogTool.log("tangqi", "time = " + time);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long oldtime = sdf.parse(time).getTime();
            LogTool.log("tangqi", "oldtime = " + oldtime);
            Calendar now = Calendar.getInstance();
            now.set(Calendar.HOUR_OF_DAY, 0);//将当前时间的小时设置为0点0分0秒
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            // Local midnight at the start of today, the reference point for the branches below.
            long todaytime = now.getTimeInMillis();
            LogTool.log("tangqi", "todaytime = " + todaytime);
            long defferent = todaytime - oldtime;
            LogTool.log("tangqi", "differ = " + defferent);
            // A gap of more than a full day before midnight means earlier than yesterday.
            // substring(0, 16) keeps "yyyy-MM-dd HH:mm".
            if (defferent > 24 * 60 * 60 * 1000) { //大于一天的，如"2015-08-02 12:35"

                formatdate = time.substring(0, 16);

            } else if (defferent <= 24 * 60 * 60 * 1000 && defferent > 0) {//是昨天的，如"昨天12:48"
                // A gap in (0, one day] means the time falls on yesterday, including yesterday
                // 00:00 exactly. Example: today 2018-01-05 and time 2018-01-04 12:48:00 give a gap
                // of 11 h 12 min and "昨天12:48".
                formatdate = "昨天" + time.substring(11, 16);
            } else {//如"12:50"
                // A zero or negative gap means today or a later time, shown as HH:mm only.
                formatdate = time.substring(11, 16);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return formatdate;
    }





}
