/*
 * Feeds the first length bytes of a file into an Md5Alg in 8 KiB reads, starting from offset 0.
 */
package com.renribex.fts.helper;

import com.renribex.fts.common.Md5Alg;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 文件摘要辅助
 */
public class FileMd5Helper {

    /**
     * 把文件开头 length 个字节计入摘要
     */
    public static void md5(RandomAccessFile raf, long length, Md5Alg md5Alg) throws IOException {
        raf.seek(0);
        byte[] buf = new byte[8192];
        long rest = length;
        while (rest > 0) {
            int len = raf.read(buf, 0, (int) Math.min(buf.length, rest));
            // Stops early at end of file, so a length beyond the file size digests only the bytes
            // present; e.g. length 20000 reads 8192, 8192, then 3616.
            if (len < 0) {
                break;
            }
            md5Alg.update(buf, 0, len);
            rest -= len;
        }
    }
}
