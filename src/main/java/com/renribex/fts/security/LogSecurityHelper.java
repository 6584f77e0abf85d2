/*
 * Replaces newlines, carriage returns and tabs in a log parameter with underscores, so "a\nb"
 * becomes "a_b"; null or empty input comes back unchanged.
 */
package com.renribex.fts.security;

import org.apache.commons.lang3.StringUtils;

public class LogSecurityHelper {
    /**
     * 通过替换换行符的方式来避免日志伪造
     */
    public static String getSafeLogParam(String log) {
        if (StringUtils.isEmpty(log)) {
            return log;
        }
        return log.replaceAll("[\n\r\t]", "_");
    }
}
