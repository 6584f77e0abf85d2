package com.renribex.fts.utils;

/**
 * 忽略中断的睡眠
 */
public class ThreadSleepUtil {

    public static void sleepIngoreEx(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void sleepSecondIngoreEx(int seconds) {
        sleepIngoreEx(seconds * 1000L);
    }
}
