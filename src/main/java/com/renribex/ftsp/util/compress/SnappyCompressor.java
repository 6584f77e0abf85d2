/*
 * Compresses and uncompresses whole byte arrays with the xerial Snappy library, logging sizes
 * before and after; Snappy errors reach the caller unchanged.
 */
package com.renribex.ftsp.util.compress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xerial.snappy.Snappy;

public class SnappyCompressor  implements Compressor{
    private static final Logger log = LoggerFactory.getLogger(SnappyCompressor.class);
    @Override
    public byte[] compress(byte[] src) throws Exception {
        // Read before the call so the log shows the input size; a null src fails here.
        int srcLength=src.length;
        byte[] compressBytes = Snappy.compress(src);
        log.info("数据压缩完成#压缩前数据字节数：{}#压缩后数据字节数：{}",srcLength,compressBytes.length);
        return compressBytes;
    }

    @Override
    public byte[] decompress(byte[] src) throws Exception {
        int srcLength=src.length;
        byte[] decompressBytes = Snappy.uncompress(src);
        log.info("数据解压完成#解压前数据字节数：{}#解压后数据字节数：{}",srcLength,decompressBytes.length);
        return decompressBytes;
    }
}
