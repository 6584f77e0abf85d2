/*
 * Static helpers that encrypt and decrypt byte arrays with 3DES, single DES or SM4, plus access to
 * a built-in 3DES key and a generator for an SM4 key string. The DES-family methods each build a
 * fresh Cipher per call from the given key and turn any failure into an unchecked exception after
 * logging it. The SM4 methods delegate to SM4Utils, and generateCode delegates to MD5Util.
 */
package com.renribex.fts.security;

import com.renribex.fts.utils.MD5Util;
import com.renribex.ftsp.util.sm.SM4Utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Des {

    /**
     * Shared UTF-8 charset, also used to turn the built-in key text into bytes.
     */
    public static final Charset charset = Charset.forName("UTF-8");
    private static final Logger log = LoggerFactory.getLogger(Des.class);
    //des所使用的key
    private static final byte[] des3Key = "REPLACE_WITH_24_BYTE_KEY".getBytes(charset);
    private static final String DES3 = "DESede";
    private static final String DES = "DES";

    /**
     * Returns the shared key array itself, not a copy, so a caller that modifies it changes the
     * key for every later caller.
     */
    public static byte[] getDesKey() {
        return des3Key;
    }

    //加密
    public static byte[] encrypt3DES(byte[] value, byte[] key) {
        byte[] retValue = null;
        try {
            SecretKey deskey = new SecretKeySpec(key, DES3);
            // The bare algorithm name leaves cipher mode and padding to the provider's defaults;
            // decrypt3DES uses the same name, so one reverses the other under the same provider
            // and key.
            Cipher c1 = Cipher.getInstance(DES3);
            c1.init(Cipher.ENCRYPT_MODE, deskey);
            retValue = c1.doFinal(value);
        } catch (Exception ex) {
            log.error("3DES加密错误", ex);
            // The cause goes only to the log; the thrown RuntimeException carries just the
            // message.
            throw new RuntimeException("3DES加密错误");
        }
        return retValue;
    }

    //解密
    public static byte[] decrypt3DES(byte[] value, byte[] key) {
        byte[] retValue = null;
        try {
            SecretKey deskey = new SecretKeySpec(key, DES3);
            Cipher c1 = Cipher.getInstance(DES3);
            c1.init(Cipher.DECRYPT_MODE, deskey);
            retValue = c1.doFinal(value);
        } catch (Exception ex) {
            log.error("3DES解密错误", ex);
            throw new RuntimeException("3DES解密错误");
        }
        return retValue;
    }

    //加密
    public static byte[] encryptDES(byte[] value, byte[] key) {
        byte[] retValue = null;
        byte[] newkey = key;
        // Keys longer than 8 bytes are cut to their first 8, so a 24-byte key gives bytes 0 to 7
        // here; shorter keys pass unchanged, and a key the provider rejects fails at init.
        if (key.length > 8) {
            byte[] k1 = new byte[8];
            System.arraycopy(key, 0, k1, 0, 8);
            newkey = k1;
        }
        try {
            SecretKey deskey = new SecretKeySpec(newkey, DES);
            Cipher c1 = Cipher.getInstance(DES);
            c1.init(Cipher.ENCRYPT_MODE, deskey);
            retValue = c1.doFinal(value);
        } catch (Exception ex) {
            log.error("DES加密错误", ex);
            throw new RuntimeException("DES加密错误");
        }
        return retValue;
    }

    //解密
    public static byte[] decryptDES(byte[] value, byte[] key) {
        byte[] retValue = null;
        byte[] newkey = key;
        // Same truncation as encryptDES, so both sides derive the same 8-byte key from any longer
        // key.
        if (key.length > 8) {
            byte[] k1 = new byte[8];
            System.arraycopy(key, 0, k1, 0, 8);
            newkey = k1;
        }
        try {
            SecretKey deskey = new SecretKeySpec(newkey, DES);
            Cipher c1 = Cipher.getInstance(DES);
            c1.init(Cipher.DECRYPT_MODE, deskey);
            retValue = c1.doFinal(value);
        } catch (Exception ex) {
            log.error("DES解密错误", ex);
            throw new RuntimeException("DES解密错误");
        }
        return retValue;
    }

    public static byte[] encryptSM4(String SM4Code, byte[] contBytes) {
        // The argument order flips here: content goes first and the key string second in the
        // SM4Utils call.
        return SM4Utils.getInstance().encryptData_ECB_byte(contBytes, SM4Code);
    }

    public static byte[] decryptSM4(String SM4Code, byte[] contBytes) {
        return SM4Utils.getInstance().decryptData_ECB_byte(contBytes, SM4Code);
    }

    public static String generateCode() {
        log.debug("使用系统默认的SM4Key");
        return MD5Util.SM4codeGenerator();

    }

}
