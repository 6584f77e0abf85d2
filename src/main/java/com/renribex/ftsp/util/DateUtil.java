/*
 * Parses and formats dates with SimpleDateFormat. The overloads without a pattern use YMD_HMS_SSS.
 * A new formatter is created on each call, so no formatter instance is shared between threads.
 * Parse failures return null instead of throwing.
 */
package com.renribex.ftsp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Title: DateUtil
 * @Description: 日期工具类
 */
public class DateUtil {
    public final static String YMD_HMS_SSS = "yyyy-MM-dd HH:mm:ss.SSS";
    public final static String YMD_HMS = "yyyy-MM-dd HH:mm:ss";
    public final static String YMD = "yyyy-MM-dd";

    /**
     * 解析日期字符串
     *
     * @param dateStr
     * @return
     */
    public static Date parseDate(String dateStr) {
        try {
            // parse reads from the start of the text and may ignore trailing characters;
            // unparseable text yields null.
            return new SimpleDateFormat(YMD_HMS_SSS).parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String toDateString(Date date) {
        return new SimpleDateFormat(YMD_HMS_SSS).format(date);
    }

    public static Date parseDate(String dateStr, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String toDateString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

}
