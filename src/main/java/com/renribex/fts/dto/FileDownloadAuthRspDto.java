/*
 * Body of a download authentication reply. After the BaseBusiDto fields come the fixed-width
 * values: two booleans, two longs, two ints and a boolean. Then come four strings, with nodeList
 * and vsysmap as 4-byte-prefixed long strings and the other two as short strings. selfFromBytes
 * reads them in the same order.
 */
package com.renribex.fts.dto;

import com.renribex.fts.buffer.ByteArrayBuf;
import com.renribex.fts.chunk.ChunkType;

/**
 * 下载认证应答
 */
public class FileDownloadAuthRspDto extends BaseBusiDto {
    public static final ChunkType chunkType = ChunkType.FileDownloadAuthRsp;

    private boolean auth; // 认证结果
    private boolean fileExists; // 文件是否存在
    private long fileSize; // 文件大小
    private long fileVersion; // 文件版本号
    private int pieceNum; // 分片大小
    private int sleepTime; // 每片间隔毫秒
    private boolean pack; // 是否打包
    private String targetNodeAddr; // 目标节点地址 ip:port
    private String nodeList; // 节点列表(json)
    private String serverNodelistVersion; // 服务端节点列表版本号
    private String vsysmap; // 虚拟系统映射

    @Override
    protected void selfToBytes(ByteArrayBuf byteArrayBuf) {
        super.selfToBytes(byteArrayBuf);
        byteArrayBuf.writeBoolean(auth);
        byteArrayBuf.writeBoolean(fileExists);
        // The fixed-width block takes 1+1+8+8+4+4+1 = 27 bytes before the first string, so a field
        // inserted here moves every later offset.
        byteArrayBuf.writeLong(fileSize);
        byteArrayBuf.writeLong(fileVersion);
        byteArrayBuf.writeInt(pieceNum);
        byteArrayBuf.writeInt(sleepTime);
        byteArrayBuf.writeBoolean(pack);
        byteArrayBuf.writeShortString(targetNodeAddr);
        // The 4-byte length prefix lets nodeList exceed the 32767-byte limit of short strings; its
        // contents are kept as a plain string here and never parsed.
        byteArrayBuf.writeLongString(nodeList);
        byteArrayBuf.writeShortString(serverNodelistVersion);
        byteArrayBuf.writeLongString(vsysmap);
    }

    @Override
    protected void selfFromBytes(ByteArrayBuf byteArrayBuf) {
        super.selfFromBytes(byteArrayBuf);
        // Must match the write order exactly, because the booleans and numbers have no tags and a
        // shift would silently misread them.
        auth = byteArrayBuf.readBoolean();
        fileExists = byteArrayBuf.readBoolean();
        fileSize = byteArrayBuf.readLong();
        fileVersion = byteArrayBuf.readLong();
        pieceNum = byteArrayBuf.readInt();
        sleepTime = byteArrayBuf.readInt();
        pack = byteArrayBuf.readBoolean();
        targetNodeAddr = byteArrayBuf.readShortString();
        nodeList = byteArrayBuf.readLongString();
        serverNodelistVersion = byteArrayBuf.readShortString();
        vsysmap = byteArrayBuf.readLongString();
    }

    @Override
    protected int objBytesLen() {
        // Starts with 408 bytes (8 + 100 + 300); with every string null and no tags, the body
        // needs only 16 + 27 + 2 + 4 + 2 + 4 = 55 bytes.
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

    public boolean isFileExists() {
        return fileExists;
    }

    public void setFileExists(boolean fileExists) {
        this.fileExists = fileExists;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileVersion() {
        return fileVersion;
    }

    public void setFileVersion(long fileVersion) {
        this.fileVersion = fileVersion;
    }

    public int getPieceNum() {
        return pieceNum;
    }

    public void setPieceNum(int pieceNum) {
        this.pieceNum = pieceNum;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public boolean isPack() {
        return pack;
    }

    public void setPack(boolean pack) {
        this.pack = pack;
    }

    public String getTargetNodeAddr() {
        return targetNodeAddr;
    }

    /**
     * Stored as the peer sent it; nothing here splits or checks the host and port.
     */
    public void setTargetNodeAddr(String targetNodeAddr) {
        this.targetNodeAddr = targetNodeAddr;
    }

    public String getNodeList() {
        return nodeList;
    }

    public void setNodeList(String nodeList) {
        this.nodeList = nodeList;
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
