/*
 * Body of a download authentication request. After the BaseBusiDto fields it writes twelve UTF-8
 * short strings, with vsysmap as the one long string, followed by the byClient byte and clientIp
 * last. selfFromBytes reads in exactly the same order, so adding or moving a field means changing
 * both methods the same way and keeping the peer in step.
 */
package com.renribex.fts.dto;

import com.renribex.fts.buffer.ByteArrayBuf;
import com.renribex.fts.chunk.ChunkType;

/**
 * 下载认证请求
 */
public class FileDownloadAuthReqDto extends BaseBusiDto {
    public static final ChunkType chunkType = ChunkType.FileDownloadAuthReq;

    private String apiVersion; // 接口版本号
    private String uid; // 登录id
    private String passwd; // 密码摘要：md5(密码md5 + seq)
    private String sysname; // 发起系统标识
    private String fileName; // 远程文件名
    private String tranCode; // 交易代码
    private String clientNodelistVersion; // 客户端节点列表版本号
    private String vsysmap; // 虚拟系统映射
    private String targetSysname; // 目标系统标识
    private String targetFileName; // 长期保管的文件名
    private String mountNodeName; // 挂载节点名称
    private String compressMode; // 压缩模式
    private boolean byClient; // 是否由客户端发起
    private String clientIp; // 客户端IP

    @Override
    protected void selfToBytes(ByteArrayBuf byteArrayBuf) {
        // With every string null and no tags, the body is 16 base bytes (nano 8, errCode 2, errMsg
        // 2, tag count 4) plus 12 short prefixes of 2 bytes, 4 for vsysmap and 1 for byClient, for
        // 45 bytes in total.
        super.selfToBytes(byteArrayBuf);
        byteArrayBuf.writeShortString(apiVersion);
        byteArrayBuf.writeShortString(uid);
        byteArrayBuf.writeShortString(passwd);
        byteArrayBuf.writeShortString(sysname);
        byteArrayBuf.writeShortString(fileName);
        byteArrayBuf.writeShortString(tranCode);
        byteArrayBuf.writeShortString(clientNodelistVersion);
        // vsysmap is the only field here with a 4-byte length prefix, so it is not bound by the
        // 32767-byte limit that writeShortString enforces; the reader must use readLongString at
        // the same point.
        byteArrayBuf.writeLongString(vsysmap);
        byteArrayBuf.writeShortString(targetSysname);
        byteArrayBuf.writeShortString(targetFileName);
        byteArrayBuf.writeShortString(mountNodeName);
        byteArrayBuf.writeShortString(compressMode);
        // Written as one byte, 1 or 0, just before clientIp, which makes clientIp the final field.
        byteArrayBuf.writeBoolean(byClient);
        byteArrayBuf.writeShortString(clientIp);
    }

    @Override
    protected void selfFromBytes(ByteArrayBuf byteArrayBuf) {
        super.selfFromBytes(byteArrayBuf);
        // Mirrors selfToBytes field for field; any mismatch shifts every later read and ends in
        // wrong values or the buffer's IllegalStateException.
        apiVersion = byteArrayBuf.readShortString();
        uid = byteArrayBuf.readShortString();
        passwd = byteArrayBuf.readShortString();
        sysname = byteArrayBuf.readShortString();
        fileName = byteArrayBuf.readShortString();
        tranCode = byteArrayBuf.readShortString();
        clientNodelistVersion = byteArrayBuf.readShortString();
        vsysmap = byteArrayBuf.readLongString();
        targetSysname = byteArrayBuf.readShortString();
        targetFileName = byteArrayBuf.readShortString();
        mountNodeName = byteArrayBuf.readShortString();
        compressMode = byteArrayBuf.readShortString();
        byClient = byteArrayBuf.readBoolean();
        clientIp = byteArrayBuf.readShortString();
    }

    @Override
    protected int objBytesLen() {
        // The initial size is 8 + 100 + 300 = 408 bytes, a guess that the buffer doubles past when
        // the strings are long.
        return super.objBytesLen() + 300;
    }

    @Override
    public ChunkType getChunkType() {
        return chunkType;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        // Stored exactly as given, with no hashing in this class, so the caller must supply the
        // digest described on the field.
        this.passwd = passwd;
    }

    public String getSysname() {
        return sysname;
    }

    public void setSysname(String sysname) {
        this.sysname = sysname;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTranCode() {
        return tranCode;
    }

    public void setTranCode(String tranCode) {
        this.tranCode = tranCode;
    }

    public String getClientNodelistVersion() {
        return clientNodelistVersion;
    }

    public void setClientNodelistVersion(String clientNodelistVersion) {
        this.clientNodelistVersion = clientNodelistVersion;
    }

    public String getVsysmap() {
        return vsysmap;
    }

    public void setVsysmap(String vsysmap) {
        this.vsysmap = vsysmap;
    }

    public String getTargetSysname() {
        return targetSysname;
    }

    public void setTargetSysname(String targetSysname) {
        this.targetSysname = targetSysname;
    }

    public String getTargetFileName() {
        return targetFileName;
    }

    public void setTargetFileName(String targetFileName) {
        this.targetFileName = targetFileName;
    }

    public String getMountNodeName() {
        return mountNodeName;
    }

    public void setMountNodeName(String mountNodeName) {
        this.mountNodeName = mountNodeName;
    }

    public String getCompressMode() {
        return compressMode;
    }

    public void setCompressMode(String compressMode) {
        this.compressMode = compressMode;
    }

    public boolean isByClient() {
        return byClient;
    }

    public void setByClient(boolean byClient) {
        this.byClient = byClient;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }
}
