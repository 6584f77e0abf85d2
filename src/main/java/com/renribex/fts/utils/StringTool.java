/*
 * Null-tolerant string checks: whitespace such as " " counts as non-empty, and equals treats two
 * nulls as equal.
 */
package com.renribex.fts.utils;

/**
 * 字符串工具
 */
public class StringTool {

    public static boolean isEmpty(String str) {
        return null == str || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 两者都为 null 时相等
     */
    public static boolean equals(String a, String b) {
        return null == a ? null == b : a.equals(b);
    }
}
