/*
 * Reply of type Exception that adds no fields, carrying only the inherited nano, error code, error
 * message and tags.
 */
package com.renribex.fts.dto;

import com.renribex.fts.chunk.ChunkType;

/**
 * 对端处理出错时的应答
 */
public class ExceptionDto extends BaseBusiDto {
    public static final ChunkType chunkType = ChunkType.Exception;

    @Override
    public ChunkType getChunkType() {
        return chunkType;
    }
}
