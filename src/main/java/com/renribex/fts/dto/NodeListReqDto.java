/*
 * Login request for the node list: five strings appended after the base business fields, written
 * and read in the same fixed sequence, with a flat size estimate for the buffer.
 */
package com.renribex.fts.dto;

import com.renribex.fts.buffer.ByteArrayBuf;
import com.renribex.fts.chunk.ChunkType;

/**
 * 节点列表请求
 */
public class NodeListReqDto extends BaseBusiDto {
    public static final ChunkType chunkType = ChunkType.NodeListReq;

    private String apiVersion; // 接口版本号
    private String uid; // 登录id
    private String passwd; // 密码摘要：md5(密码md5 + seq)
    private String sysname; // 系统标识
    private String clientNodelistVersion; // 客户端节点列表版本号

    @Override
    protected void selfToBytes(ByteArrayBuf byteArrayBuf) {
        // The five writes define the wire layout; selfFromBytes must read the same strings in the
        // same sequence, so reordering one side alone swaps values such as uid and passwd without
        // raising any error.
        super.selfToBytes(byteArrayBuf);
        byteArrayBuf.writeShortString(apiVersion);
        byteArrayBuf.writeShortString(uid);
        byteArrayBuf.writeShortString(passwd);
        byteArrayBuf.writeShortString(sysname);
        byteArrayBuf.writeShortString(clientNodelistVersion);
    }

    @Override
    protected void selfFromBytes(ByteArrayBuf byteArrayBuf) {
        super.selfFromBytes(byteArrayBuf);
        apiVersion = byteArrayBuf.readShortString();
        uid = byteArrayBuf.readShortString();
        passwd = byteArrayBuf.readShortString();
        sysname = byteArrayBuf.readShortString();
        clientNodelistVersion = byteArrayBuf.readShortString();
    }

    @Override
    protected int objBytesLen() {
        // The 300 added to the base size is a fixed estimate for the five strings together, not a
        // limit enforced anywhere in this class.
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
        this.passwd = passwd;
    }

    public String getSysname() {
        return sysname;
    }

    public void setSysname(String sysname) {
        this.sysname = sysname;
    }

    public String getClientNodelistVersion() {
        return clientNodelistVersion;
    }

    public void setClientNodelistVersion(String clientNodelistVersion) {
        this.clientNodelistVersion = clientNodelistVersion;
    }
}
