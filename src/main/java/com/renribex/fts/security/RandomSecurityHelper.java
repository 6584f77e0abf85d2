/*
 * Builds random strings and numbers from a new SecureRandom created on every call; randomString
 * picks each character by index through nextInt.
 */
package com.renribex.fts.security;

import java.security.SecureRandom;

public class RandomSecurityHelper {

    private static final String RANDOM_ALPHA = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final String RANDOM_DIGIT = "0123456789";
    private static final String RANDOM_ALPHA_DIGIT = RANDOM_ALPHA + RANDOM_DIGIT;
    /**
     * Letters plus 14 symbols, 66 characters in all, with no digits.
     */
    private static final String RANDOM_ALPHA_DIGIT_SPECIAL="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz~!@#$%^&*<>?;:";

    /**
     * 产生随机字符串
     *
     * @param type   类型
     *               1：英文大小写混合
     *               2：数字
     *               3：英文大小写混合+数字
     *               4：英文大小写混合+特殊字符
     * @param length 长度
     * @return 随机字符串
     */
    public static String randomString(int type, int length) {
        String resource = null;
        switch (type) {
            case (1):
                resource = RANDOM_ALPHA;
                break;
            case (2):
                resource = RANDOM_DIGIT;
                break;
            case (3):
                resource = RANDOM_ALPHA_DIGIT;
                break;
            case (4):
                resource = RANDOM_ALPHA_DIGIT_SPECIAL;
                break;
            default:
                throw new RuntimeException("type is invalid.");
        }
        // The type is checked first, so an unknown type throws even when length is 0 or negative.
        if (length <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // nextInt with an upper limit returns 0 up to the set size minus 1, so the index is
            // always in range and the sign flip never applies; with type 2 each digit has a 1 in
            // 10 chance.
            sb.append(resource.charAt(nextInt(true, resource.length())));
        }
        return sb.toString();
    }

    public static long nextLong(boolean needPositive) {
        long result = new SecureRandom().nextLong();
        if (needPositive && result < 0) {
            result = -result;
        }
        return result;
    }

    public static int nextInt(boolean needPositive) {
        return nextInt(needPositive, null);
    }

    public static int nextInt(boolean needPositive, Integer upperLimit) {
        int result;
        if (null == upperLimit) {
            result = new SecureRandom().nextInt();
        } else {
            // SecureRandom.nextInt throws IllegalArgumentException for a limit of 0 or less.
            result = new SecureRandom().nextInt(upperLimit);
        }
        if (needPositive && result < 0) {
            result = -result;
        }
        return result;
    }


    public static boolean nextBoolean() {
        return new SecureRandom().nextBoolean();
    }

    public static double nextDouble() {
        return new SecureRandom().nextDouble();
    }

}
