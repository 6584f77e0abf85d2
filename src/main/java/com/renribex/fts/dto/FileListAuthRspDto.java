/*
 * Carries a file-list authorization reply: the auth result, its sequence, the file list and the
 * target node address. These are written after the base class's fields and tagged with the
 * FileListAuthRsp chunk type.
 */
package com.renribex.fts.dto;

import com.renribex.fts.buffer.ByteArrayBuf;
import com.renribex.fts.chunk.ChunkType;

public class FileListAuthRspDto extends BaseBusiDto {
	public static final ChunkType chunkType = ChunkType.FileListAuthRsp;
	
	/**
	 * 文件目录或文件列表
	 * 
	 */
	private String fileList;
	
	/**
	 * 目标节点机的IP地址
	 * 
	 */
	private String targetNodeAddr;
	
	/**
	 * 授权返回值
	 * 
	 */
	private boolean auth;
	
	/**
	 * 授权序号
	 * 
	 */
	private String authSeq;
	
	@Override
	protected void selfToBytes(ByteArrayBuf byteArrayBuf) {
		// Base fields go first, then the four fields below in exactly the order selfFromBytes
		// reads them. Reordering either side alone shifts every later field, so a reader would
		// take the sequence bytes as the file list.
		super.selfToBytes(byteArrayBuf);
		getTags();
		byteArrayBuf.writeBoolean(auth);
		byteArrayBuf.writeShortString(authSeq);
		byteArrayBuf.writeShortString(fileList);
		byteArrayBuf.writeShortString(targetNodeAddr);
	}

	@Override
	protected void selfFromBytes(ByteArrayBuf byteArrayBuf) {
		super.selfFromBytes(byteArrayBuf);
		getTags();
		auth = byteArrayBuf.readBoolean();
		authSeq = byteArrayBuf.readShortString();
		fileList = byteArrayBuf.readShortString();
		targetNodeAddr = byteArrayBuf.readShortString();
	}

	@Override
	protected int objBytesLen() {
		// Adds a fixed 300 to the base class's length figure to cover the fields this class adds.
		return super.objBytesLen() + 300;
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
	

	public String getTargetNodeAddr() {
		return targetNodeAddr;
	}

	public void setTargetNodeAddr(String targetNodeAddr) {
		this.targetNodeAddr = targetNodeAddr;
	}

	public boolean isAuth() {
		return auth;
	}

	public void setAuth(boolean auth) {
		this.auth = auth;
	}

	public String getAuthSeq() {
		return authSeq;
	}

	public void setAuthSeq(String authSeq) {
		this.authSeq = authSeq;
	}
	
}
