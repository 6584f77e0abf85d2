/*
 * Encrypts a string's UTF-8 bytes with Des.encrypt3DES and the key from Des.getDesKey and stores
 * the result as hex; decryptEsb reverses each step, and both return null for null.
 */
package com.renribex.fts.security;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.util.encoders.Hex;

/**
 * 配置文件中敏感值的加解密（3DES，十六进制存储）
 */
public class ScrtUtil {

    public static String encryptEsb(String value) {
        if (null == value) {
            return null;
        }
        return Hex.toHexString(Des.encrypt3DES(value.getBytes(StandardCharsets.UTF_8), Des.getDesKey()));
    }

    public static String decryptEsb(String value) {
        if (null == value) {
            return null;
        }
        return new String(Des.decrypt3DES(Hex.decode(value), Des.getDesKey()), StandardCharsets.UTF_8);
    }
}
