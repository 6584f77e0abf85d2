/*
 * Computes MD5 hex digests of UTF-8 text and derives an SM4 key string from one.
 */
package com.renribex.fts.utils;

import com.renribex.ftsp.util.sm.SM4Constant;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.util.encoders.Hex;

/**
 * MD5 摘要工具
 */
public class MD5Util {

    /**
     * 字符串(UTF-8)的 MD5，32 位小写十六进制
     */
    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return Hex.toHexString(md.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this path is not expected in
            // practice.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 系统默认的 SM4 密钥：由文件传输密钥的摘要取前 16 位
     */
    public static String SM4codeGenerator() {
        // Keeps the first 16 of the 32 hex characters; the result depends only on FILE_SM4_KEY.
        return md5(SM4Constant.FILE_SM4_KEY).substring(0, 16);
    }
}
