/*
 * Carries a file-list request for a remote directory: whether to include subdirectories, a cap on
 * how many entries come back, and an auth sequence. These are written and read after the base
 * class's fields under the FileListReq chunk type.
 */
package com.renribex.fts.dto;

import com.renribex.fts.buffer.ByteArrayBuf;
import com.renribex.fts.chunk.ChunkType;

public class FileListReqDto extends BaseBusiDto {
	public static final ChunkType chunkType = ChunkType.FileListReq;
	/**
	 * 文件列表文件目录
	 */
	private String remoreFileDir;
	/**
	 * 是否获取子目录
	 */
	private boolean subFlag;
	/**
	 * 最大返回的文件个数
	 */
	private int maxFileNum = 10000;
	/** 授权序号 */
	private String authSeq;
	
	@Override
	protected void selfToBytes(ByteArrayBuf byteArrayBuf) {
		// Sequence, directory, flag and cap are written in the same order selfFromBytes reads
		// them. maxFileNum goes out as 10000 unless it is set before serializing, and decoding
		// overwrites it with the sent value.
		super.selfToBytes(byteArrayBuf);
		byteArrayBuf.writeShortString(authSeq);
		byteArrayBuf.writeShortString(remoreFileDir);
		byteArrayBuf.writeBoolean(subFlag);
		byteArrayBuf.writeInt(maxFileNum);
	}

	@Override
	protected void selfFromBytes(ByteArrayBuf byteArrayBuf) {
		super.selfFromBytes(byteArrayBuf);
		authSeq = byteArrayBuf.readShortString();
		remoreFileDir = byteArrayBuf.readShortString();
		subFlag = byteArrayBuf.readBoolean();
		maxFileNum = byteArrayBuf.readInt();
	}

	@Override
	protected int objBytesLen() {
		// Adds a fixed 300 to the base class's length figure for this class's fields.
		return super.objBytesLen() +300;
	}

	@Override
	public ChunkType getChunkType() {
		return chunkType;
	}
	
	public String getAuthSeq() {
		return authSeq;
	}

	public void setAuthSeq(String authSeq) {
		this.authSeq = authSeq;
	}

	public String getRemoreFileDir() {
		return remoreFileDir;
	}

	public void setRemoreFileDir(String remoreFileDir) {
		this.remoreFileDir = remoreFileDir;
	}

	public boolean isSubFlag() {
		return subFlag;
	}

	public void setSubFlag(boolean subFlag) {
		this.subFlag = subFlag;
	}

	public int getMaxFileNum() {
		return maxFileNum;
	}

	public void setMaxFileNum(int maxFileNum) {
		this.maxFileNum = maxFileNum;
	}
	
}
