/*
 * Holds two independent header flags, whether a chunk is the last one and whether the exchange has
 * ended; both start false.
 */
package com.renribex.fts.chunk;

/**
 * 报文头标志：是否最后一块、是否结束
 */
public class ChunkConfig {
    private boolean lastChunk;
    private boolean end;

    public boolean isLastChunk() {
        return lastChunk;
    }

    public void setLastChunk(boolean lastChunk) {
        this.lastChunk = lastChunk;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }
}
