/*
 * Formats timestamps as short Chinese labels relative to now. formatRelativeDate parses the
 * "yyyy-MM-dd HH:mm:ss:SSS" form, the same form formatDate() produces, and passes the Date to
 * format. format chooses a label by how far back the date lies and switches to month-day once it
 * is 72 hours or more. Each call creates its own SimpleDateFormat.
 */
package com.norlara.yiqikan.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RelativeDateFormat {
    /**
     * Durations in milliseconds: minute, hour, day, week.
     */
    private static final long ONE_MINUTE = 60000L;
    private static final long ONE_HOUR = 3600000L;
    private static final long ONE_DAY = 86400000L;
    private static final long ONE_WEEK = 604800000L;
    private static final String ONE_SECOND_AGO = "秒前";
    private static final String ONE_MINUTE_AGO = "分钟前";
    private static final String ONE_HOUR_AGO = "小时前";
    private static final String ONE_DAY_AGO = "天前";
    private static final String ONE_MONTH_AGO = "月前";
    private static final String ONE_YEAR_AGO = "年前";


    public static String formatDate(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);
    }

    public static String formatDate(Date date){
        // Only month and day are kept, so dates a year apart print the same.
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
        return formatter.format(date);
    }

    public static String formatRelativeDate(String createdDate){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        Date date = null;
        try {
            // A string in another form (or empty) is shown as it came.
            date = formatter.parse(createdDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // On a parse failure the raw input is returned so the caller still has something to
            // show.
            return createdDate;
        }
        return format(date);
    }

    public static String format(Date date) {
        // A date in the future gives a negative delta, which falls under the first test and shows
        // "刚刚".
        long delta = new Date().getTime() - date.getTime();
        if (delta < 1L * ONE_MINUTE) {
            return "刚刚";
        }
        if (delta < 45L * ONE_MINUTE) {
            // Minutes are floored: 150,000 ms is 150 s, which gives 2 and the label "2分钟前".
            long minutes = toMinutes(delta);
            return (minutes <= 0 ? 1 : minutes) + ONE_MINUTE_AGO;
        }
        if (delta < 24L * ONE_HOUR) {
            // From 45 minutes up, hours are floored, so 50 minutes gives 0 hours and the guard
            // shows it as 1.
            long hours = toHours(delta);
            return (hours <= 0 ? 1 : hours) + ONE_HOUR_AGO;
        }
        // 24 to under 48 hours is "昨天"; 48 to under 72 hours is "前天".
        if (delta < 48L * ONE_HOUR) {
            return "昨天";
        }
        if (delta < 72L * ONE_HOUR) {
            return "前天";
        }
        // Anything 72 hours or older is shown as month-day, so a date ten days back prints as its
        // MM-dd.
        if (delta >= 72L * ONE_HOUR) {
            return formatDate(date);
        }
        if (delta < 30L * ONE_DAY) {
            long days = toDays(delta);
            return (days <= 0 ? 1 : days) + ONE_DAY_AGO;
        }
        if (delta < 12L * 4L * ONE_WEEK) {
            long months = toMonths(delta);
            return (months <= 0 ? 1 : months) + ONE_MONTH_AGO;
        } else {
            long years = toYears(delta);
            return (years <= 0 ? 1 : years) + ONE_YEAR_AGO;
        }
    }

    private static long toSeconds(long date) {
        // Each conversion floors by integer division, so 7,199,999 ms becomes 7199 s, then 119
        // min, then 1 h.
        return date / 1000L;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }

    private static long toDays(long date) {
        return toHours(date) / 24L;
    }

    private static long toMonths(long date) {
        return toDays(date) / 30L;
    }

    private static long toYears(long date) {
        return toMonths(date) / 365L;
    }
}
