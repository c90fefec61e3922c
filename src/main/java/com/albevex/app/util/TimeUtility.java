/*
 * Turns timestamps into short relative-age labels (just now, minutes, hours, days, months, years)
 * and converts between date strings, millisecond values and birthday arrays. The label text and
 * two date patterns are static strings read from resources. getListTime is the shared end point:
 * each of the three string-parsing methods parses with SimpleDateFormat and passes the resulting
 * milliseconds to it. getListTime also lazily creates a static Calendar and static
 * SimpleDateFormat objects and reuses them on later calls.
 */
package com.albevex.app.util;

import android.text.TextUtils;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * All labels and formats are read from resources once at class load, so AlbevexContext must
 * already have an instance before first use.
 */
public class TimeUtility {
    /**
     * Millisecond spans for a minute, an hour and a day; the largest, 86,400,000, still fits in an
     * int.
     */
    private static int MILL_MIN = 1000 * 60; // 1 minute
    private static int MILL_HOUR = 60 * MILL_MIN;
    private static int MILL_DAY = 24 * MILL_HOUR;

    private static String JUST_NOW = AlbevexContext.getInstance().getString(R.string.justnow);
    private static String MIN = AlbevexContext.getInstance().getString(R.string.min);
    private static String HOUR = AlbevexContext.getInstance().getString(R.string.hour);
    private static String DAY = AlbevexContext.getInstance().getString(R.string.day);
    private static String MONTH = AlbevexContext.getInstance().getString(R.string.month);
    private static String YEAR = AlbevexContext.getInstance().getString(R.string.year);

    private static String DATE_FORMAT = AlbevexContext.getInstance().getString(R.string.date_format);
    private static String YEAR_FORMAT = AlbevexContext.getInstance().getString(R.string.year_format);

    /**
     * Fallback year, month and day used when a birthday string is empty, lacks three parts, or has
     * a part that fails to parse.
     */
    public static int[] defaultBirthday = new int[]{1980, 1, 1};

    private static Calendar msgCalendar = null;
    private static SimpleDateFormat dayFormat = null;
    private static SimpleDateFormat dateFormat = null;
    private static SimpleDateFormat yearFormat = null;

    private TimeUtility() {

    }

    /**
     * 将毫秒值转换为合适的时间格式
     * @param time
     * @return
     */
    public static String getListTime(long time) {
        // Converts the age to whole seconds, then divides with truncation by 60, 60, 24, 31 and 12
        // in turn, stopping at the first unit whose count is below the next boundary. Example: 90
        // minutes ago gives 5400 s, then 90 min, then 1 hour, so the result is "1" plus HOUR. For
        // 400 days, 400/31 = 12 months, which is not below 12, so 12/12 = 1 year.
        long now = System.currentTimeMillis();
        if (msgCalendar == null) {
            msgCalendar = Calendar.getInstance();
        }
        msgCalendar.setTimeInMillis(time);
        long cal = (now - time) / 1000;
        // A time in the future gives a negative age, which is below 60, so it returns JUST_NOW.
        if (cal < 60) {
            return JUST_NOW;
        }

        cal = cal / 60;
        if (cal < 60) {
            return cal + MIN;
        }

        cal = cal / 60;

        if (cal < 24) {
            if (dayFormat == null) {
                dayFormat = new SimpleDateFormat("HH:mm");
            }
            return cal + HOUR;
        }

        cal = cal / 24;

        if (cal < 31) {
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat(DATE_FORMAT);
            }
            return cal + DAY;
        }

        // Months are counted as 31-day blocks, so an age of 40 days reads as 1 month.
        cal = cal / 31;
        if (cal < 12) {
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat(DATE_FORMAT);
            }
            dateFormat.format(msgCalendar.getTime());
            return cal + MONTH;
        } else {
            cal = cal / 12;
            if (yearFormat == null) {
                yearFormat = new SimpleDateFormat(YEAR_FORMAT);
            }
            yearFormat.format(msgCalendar.getTime());
            return cal + YEAR;
        }

    }

    private static boolean isSameHalfDay(Calendar now, Calendar msg) {
        int nowHour = now.get(Calendar.HOUR_OF_DAY);
        int msgHour = msg.get(Calendar.HOUR_OF_DAY);
        // The non-short-circuit & and | evaluate every comparison. Hour 12 satisfies both halves,
        // so whenever either hour is 12 the result is true.
        return msgHour <= 12 & nowHour <= 12 | msgHour >= 12 & nowHour >= 12;
    }

    private static boolean isSameDay(Calendar now, Calendar msg) {
        int nowDay = now.get(Calendar.DAY_OF_YEAR);
        int msgDay = msg.get(Calendar.DAY_OF_YEAR);
        return nowDay == msgDay;
    }

    private static boolean isYesterDay(Calendar now, Calendar msg) {
        int nowDay = now.get(Calendar.DAY_OF_YEAR);
        int msgDay = msg.get(Calendar.DAY_OF_YEAR);

        // Compares only day-of-year numbers: now on day 100 and the message on day 99 give a
        // difference of 1.
        return (nowDay - msgDay) == 1;
    }

    private static boolean isTheDayBeforeYesterDay(Calendar now, Calendar msg) {
        int nowDay = now.get(Calendar.DAY_OF_YEAR);
        int msgDay = msg.get(Calendar.DAY_OF_YEAR);
        return (nowDay - msgDay) == 2;
    }

    private static boolean isSameYear(Calendar now, Calendar msg) {
        int nowYear = now.get(Calendar.YEAR);
        int msgYear = msg.get(Calendar.YEAR);

        return nowYear == msgYear;
    }

    /**
     * 将日期字符转化为毫秒值
     * @param data
     * @return
     */
    public static long dealMills(String data) {
        // Parses through the Date(String) constructor, then reads the milliseconds back through a
        // Calendar set to that date.
        Date date = new Date(data);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getTimeInMillis();
    }

    /**
     * 将birthday(yyyy-MM-dd)的字符串数据转化成整数数组
     * @param data
     * @return
     */
    public static int[] convertBirthdayData(String data){
        // Starts from a copy of defaultBirthday, so callers can change the returned array without
        // touching the shared defaults.
        int[] birthArray = new int[]{defaultBirthday[0],defaultBirthday[1],defaultBirthday[2]};
        if(!TextUtils.isEmpty(data)){
            // Only input with exactly three dash-separated parts is used. Each part that is not an
            // integer keeps its default, so "1990-xx-05" gives {1990, 1, 5}.
            String[] dataArray = data.split("-");
            if(data != null && dataArray.length==3){
                for(int i=0;i<birthArray.length;i++){
                    try{
                        birthArray[i] = Integer.valueOf(dataArray[i]);
                    }catch(NumberFormatException e){

                    }
                }
            }
        }
        return birthArray;
    }

    public static String getTimeString(String updated_at) {
        String result = "";
        if (TextUtils.isEmpty(updated_at)) {
            return result;
        }

        // If parsing fails, timeMill stays 0 and the age is measured from the epoch, which yields
        // the years label.
        long timeMill = 0;
        // The Z letter reads a numeric offset such as +0800, and Locale.US keeps parsing
        // independent of the device language.
        DateFormat df = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        try {
            Date mDate = df.parse(updated_at);
            timeMill = mDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return getListTime(timeMill);
    }

    public static String getLastTimeString(String updated_at) {
        String result = "";
        if (TextUtils.isEmpty(updated_at)) {
            return result;
        }

        long timeMill = 0;
        // This pattern has no zone, so the text is read as local time in the default time zone.
        DateFormat df = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date mDate = df.parse(updated_at);
            timeMill = mDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return getListTime(timeMill);
    }

    public static String getIso8601String(String updated_at) {
        String result = "";
        if (TextUtils.isEmpty(updated_at)) {
            return result;
        }

        long timeMill = 0;
        // Uses the same zoneless pattern as getLastTimeString and likewise returns the relative
        // label from getListTime.
        DateFormat df = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date mDate = df.parse(updated_at);
            timeMill = mDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return getListTime(timeMill);
    }

    public static boolean isLastOneHour(long time) {
        long now = System.currentTimeMillis();
        long cal = (now - time) / 1000;

        // True while the age in whole minutes is below 60: 3599 s gives 59 and true, while 3600 s
        // gives 60 and false. A future time also gives true.
        if (cal / 60 < 60) {
            return true;
        }

        return false;
    }

    public static String getIso8601() {


        // Formats the current moment in the default time zone with a numeric offset such as +0800,
        // the same pattern that getTimeString parses.
        DateFormat df = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        df.setTimeZone(TimeZone.getDefault());
        String nowAsISO = df.format(new Date());

        return nowAsISO;
    }
}
