package com.renribex.fts.compress;

/**
 * 压缩解压相关的工具类
 */
public interface Compressor {

    /**
     * 压缩
     */
    byte[] compress(byte[] src) throws Exception;

    /**
     * 解压
     */
    byte[] decompress(byte[] src) throws Exception;
}
