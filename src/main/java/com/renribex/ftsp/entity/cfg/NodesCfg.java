/*
 * Holds an IP and FTP service port for a link switch; the port is kept as text, so users must
 * parse it.
 */
package com.renribex.ftsp.entity.cfg;

/**
 * 切换链路时服务端返回的节点信息（nextLinkJson）
 */
public class NodesCfg {
    private String ip;
    private String ftpServPort;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getFtpServPort() {
        return ftpServPort;
    }

    public void setFtpServPort(String ftpServPort) {
        this.ftpServPort = ftpServPort;
    }
}
