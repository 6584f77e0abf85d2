/*
 * Compresses or decompresses a whole byte array in one Snappy call each, logging the byte counts
 * before and after at debug level. A null array fails at src.length before Snappy runs, and data
 * that is not valid Snappy input makes uncompress throw.
 */
package com.renribex.fts.compress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xerial.snappy.Snappy;

/**
 * Snappy压缩算法
 */
public class SnappyCompressor implements Compressor {

    private static final Logger log = LoggerFactory.getLogger(SnappyCompressor.class);

    /**
     * 压缩方法
     */
    @Override
    public byte[] compress(byte[] src) throws Exception {
        int srcLength = src.length;
        byte[] compressBytes = Snappy.compress(src);
        log.debug("数据压缩完成#压缩前数据字节数：{}#压缩后数据字节数：{}", srcLength, compressBytes.length);
        return compressBytes;
    }

    /**
     * 解压方法
     *
     * @return 为解压的数据
     */
    @Override
    public byte[] decompress(byte[] src) throws Exception {
        int srcLength = src.length;
        byte[] decompressBytes = Snappy.uncompress(src);
        log.debug("数据解压完成#解压前数据字节数：{}#解压后数据字节数：{}", srcLength, decompressBytes.length);
        return decompressBytes;
    }

}
