/*
 * Carries a file-list reply as a single string after the base class's fields, under the
 * FileListRsp chunk type.
 */
package com.renribex.fts.dto;

import com.renribex.fts.buffer.ByteArrayBuf;
import com.renribex.fts.chunk.ChunkType;

public class FileListRspDto extends BaseBusiDto {
	public static final ChunkType chunkType = ChunkType.FileListRsp;
	/**
	 * 文件列表
	 */
	private String fileList;
	
	@Override
	protected void selfToBytes(ByteArrayBuf byteArrayBuf) {
		super.selfToBytes(byteArrayBuf);
		// Written in long-string form, unlike the short strings the request and auth types use, so
		// selfFromBytes must read it with readLongString to match.
		byteArrayBuf.writeLongString(fileList);
	}

	@Override
	protected void selfFromBytes(ByteArrayBuf byteArrayBuf) {
		super.selfFromBytes(byteArrayBuf);
		fileList = byteArrayBuf.readLongString();
	}

	@Override
	protected int objBytesLen() {
		return super.objBytesLen() +300;
	}

	@Override
	public ChunkType getChunkType() {
		return chunkType;
	}

	public String getFileList() {
		return fileList;
	}

	public void setFileList(String fileList) {
		this.fileList = fileList;
	}
	
}
