/*
 * Plain holder for one node's name, IP, FTP service port and command port, with no validation; the
 * ports are int, so an unset port reads as 0.
 */
package com.renribex.fts.model;

/**
 * 数据节点
 */
public class Node {
    private String name;
    private String ip;
    private int ftpServPort;
    private int cmdPort;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getFtpServPort() {
        return ftpServPort;
    }

    public void setFtpServPort(int ftpServPort) {
        this.ftpServPort = ftpServPort;
    }

    public int getCmdPort() {
        return cmdPort;
    }

    public void setCmdPort(int cmdPort) {
        this.cmdPort = cmdPort;
    }
}
