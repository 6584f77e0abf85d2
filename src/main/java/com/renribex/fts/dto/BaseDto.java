/*
 * Root of every message: the body always starts with the 8-byte nano, while end and lastChunk are
 * never written into the body. toBytes sizes a buffer with objBytesLen, runs the selfToBytes chain
 * and returns the trimmed bytes; fromBytes runs the selfFromBytes chain over the given bytes.
 * Overrides must call super first and must read fields in the same order they write them.
 */
package com.renribex.fts.dto;

import com.renribex.fts.buffer.ByteArrayBuf;
import com.renribex.fts.chunk.ChunkType;

/**
 * 报文基类：报文体以 nano 开头，end/lastChunk 由报文头标志携带
 */
public abstract class BaseDto {

    private long nano;
    private boolean end;
    private boolean lastChunk;

    public abstract ChunkType getChunkType();

    protected void selfToBytes(ByteArrayBuf byteArrayBuf) {
        byteArrayBuf.writeLong(nano);
    }

    protected void selfFromBytes(ByteArrayBuf byteArrayBuf) {
        nano = byteArrayBuf.readLong();
    }

    /**
     * 报文体的初始缓冲大小
     */
    protected int objBytesLen() {
        // 8 bytes covers the nano long; each subclass adds its own estimate on top.
        return 8;
    }

    public byte[] toBytes() {
        ByteArrayBuf byteArrayBuf = new ByteArrayBuf(objBytesLen());
        selfToBytes(byteArrayBuf);
        return byteArrayBuf.toBytes();
    }

    public void fromBytes(byte[] bytes) {
        // Unread trailing bytes are ignored, while too few bytes make the buffer throw
        // IllegalStateException.
        selfFromBytes(new ByteArrayBuf(bytes));
    }

    public long getNano() {
        return nano;
    }

    public void setNano(long nano) {
        this.nano = nano;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public boolean isLastChunk() {
        return lastChunk;
    }

    public void setLastChunk(boolean lastChunk) {
        this.lastChunk = lastChunk;
    }
}
