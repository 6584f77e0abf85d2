/*
 * Reuses the upload data response's fields and encoding unchanged; it differs only in returning
 * the TransFileBynodeRsp chunk type.
 */
package com.renribex.fts.dto;

import com.renribex.fts.chunk.ChunkType;

/**
 * 客户端数据传送请求响应报文
 * 
 */
public class FileTransBynodeRspDto extends FileUploadDataRspDto {
	public static final ChunkType chunkType = ChunkType.TransFileBynodeRsp;

	@Override
	public ChunkType getChunkType() {
		return chunkType;
	}

}
