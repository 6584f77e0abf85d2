/*
 * Plain holder tying a node name, IP and port to the system name it belongs to; no checks are
 * made, and an unset port reads as 0.
 */
package com.renribex.fts.model;

/**
 * 系统下的节点信息
 */
public class NodeInfo {
    private String name;
    private String ip;
    private int port;
    private String sysname;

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

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getSysname() {
        return sysname;
    }

    public void setSysname(String sysname) {
        this.sysname = sysname;
    }
}
