/*
 * Computes MD5 digests and renders them as hexadecimal text. A file can be hashed either by
 * memory-mapping it region by region or by reading it through a buffered stream whose chunk size
 * grows with file length. Byte arrays go through the same chunked loop or straight into the
 * digest. Every variant logs its failure and returns null instead of throwing. The getMD5 variants
 * build lowercase hex through BigInteger, while getMD51 uses toHexString and yields uppercase, so
 * digests from the two paths differ in case.
 */
package com.renribex.ftsp.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import jdk.internal.ref.Cleaner;
import sun.nio.ch.DirectBuffer;

public class Md5Util {

    private static final Logger LOGGER = LoggerFactory.getLogger(Md5Util.class);

    /**
     * Lookup table indexed by a 4-bit value, giving uppercase digits for toHexString.
     */
    private static final char[] hexCode = "0123456789ABCDEF".toCharArray();

    /**
     * Maps the whole file READ_WRITE, so the channel must be open for writing, one region of at
     * most Integer.MAX_VALUE bytes at a time. Returns null on any failure.
     */
    public static String getMD5(RandomAccessFile randomAccessFile, FileChannel fileChannel) {
        // Declared outside the try so the finally block can unmap the last region even after a
        // failure.
        MappedByteBuffer byteBuffer = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            long length = randomAccessFile.length();
            // 单次映射不能超过 Integer.MAX_VALUE 字节，分段映射；前一段用完即解除映射
            for (long position = 0; position < length; position += Integer.MAX_VALUE) {
                // Each previous region is unmapped before the next is mapped, so at most one
                // region is mapped at a time. Example: a 3,000,000,000-byte file maps
                // 2,147,483,647 bytes at 0, then 852,516,353 bytes at 2,147,483,647.
                if (null != byteBuffer) {
                    ((DirectBuffer) byteBuffer).cleaner().clean();
                }
                byteBuffer = fileChannel.map(FileChannel.MapMode.READ_WRITE, position, Math.min(Integer.MAX_VALUE, length - position));
                messageDigest.update(byteBuffer);
            }
            // An empty file never enters the loop and yields the digest of empty input. BigInteger
            // with signum 1 reads the digest bytes as a positive number, and toString(16) writes
            // it in lowercase hex.
            return new BigInteger(1, messageDigest.digest()).toString(16);
        } catch (Exception e) {
            LOGGER.error(PrintUtil.printError(e.getMessage()), e);
        } finally {
            // Runs on success and failure alike; the null check guards buffers whose cleaner()
            // returns null.
            if (null != byteBuffer) {
                Cleaner cleaner = ((DirectBuffer) byteBuffer).cleaner();
                if (cleaner != null) {
                    cleaner.clean();
                }
            }
        }
        return null;
    }

    public static String toHexString(byte[] data) {
        // Two characters per byte, so a 16-byte MD5 digest becomes exactly 32 characters.
        StringBuilder r = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Writes the high nibble, then the low nibble. Masking with 0xF removes sign
            // extension, so byte -1 gives "FF" and byte 10 gives "0A".
            r.append(hexCode[(b >> 4) & 0xF]);
            r.append(hexCode[(b & 0xF)]);
        }
        return r.toString();
    }

    public static String getMD5(File file) {
        if (null != file && file.exists()) {
            // The read buffer size depends on file length. Files under 124 MiB use 1024 bytes,
            // while a 600 MiB file (629,145,600 bytes) falls in the 512 to 1024 MiB band and gets
            // 8192.
            int cacheLen = 1024;
            long fileLen = file.length();
            long oneMB = 1048576L;
            if (fileLen >= 124L * oneMB && fileLen < 512L * oneMB) {
                //124M~512M：4k
                cacheLen = 4096;
            } else if (fileLen >= 512L * oneMB && fileLen < 1024L * oneMB) {
                //512M~1024M：8k
                cacheLen = 8192;
            } else if (fileLen >= 1024L * oneMB && fileLen < 2048L * oneMB) {
                //1024M~2048M：16k
                cacheLen = 16384;
            } else if (fileLen >= 2048L * oneMB) {
                //2048M 以上：32k
                cacheLen = 32768;
            }

            BufferedInputStream fis = null;
            try {
                byte[] buffer = new byte[cacheLen];
                int len = 0;
                MessageDigest md = MessageDigest.getInstance("MD5");
                fis = new BufferedInputStream(new FileInputStream(file));
                // A read may return fewer bytes than the buffer holds, so only the first len bytes
                // are fed to the digest.
                while ((len = fis.read(buffer)) != -1) {
                    md.update(buffer, 0, len);
                }
                return new BigInteger(1, md.digest()).toString(16);
            } catch (NoSuchAlgorithmException e) {
                LOGGER.error(PrintUtil.printError(e.getMessage()));
            } catch (IOException e) {
                LOGGER.error(PrintUtil.printError(e.getMessage()));
            } finally {
                // The stream is closed here whether hashing returned or failed.
                CloseUtil.safeClose(fis);
            }
        } else {
            // A null or missing file is logged and falls through to return null.
            LOGGER.error("文件不存在！");
        }
        return null;
    }

    /**
     * 获取byte数组的md5值
     * @param bytes
     * @return
     */
    public static String getMD51(byte[] bytes){
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // A null array is not rejected: it yields the digest of empty input, the same as new
            // byte[0].
            if (null != bytes) {
                messageDigest.update(bytes);
            }
            return toHexString(messageDigest.digest());
        } catch (Exception e) {
            LOGGER.error(PrintUtil.printError(e.getMessage()), e);
        }

        return null;
    }

    /**
     * 计算byte数组的md5值
     * @param bytes
     * @return
     */
    public static String getMD5(byte[] bytes) {
        if (null != bytes) {
            int cacheLen = 1024;
            // Uses the same size bands as getMD5(File), applied to the array length; an array
            // under 124 MiB is read 1024 bytes at a time.
            long fileLen = bytes.length;
            long oneMB = 1048576L;
            if (fileLen >= 124L * oneMB && fileLen < 512L * oneMB) {
                //124M~512M：4k
                cacheLen = 4096;
            } else if (fileLen >= 512L * oneMB && fileLen < 1024L * oneMB) {
                //512M~1024M：8k
                cacheLen = 8192;
            } else if (fileLen >= 1024L * oneMB && fileLen < 2048L * oneMB) {
                //1024M~2048M：16k
                cacheLen = 16384;
            } else if (fileLen >= 2048L * oneMB) {
                //2048M 以上：32k
                cacheLen = 32768;
            }

            BigInteger bi = null;
            try {
                byte[] buffer = new byte[cacheLen];
                int len = 0;
                MessageDigest md = MessageDigest.getInstance("MD5");
                // Wrapping the array in a stream lets it be hashed by the same chunked loop as a
                // file.
                BufferedInputStream fis = new BufferedInputStream(new ByteArrayInputStream(bytes));
                while ((len = fis.read(buffer)) != -1) {
                    md.update(buffer, 0, len);
                }
                fis.close();
                bi = new BigInteger(1, md.digest());
            } catch (NoSuchAlgorithmException e) {
                LOGGER.error(PrintUtil.printError(e.getMessage()));
                return null;
            } catch (IOException e) {
                LOGGER.error(PrintUtil.printError(e.getMessage()));
                return null;
            }
            // Produces lowercase hex via BigInteger like the file variants, not uppercase like
            // getMD51.
            return bi.toString(16);
        } else {
            // A null array logs an error and returns null, unlike getMD51.
            LOGGER.error("文件流不存在！");
        }
        return null;
    }

}
