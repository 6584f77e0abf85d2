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
        SimpleDateFormat COMMON_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        try {
            return COMMON_SDF.parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String toDateString(Date date) {
        SimpleDateFormat COMMON_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return COMMON_SDF.format(date);
    }

    public static Date parseDate(String dateStr, String pattern) {
        SimpleDateFormat COMMON_SDF = new SimpleDateFormat(pattern);
        try {
            return COMMON_SDF.parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String toDateString(Date date, String pattern) {
        SimpleDateFormat COMMON_SDF = new SimpleDateFormat(pattern);
        return COMMON_SDF.format(date);
    }

}
