/*
 * Maps a compression flag, matched case-insensitively, to a gzip or Snappy compressor and runs it
 * in either direction; an unknown or null flag throws IllegalArgumentException.
 */
package com.renribex.ftsp.util.compress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 按压缩标识选择压缩算法："gzip" 或 "snappy"
 */
public class CompressFactory {

    private static final Compressor GZIP = new Compressor() {
        @Override
        public byte[] compress(byte[] bytes) throws Exception {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Closing the gzip stream writes its trailer, so bos is read only after the try block.
            try (GZIPOutputStream gzip = new GZIPOutputStream(bos)) {
                gzip.write(bytes);
            }
            return bos.toByteArray();
        }

        @Override
        public byte[] decompress(byte[] bytes) throws Exception {
            try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
                // Reads all decompressed bytes into memory at once.
                return gzip.readAllBytes();
            }
        }
    };

    private static final Compressor SNAPPY = new SnappyCompressor();

    public static byte[] compress(byte[] src, String compressFlag) throws Exception {
        return getCompressor(compressFlag).compress(src);
    }

    public static byte[] decompress(byte[] src, String compressFlag) throws Exception {
        return getCompressor(compressFlag).decompress(src);
    }

    private static Compressor getCompressor(String compressFlag) {
        // Calling equalsIgnoreCase on the constant makes a null flag fall through to the exception
        // rather than a NullPointerException.
        if ("gzip".equalsIgnoreCase(compressFlag)) {
            return GZIP;
        }
        if ("snappy".equalsIgnoreCase(compressFlag)) {
            return SNAPPY;
        }
        throw new IllegalArgumentException("不支持的压缩模式:" + compressFlag);
    }
}
