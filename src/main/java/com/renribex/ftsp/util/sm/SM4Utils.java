/*
 * Encrypts and decrypts byte arrays with SM4 through Bouncy Castle, taking each key string as its
 * UTF-8 bytes. Every public method ends in crypt, which builds a fresh padded cipher on each call,
 * so the one shared instance holds no cipher state between calls. The file methods use
 * SM4Constant.FILE_SM4_KEY and turn any runtime failure into an FtpException. The password method
 * uses SM4Constant.USER_SM4_KEY and returns lowercase hex.
 */
package com.renribex.ftsp.util.sm;

import com.renribex.fts.common.FtpException;
import com.renribex.ftsp.constant.FtspResponseConstant;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM4 加解密（ECB 模式，PKCS7 填充，16 字节密钥）
 */
public class SM4Utils {

    /**
     * Created when the class loads; getInstance always returns this object.
     */
    private static final SM4Utils INSTANCE = new SM4Utils();

    public static SM4Utils getInstance() {
        return INSTANCE;
    }

    /**
     * 使用指定密钥加密
     */
    public byte[] encryptData_ECB_byte(byte[] data, String key) {
        return crypt(true, data, key);
    }

    /**
     * 使用指定密钥解密
     */
    public byte[] decryptData_ECB_byte(byte[] data, String key) {
        return crypt(false, data, key);
    }

    /**
     * 文件内容加密
     */
    public byte[] encryptFileData(byte[] data) throws FtpException {
        try {
            return encryptData_ECB_byte(data, SM4Constant.FILE_SM4_KEY);
        } catch (RuntimeException e) {
            throw new FtpException(FtspResponseConstant.FILE_ENCRYPT_FAIL.getCode(),
                    FtspResponseConstant.FILE_ENCRYPT_FAIL.getMessage() + ":" + e.getMessage());
        }
    }

    /**
     * 文件内容解密
     */
    public byte[] decryptFileData(byte[] data) throws FtpException {
        try {
            return decryptData_ECB_byte(data, SM4Constant.FILE_SM4_KEY);
        } catch (RuntimeException e) {
            throw new FtpException(FtspResponseConstant.FILE_DECRYPT_FAIL.getCode(),
                    FtspResponseConstant.FILE_DECRYPT_FAIL.getMessage() + ":" + e.getMessage());
        }
    }

    /**
     * 用户密码加密，返回十六进制密文
     */
    public String encryptUserPwd(String pwd) {
        // pwd must not be null. A 5-byte password pads to one 16-byte block, so the result has 32
        // hex digits.
        return Hex.toHexString(encryptData_ECB_byte(pwd.getBytes(StandardCharsets.UTF_8), SM4Constant.USER_SM4_KEY));
    }

    private byte[] crypt(boolean encrypt, byte[] data, String key) {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
        cipher.init(encrypt, new KeyParameter(key.getBytes(StandardCharsets.UTF_8)));
        // Sized for the worst case. Encrypting 20 bytes gives 32, and 16 bytes also gives 32
        // because PKCS7 always adds padding. Decrypting 32 bytes also sizes 32, though the padding
        // is removed afterwards.
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int len = cipher.processBytes(data, 0, data.length, out, 0);
        try {
            len += cipher.doFinal(out, len);
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException("SM4" + (encrypt ? "加密" : "解密") + "失败:" + e.getMessage(), e);
        }
        // Only decryption normally ends short: 32 cipher bytes holding 20 plain bytes leave len at
        // 20, so the first 20 bytes are copied out.
        if (len == out.length) {
            return out;
        }
        byte[] result = new byte[len];
        System.arraycopy(out, 0, result, 0, len);
        return result;
    }
}
