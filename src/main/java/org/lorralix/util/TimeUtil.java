/*
 * Formats millisecond timestamps and durations as text: relative times for lists, fixed-pattern
 * dates and clock-style durations. The formatting methods build a new SimpleDateFormat per call;
 * dateFormat is the one shared instance.
 */
package org.lorralix.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化，时间都是毫秒
 *
 */
public class TimeUtil {

    /** 完整日期时间 yyyy-MM-dd HH:mm */
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    static final long MINUTE = 60 * 1000L;
    static final long HOUR = 60 * MINUTE;
    static final long DAY = 24 * HOUR;

    /**
     * 列表里的时间：刚刚、n分钟前、n小时前、n天前(7天内)，今年的显示MM-dd，更早的显示yyyy-MM-dd
     */
    public static String formatTime(long time) {
        // A time in the future gives a negative diff and so shows as "刚刚".
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            // Integer division truncates: 90 minutes ago gives 1小时前.
            return diff / HOUR + "小时前";
        } else if (diff < 7 * DAY) {
            return diff / DAY + "天前";
        }
        // From 7 days back the date is shown, with the year only when it differs from the current
        // year.
        return new SimpleDateFormat(isThisYear(time) ? "MM-dd" : "yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    public static String format(Date date, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * yyyy-MM-dd
     */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /**
     * 时长：65000 -> "01:05"，3725000 -> "1:02:05"
     */
    public static String formatDuration(long millis) {
        long s = Math.max(0, millis / 1000);
        if (s >= 3600) {
            // 3725000 ms is 3725 s: 3725 / 3600 = 1 hour, 3725 / 60 % 60 = 2 minutes, 3725 % 60 =
            // 5 seconds.
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public static boolean isThisYear(long time) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // The same Calendar is reused: the current year is read before it is moved to time, both
        // in the default time zone.
        c.setTimeInMillis(time);
        return c.get(Calendar.YEAR) == year;
    }
}
