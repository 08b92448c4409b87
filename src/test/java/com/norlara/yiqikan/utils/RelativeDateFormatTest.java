package com.norlara.yiqikan.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** Relative times of the server's "yyyy-MM-dd HH:mm:ss:SSS" dates. */
public class RelativeDateFormatTest {

    private static String ago(long millis) {
        Date then = new Date(System.currentTimeMillis() - millis);
        return RelativeDateFormat.formatRelativeDate(
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(then));
    }

    @Test
    public void serverDatesReadAsRelativeTimes() {
        long minute = 60000L, hour = 60 * minute;
        assertEquals("刚刚", ago(10000L));
        assertEquals("5分钟前", ago(5 * minute + 1000L));
        assertEquals("1小时前", ago(50 * minute));
        assertEquals("3小时前", ago(3 * hour + minute));
        assertEquals("昨天", ago(30 * hour));
        assertEquals("前天", ago(50 * hour));
        Date tenDaysAgo = new Date(System.currentTimeMillis() - 240 * hour);
        assertEquals(new SimpleDateFormat("MM-dd").format(tenDaysAgo), ago(240 * hour));
    }

    @Test
    public void nowStampParsesBack() {
        assertEquals("刚刚", RelativeDateFormat.formatRelativeDate(RelativeDateFormat.formatDate()));
    }

    @Test
    public void aDateInAnotherFormIsShownAsItCame() {
        assertEquals("", RelativeDateFormat.formatRelativeDate(""));
        assertEquals("2026-12-17", RelativeDateFormat.formatRelativeDate("2026-12-17"));
    }
}
