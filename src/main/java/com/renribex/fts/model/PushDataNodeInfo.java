/*
 * Immutable record of one pushed node entry, set only through the constructor. addr keeps IP and
 * port together as one string that nothing here splits, and apiCmdPort is an Integer that can be
 * null; unboxing it into an int without a check throws NullPointerException.
 */
package com.renribex.fts.model;

/**
 * 服务端推送的节点信息（nodesInfo 中的一项）
 */
public class PushDataNodeInfo {
    private final String nodeName;
    private final String addr; // ip:port
    private final String sysName;
    private final String ms; // "m" 为主节点
    private final Integer apiCmdPort;

    public PushDataNodeInfo(String nodeName, String addr, String sysName, String ms, Integer apiCmdPort) {
        this.nodeName = nodeName;
        this.addr = addr;
        this.sysName = sysName;
        this.ms = ms;
        this.apiCmdPort = apiCmdPort;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getAddr() {
        return addr;
    }

    public String getSysName() {
        return sysName;
    }

    public String getMs() {
        return ms;
    }

    public Integer getApiCmdPort() {
        return apiCmdPort;
    }
}
