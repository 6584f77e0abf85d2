/*
 * Mutable holder for a nano value and the client and server API version strings, with no
 * validation; nano starts at 0 and both strings start as null until set.
 */
package com.renribex.fts.bean;

/**
 * 文件报文中的版本信息
 */
public class FileMsgBean {
    /**
     * Only stored and returned here; nothing in this class derives or checks it.
     */
    private long nano;
    private String clientApiVersion;
    private String serverApiVersion;

    public long getNano() {
        return nano;
    }

    public void setNano(long nano) {
        this.nano = nano;
    }

    public String getClientApiVersion() {
        return clientApiVersion;
    }

    public void setClientApiVersion(String clientApiVersion) {
        this.clientApiVersion = clientApiVersion;
    }

    public String getServerApiVersion() {
        return serverApiVersion;
    }

    public void setServerApiVersion(String serverApiVersion) {
        this.serverApiVersion = serverApiVersion;
    }
}
