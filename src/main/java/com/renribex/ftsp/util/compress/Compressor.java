package com.renribex.ftsp.util.compress;

/**
 * Each implementation's decompress must accept what its own compress produced.
 */
public interface Compressor {
    /**
     * 数据压缩接口
     * @param bytes 待压缩数据
     * @return 压缩后数据
     */
    byte[] compress(byte bytes []) throws Exception;
    /**
     * 数据解压缩接口
     * @param bytes 待解压数据
     * @return 解压后数据
     */
    byte[] decompress(byte bytes []) throws Exception;
}
