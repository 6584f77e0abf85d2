/*
 * Computes MD5 incrementally: each update feeds a slice of bytes, and digestAndString finishes the
 * hash and returns it as lowercase hex. MessageDigest.digest resets the digest, so the instance
 * starts empty again afterwards.
 */
package com.renribex.fts.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.util.encoders.Hex;

/**
 * 增量 MD5 计算
 */
public class Md5Alg {

    private final MessageDigest md;

    public Md5Alg() {
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this unchecked wrap is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public void update(byte[] bytes, int offset, int len) {
        md.update(bytes, offset, len);
    }

    /**
     * 结束计算，返回 32 位小写十六进制
     */
    public String digestAndString() {
        return Hex.toHexString(md.digest());
    }
}
