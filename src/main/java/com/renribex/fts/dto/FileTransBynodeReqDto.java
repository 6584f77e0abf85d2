/*
 * Reuses the upload data request's fields and encoding unchanged; it differs only in returning the
 * TransFileBynodeReq chunk type.
 */
package com.renribex.fts.dto;

import com.renribex.fts.chunk.ChunkType;

/**
 * 客户端数据传送请求报文
 * 
 */
public class FileTransBynodeReqDto extends FileUploadDataReqDto {
	public static final ChunkType chunkType = ChunkType.TransFileBynodeReq;

	@Override
	public ChunkType getChunkType() {
		return chunkType;
	}

}
