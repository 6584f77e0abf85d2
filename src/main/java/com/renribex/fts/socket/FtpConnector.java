/*
 * Holds an IP and port pair, fixed at construction.
 */
package com.renribex.fts.socket;

/**
 * 服务端连接地址
 */
public class FtpConnector {
    private final String ip;
    private final int port;

    public FtpConnector(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

}
