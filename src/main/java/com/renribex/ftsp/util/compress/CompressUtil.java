/*
 * Compresses and decompresses file content through static methods that pass the name "gzip" to
 * CompressFactory, log the byte length before and after, and convert any exception into an
 * FtpException.
 */
package com.renribex.ftsp.util.compress;

import com.renribex.fts.common.FtpException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompressUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(CompressUtil.class);


    /**
     * 压缩
     */
    public static byte[] compress(byte[] src) throws FtpException {
        try {
            LOGGER.info("文件内容开始压缩，压缩前长度：{}", src.length);
            byte[] bytes = CompressFactory.compress(src, "gzip");
            LOGGER.info("文件内容压缩成功，压缩后长度：{}", bytes.length);
            return bytes;
        } catch (Exception e) {
            LOGGER.error("文件内容压缩失败");
            // Any exception, including the one from src.length on null input, becomes a compress
            // error carrying only the cause's message.
            throw FtpException.compressException(e.getMessage());
        }
    }

    /**
     * 解压缩
     */
    public static byte[] decompress(byte[] src) throws FtpException {
        try {
            LOGGER.info("文件内容开始解压缩，解压缩前长度：{}", src.length);
            byte[] bytes = CompressFactory.decompress(src, "gzip");
            LOGGER.info("文件内容解压缩成功，解压缩后长度：{}", bytes.length);
            return bytes;
        } catch (Exception e) {
            LOGGER.error("文件内容解压缩失败");
            // Same conversion as in compress, but as a decompress error.
            throw FtpException.decompressException(e.getMessage());
        }
    }
}
