package com.renribex.fts.utils;

/**
 * 忽略中断的睡眠
 */
public class ThreadSleepUtil {

    public static void sleepIgnoreEx(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    public static void sleepSecondIgnoreEx(int seconds) {
        // 1000L keeps the multiplication in long, so large second counts cannot overflow int.
        sleepIgnoreEx(seconds * 1000L);
    }
}
