/*
 * Body of a request for one piece of download data. After the BaseBusiDto fields it writes
 * position, pieceNum, compressMode, the scrt flag, sm4Code and the byClient flag, and reads them
 * back in the same order. Fields not set stay at 0, null or false and are written with those
 * values.
 */
package com.renribex.fts.dto;

import com.renribex.fts.buffer.ByteArrayBuf;
import com.renribex.fts.chunk.ChunkType;
import com.renribex.fts.constant.ChunkInitSizeConst;

/**
 * 下载数据请求：从 position 起读取 pieceNum 字节
 */
public class FileDownloadDataReqDto extends BaseBusiDto {
    public static final ChunkType chunkType = ChunkType.FileDownloadDataReq;

    private long position; // 读取起点
    private int pieceNum; // 分片大小
    private String compressMode; // 压缩模式
    private boolean scrt; // 是否加密
    private String sm4Code; // SM4密钥
    private boolean byClient; // 是否由客户端发起

    public FileDownloadDataReqDto() {
    }

    /**
     * Sets only position, so pieceNum is written as 0 unless setPieceNum is called before toBytes.
     */
    public FileDownloadDataReqDto(long position) {
        this.position = position;
    }

    @Override
    protected void selfToBytes(ByteArrayBuf byteArrayBuf) {
        super.selfToBytes(byteArrayBuf);
        // With both strings null and no tags, this block adds 8 + 4 + 2 + 1 + 2 + 1 = 18 bytes,
        // for 34 bytes in the whole body.
        byteArrayBuf.writeLong(position);
        byteArrayBuf.writeInt(pieceNum);
        byteArrayBuf.writeShortString(compressMode);
        byteArrayBuf.writeBoolean(scrt);
        // Written like the other short strings, as UTF-8 with a 2-byte length prefix, so null is
        // sent as -1 and decoded back to null.
        byteArrayBuf.writeShortString(sm4Code);
        byteArrayBuf.writeBoolean(byClient);
    }

    @Override
    protected void selfFromBytes(ByteArrayBuf byteArrayBuf) {
        super.selfFromBytes(byteArrayBuf);
        position = byteArrayBuf.readLong();
        pieceNum = byteArrayBuf.readInt();
        compressMode = byteArrayBuf.readShortString();
        scrt = byteArrayBuf.readBoolean();
        sm4Code = byteArrayBuf.readShortString();
        byClient = byteArrayBuf.readBoolean();
    }

    @Override
    protected int objBytesLen() {
        // super.objBytesLen() already counts 108 bytes (8 + 100), so the initial size is 108 plus
        // DownloadDataChunkSize.
        return super.objBytesLen() + ChunkInitSizeConst.DownloadDataChunkSize;
    }

    @Override
    public ChunkType getChunkType() {
        return chunkType;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public int getPieceNum() {
        return pieceNum;
    }

    public void setPieceNum(int pieceNum) {
        this.pieceNum = pieceNum;
    }

    public String getCompressMode() {
        return compressMode;
    }

    public void setCompressMode(String compressMode) {
        this.compressMode = compressMode;
    }

    public boolean isScrt() {
        return scrt;
    }

    public void setScrt(boolean scrt) {
        this.scrt = scrt;
    }

    public String getSm4Code() {
        return sm4Code;
    }

    public void setSm4Code(String sm4Code) {
        this.sm4Code = sm4Code;
    }

    public boolean isByClient() {
        return byClient;
    }

    public void setByClient(boolean byClient) {
        this.byClient = byClient;
    }
}
