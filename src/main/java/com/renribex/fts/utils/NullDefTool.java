/*
 * Returns the default for null, avoiding the NullPointerException of unboxing.
 */
package com.renribex.fts.utils;

/**
 * null 值取默认值
 */
public class NullDefTool {

    public static int defNull(Integer value, int def) {
        return null == value ? def : value;
    }
}
