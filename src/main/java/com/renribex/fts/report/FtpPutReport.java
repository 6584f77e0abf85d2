/*
 * Holds the outcome of one FTP put, filled in stage by stage by a caller. It records connection
 * and login success, the node-list refresh result, whether the upload succeeded, whether the
 * target node's API version is to be updated and the version read, the server identity, a result
 * code and message, the target node used, a total elapsed time and the monitoring flow number. It
 * mirrors the get report without the remote-file check; apart from accessors and toString it has
 * no logic, and every field keeps its Java default until set, except the node-list result, which
 * starts at -999.
 */
package com.renribex.fts.report;

/**
 * ftp put file 结果汇总
 */
public class FtpPutReport {
    /**
     * ftp连接是否成功
     */
    private boolean sussConnect;
    /**
     * 登陆是否成功
     */
    private boolean auth;
    /**
     * 更新可用节点列表结果
     */
    private int updateDataNodeListResult = -999;
    /**
     * 上传的文件是否成功
     */
    private boolean sussPutFile;
    /**
     * 是否更新目标节点apiVersion
     */
    private boolean toUpdateApiVersion;
    /**
     * 获取的目标节点apiVersion
     */
    private String serverApiVersion;

    /**
     * Server identity, set together only by the three-argument constructor.
     */
    private String nodeName;
    private String serverIp;
    private int port;
    /**
     * 结果编码
     */
    private String errCode;
    /**
     * 结果错误信息
     */
    private String errMsg;
    /**
     * 使用的目标节点地址
     */
    private String targetNodeAddr;
    /**
     * 是否使用了目标节点
     */
    private boolean usedTargetNode;
    /**
     * 总耗时
     */
    private Long nano;

    /**
     * 传输监控表流水号
     */
    private String flowNo;

    /**
     * Leaves flags false, references null, port 0 and the node-list result at -999.
     */
    public FtpPutReport() {
    }

    /**
     * Fills only the identity; outcome fields stay at their defaults until each stage records
     * them.
     */
    public FtpPutReport(String nodeName, String serverIp, int port) {
        this.nodeName = nodeName;
        this.serverIp = serverIp;
        this.port = port;
    }

    public boolean isSussConnect() {
        return sussConnect;
    }

    public void setSussConnect(boolean sussConnect) {
        this.sussConnect = sussConnect;
    }

    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    /**
     * Returns -999 until set, since the field starts at -999, so a recorded 0 is distinguishable
     * from no result.
     */
    public int getUpdateDataNodeListResult() {
        return updateDataNodeListResult;
    }

    public void setUpdateDataNodeListResult(int updateDataNodeListResult) {
        this.updateDataNodeListResult = updateDataNodeListResult;
    }

    public boolean isSussPutFile() {
        return sussPutFile;
    }

    public void setSussPutFile(boolean sussPutFile) {
        this.sussPutFile = sussPutFile;
    }

    public boolean isToUpdateApiVersion() {
        return toUpdateApiVersion;
    }

    public void setToUpdateApiVersion(boolean toUpdateApiVersion) {
        this.toUpdateApiVersion = toUpdateApiVersion;
    }

    public String getServerApiVersion() {
        return serverApiVersion;
    }

    public void setServerApiVersion(String serverApiVersion) {
        this.serverApiVersion = serverApiVersion;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getTargetNodeAddr() {
        return targetNodeAddr;
    }

    public void setTargetNodeAddr(String targetNodeAddr) {
        this.targetNodeAddr = targetNodeAddr;
    }

    public boolean isUsedTargetNode() {
        return usedTargetNode;
    }

    public void setUsedTargetNode(boolean usedTargetNode) {
        this.usedTargetNode = usedTargetNode;
    }

    /**
     * Null until setNano is called; toString prints nano=null in that case.
     */
    public Long getNano() {
        return nano;
    }

    public void setNano(Long nano) {
        this.nano = nano;
    }

    public String getFlowNo() {
        return flowNo;
    }

    public void setFlowNo(String flowNo) {
        this.flowNo = flowNo;
    }

    @Override
    public String toString() {
        // Fields print in declaration order, which differs from the get report: identity and error
        // fields come before the target node, timing and flow number; strings are single-quoted
        // and nulls print as 'null'.
        return "FtpPutReport{" +
                "sussConnect=" + sussConnect +
                ", auth=" + auth +
                ", updateDataNodeListResult=" + updateDataNodeListResult +
                ", sussPutFile=" + sussPutFile +
                ", toUpdateApiVersion=" + toUpdateApiVersion +
                ", serverApiVersion='" + serverApiVersion + '\'' +
                ", nodeName='" + nodeName + '\'' +
                ", serverIp='" + serverIp + '\'' +
                ", port=" + port +
                ", errCode='" + errCode + '\'' +
                ", errMsg='" + errMsg + '\'' +
                ", targetNodeAddr='" + targetNodeAddr + '\'' +
                ", usedTargetNode=" + usedTargetNode +
                ", nano=" + nano +
                ", flowNo='" + flowNo + '\'' +
                '}';
    }
}
