/*
 * Node list response: an auth flag, the node list text, the server's list version and the virtual
 * system map, added after the base business fields and serialized in the same order both ways.
 */
package com.renribex.fts.dto;

import com.renribex.fts.buffer.ByteArrayBuf;
import com.renribex.fts.chunk.ChunkType;

/**
 * 节点列表应答
 */
public class NodeListRspDto extends BaseBusiDto {
    public static final ChunkType chunkType = ChunkType.NodeListRsp;

    private boolean auth; // 认证结果
    private String nodesData; // 节点列表(json)
    private String serverNodelistVersion; // 服务端节点列表版本号
    private String vsysmap; // 虚拟系统映射

    @Override
    protected void selfToBytes(ByteArrayBuf byteArrayBuf) {
        super.selfToBytes(byteArrayBuf);
        // nodesData and vsysmap use the long-string form and the version uses the short-string
        // form; selfFromBytes mirrors each form field by field, and changing the form on one side
        // alone misreads every later field.
        byteArrayBuf.writeBoolean(auth);
        byteArrayBuf.writeLongString(nodesData);
        byteArrayBuf.writeShortString(serverNodelistVersion);
        byteArrayBuf.writeLongString(vsysmap);
    }

    @Override
    protected void selfFromBytes(ByteArrayBuf byteArrayBuf) {
        super.selfFromBytes(byteArrayBuf);
        auth = byteArrayBuf.readBoolean();
        nodesData = byteArrayBuf.readLongString();
        serverNodelistVersion = byteArrayBuf.readShortString();
        vsysmap = byteArrayBuf.readLongString();
    }

    @Override
    protected int objBytesLen() {
        // Initial size estimate: base size plus a flat 300, independent of the actual lengths of
        // nodesData or vsysmap.
        return super.objBytesLen() + 300;
    }

    @Override
    public ChunkType getChunkType() {
        return chunkType;
    }

    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    public String getNodesData() {
        return nodesData;
    }

    public void setNodesData(String nodesData) {
        this.nodesData = nodesData;
    }

    public String getServerNodelistVersion() {
        return serverNodelistVersion;
    }

    public void setServerNodelistVersion(String serverNodelistVersion) {
        this.serverNodelistVersion = serverNodelistVersion;
    }

    public String getVsysmap() {
        return vsysmap;
    }

    public void setVsysmap(String vsysmap) {
        this.vsysmap = vsysmap;
    }
}
