/*
 * Logs a labeled millisecond timestamp as mark#millis at trace level.
 */
package com.renribex.fts.helper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 性能调试：在 trace 级别记录各步骤的时间点
 */
public class CapabilityDebugHelper {
    private static final Logger log = LoggerFactory.getLogger(CapabilityDebugHelper.class);

    public static void markCurrTime(String mark) {
        // The check skips reading the clock when trace logging is off.
        if (log.isTraceEnabled()) {
            log.trace("{}#{}", mark, System.currentTimeMillis());
        }
    }
}
