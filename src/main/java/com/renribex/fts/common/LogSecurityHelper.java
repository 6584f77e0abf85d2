/*
 * Makes a value safe to log on one line by replacing every newline, carriage return and tab with
 * an underscore; null and empty strings come back unchanged.
 */
package com.renribex.fts.common;

import org.apache.commons.lang3.StringUtils;

/**
 * 安全日志帮助类
 *
 */
public class LogSecurityHelper {

    /**
     * 替换换行符、回车符、tab
     */
    public static String getSafeLogParam(final String log) {
        if (StringUtils.isEmpty(log)) {
            return log;
        }

        return log.replaceAll("[\n\r\t]", "_");
    }

}
