/*
 * Fixed charset, piece sizes and download timeouts shared across the program. The read-timeout
 * retry count comes out as 600,000 ms / 2,000 ms = 300 tries, about ten minutes in all.
 */
package com.renribex.fts.constant;

import java.nio.charset.Charset;

/**
 * 系统常量
 *
 */
public class SysConst {

    //以下的常量是固定的，所以未放到配置中，程序中不会进行更改
    public static final Charset DefCharset = Charset.forName("UTF-8");

    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes; as a compile-time constant it is copied into classes
     * that use it, so they must be recompiled if it changes.
     */
    public static final int DefPieceNum = 1 * 1024 * 1024 * 10;

    /**
     * 512 × 1024 = 524,288 bytes.
     */
    public static final int minDefPieceNum = 1 * 1024 * 512;

    public static final int DefMinPieceNum = 1 * 1024;

    //下载时的连接超时间隔
    public static final int DefConnectTimeOutInterval = 20 * 1000;

    //下载时的连接超时重试次数
    public static final int DefConnectTimeOutRetryCount = 3;

    //下载时的读超时间隔
    public static final int DefSoTimeOutInterval = 2 * 1000;

    //下载时的读超时重试次数
    public static final int DefSoTimeOutRetryCount = (10 * 60 * 1000) / DefSoTimeOutInterval;

}
