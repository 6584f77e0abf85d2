/*
 * Adds one string, seq, after the base message fields, serializing it in the short-string form in
 * both directions.
 */
package com.renribex.fts.dto;

import com.renribex.fts.buffer.ByteArrayBuf;
import com.renribex.fts.chunk.ChunkType;

/**
 * 连接建立后服务端发出的第一个报文：交易时间戳与本次连接的随机序号
 */
public class InitDto extends BaseDto {
    public static final ChunkType chunkType = ChunkType.Init;

    private String seq;

    @Override
    protected void selfToBytes(ByteArrayBuf byteArrayBuf) {
        // Base fields first, then seq; selfFromBytes reads in this same sequence.
        super.selfToBytes(byteArrayBuf);
        byteArrayBuf.writeShortString(seq);
    }

    @Override
    protected void selfFromBytes(ByteArrayBuf byteArrayBuf) {
        super.selfFromBytes(byteArrayBuf);
        seq = byteArrayBuf.readShortString();
    }

    @Override
    protected int objBytesLen() {
        // Buffer size estimate: the base size plus a flat 100 bytes reserved for seq.
        return super.objBytesLen() + 100;
    }

    @Override
    public ChunkType getChunkType() {
        return chunkType;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }
}
