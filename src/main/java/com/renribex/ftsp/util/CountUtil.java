/*
 * Formats percentages, durations, byte sizes and transfer speeds as display strings.
 */
package com.renribex.ftsp.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CountUtil {

    public static String toPercent(double val) {
        // Rounds to two decimals with HALF_DOWN; for example, 0.5 gives "50.00%".
        return new BigDecimal(val * 100).setScale(2, RoundingMode.HALF_DOWN).toString() + "%";
    }

    public static String countPercent(int child, int parent) {
        // A parent of 0 makes the quotient Infinity or NaN, which new BigDecimal rejects with
        // NumberFormatException.
        return new BigDecimal(child* 1.0 / parent * 100).setScale(2, RoundingMode.HALF_DOWN).toString() + "%";
    }

    public static double countPercentDouble(int child, int parent) {
        return new BigDecimal(child * 1.0 / parent).setScale(2, RoundingMode.HALF_DOWN).doubleValue();
    }

    /**
     * For example, 125000 ms gives min 2 and sec 5000, so the result is "2分钟5.0秒".
     */
    public static String costTimeMill(long costTime) {
        String res;
        if (costTime < 1000L) {
            res = costTime + "毫秒";
        } else if (costTime < 60000L) {
            res = costTime / 1000.0 + "秒";
        } else if (costTime < 3600000L) {
            long min = costTime / 60000L;
            long sec = costTime - min * 1000L * 60L;
            res = min + "分钟" + sec / 1000.0 + "秒";
        } else {
            long hour = costTime / 3600000L;
            long min = (costTime - hour * 3600000L) / 60000L;
            long sec = costTime - hour * 3600000L - min * 1000L * 60L;
            res = hour + "小时" + min + "分钟" + sec / 1000.0 + "秒";
        }
        return res;
    }


    public static String prettySize(long size) {
        if (size < 1024L) {
            return String.format("%d%s", size, "B");
        } else if (size < 1048576L) {
            // The raw byte count is kept in front; for example, 2048 gives "2048(2.000KB)".
            return String.format(size + "(%.3f%s)", size / 1024.0, "KB");
        } else if (size < 1073741824L) {
            return String.format(size + "(%.3f%s)", size * 1.0 / 1024.0 / 1024.0, "MB");
        } else if (size < 1099511627776L) {
            return String.format(size + "(%.3f%s)", size * 1.0 / 1024.0 / 1024.0 / 1024.0, "GB");
        } else {
            // From 1024 TB upward only the raw number is returned.
            return size < 1125899906842624L ? String.format(size + "(%.3f%s)", size * 1.0 / 1024.0 / 1024.0 / 1024.0 / 1024.0, "TB") : String.valueOf(size);
        }
    }

    public static String speedRatePerSecond(long size, long costTimeMill) {
        // Below one second the size is reported as if it took one second. For example, 5000 bytes
        // in 2000 ms gives 2500 bytes per second, shown as "2500(2.441KB)/s".
        return size > 0L && costTimeMill > 0L ? (costTimeMill < 1000L ? prettySize(size * 1000L / 1000L) + "/s" : prettySize(size * 1000L / costTimeMill) + "/s") : "0B/s";
    }
}
