/*
 * Closes a resource while absorbing IOException: null is ignored, an IOException is logged with
 * its stack trace, and unchecked exceptions still propagate.
 */
package com.renribex.ftsp.util;

import java.io.Closeable;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloseUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(CloseUtil.class);

    /**
     * 关闭资源，null 忽略，关闭失败只记录日志
     */
    public static void safeClose(Closeable closeable) {
        if (null == closeable) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            LOGGER.error(PrintUtil.printError(e.getMessage()), e);
        }
    }
}
