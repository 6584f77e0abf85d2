/*
 * Serializable holder for one piece of a transfer: a byte range, its bytes, a piece number, status
 * flags and, for directory transfers, which sub-file the piece belongs to. Static factories build
 * either a first data chunk from a byte array or an empty marker chunk with no content, and the
 * directory variants also set the sub-file index. copy() gives an independent instance whose byte
 * array is duplicated, so changing one chunk's bytes does not affect the other.
 */
package com.renribex.ftsp.entity;

import java.io.Serializable;

public class ChunkFile implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * In the first-chunk factories startPos is 0 and endPos is the content length, e.g. 0 and 1024
	 * for a 1024-byte array; the empty factories set both to 0.
	 */
	private long startPos;
	private long endPos;
	/**
	 * Null in the empty marker chunks; the first-chunk factories store the caller's array itself,
	 * not a copy.
	 */
	private byte[] content;
	/**
	 * 分块序号
	 */
	private long pieceIndex;
	/**
	 * 文件是否传输完成
	 */
	private boolean transFinish;
	/**
	 * 是否断点续传
	 */
	private boolean isBreakContinue;
	
	/**
	 * 子文件流水号
	 */
	private String subFileFlowNo;
	
	/**
	 * 目录下子文件索引
	 */
	private Integer dirSubFileIndex;
	
	/**
	 * Set only through the finishRepeat argument of emptyNextDirChunk among the shown factories;
	 * copy() carries it over.
	 */
	private boolean lastFileTransFinishRepeat;
	
	
	/**
	 * Copies every field; the String and Integer fields are shared references, while content gets
	 * a new array of the same length.
	 */
	public ChunkFile copy() {
		ChunkFile chunkFile = new ChunkFile();
		chunkFile.setStartPos(this.startPos);
		chunkFile.setEndPos(this.endPos);
		// When content is null the copy keeps its default null rather than getting an empty array.
		if (null != this.content) {
			byte[] newContent = new byte[this.content.length];
			for (int i=0; i<this.content.length; i++)
				newContent[i] = this.content[i];
			chunkFile.setContent(newContent);
		}
		
		chunkFile.setPieceIndex(this.pieceIndex);
		chunkFile.setTransFinish(this.transFinish);
		chunkFile.setBreakContinue(this.isBreakContinue);
		chunkFile.setSubFileFlowNo(this.subFileFlowNo);
		chunkFile.setDirSubFileIndex(this.dirSubFileIndex);
		chunkFile.setLastFileTransFinishRepeat(this.lastFileTransFinishRepeat);
		return chunkFile;
	}
	
	/**
	 * Only range, content and piece index are set; flags stay false and subFileFlowNo and
	 * dirSubFileIndex stay null, which is what separates it from the directory variants.
	 */
	public static ChunkFile emptyChunk() {
                ChunkFile chunkFile = new ChunkFile();
                chunkFile.setStartPos(0);
                chunkFile.setEndPos(0);
                chunkFile.setContent(null);
                chunkFile.setPieceIndex(0);
                return chunkFile;
        }
	
	
	public static ChunkFile emptyDirChunk() {
		ChunkFile chunkFile = ChunkFile.emptyChunk();
		chunkFile.setDirSubFileIndex(0);
		return chunkFile;
	}
	
	/**
	 * Points at the sub-file after the current one, e.g. currentFileIndex 2 gives dirSubFileIndex
	 * 3, and carries the two completion flags.
	 */
	public static ChunkFile emptyNextDirChunk(int currentFileIndex, boolean transFinish, boolean finishRepeat) {
		ChunkFile chunkFile = ChunkFile.emptyChunk();
		chunkFile.setDirSubFileIndex(currentFileIndex+1);
		chunkFile.setTransFinish(transFinish);
		chunkFile.setLastFileTransFinishRepeat(finishRepeat);
		return chunkFile;
	}
	
	
	/**
	 * bytes must not be null: setContent accepts it but bytes.length then throws a
	 * NullPointerException.
	 */
	public static ChunkFile getFirstChunk(byte[] bytes) {
		ChunkFile chunkFile = new ChunkFile();
		chunkFile.setContent(bytes);
		chunkFile.setPieceIndex(0l);
		chunkFile.setStartPos(0l);
		chunkFile.setEndPos(bytes.length);
		return chunkFile;
	}
	
	
	/**
	 * Same as getFirstChunk but also records currentFileIndex as given, without the +1 used by
	 * emptyNextDirChunk.
	 */
	public static ChunkFile getFirstDirChunk(byte[] bytes, int currentFileIndex) {
		ChunkFile chunkFile = new ChunkFile();
		chunkFile.setContent(bytes);
		chunkFile.setPieceIndex(0l);
		chunkFile.setStartPos(0l);
		chunkFile.setEndPos(bytes.length);
		chunkFile.setDirSubFileIndex(currentFileIndex);
		return chunkFile;
	}

	public long getStartPos() {
		return startPos;
	}

	public void setStartPos(long startPos) {
		this.startPos = startPos;
	}

	public long getEndPos() {
		return endPos;
	}

	public void setEndPos(long endPos) {
		this.endPos = endPos;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public long getPieceIndex() {
		return pieceIndex;
	}

	public void setPieceIndex(long pieceIndex) {
		this.pieceIndex = pieceIndex;
	}

	public boolean isTransFinish() {
		return transFinish;
	}

	public void setTransFinish(boolean transFinish) {
		this.transFinish = transFinish;
	}

	public boolean isBreakContinue() {
		return isBreakContinue;
	}

	public void setBreakContinue(boolean isBreakContinue) {
		this.isBreakContinue = isBreakContinue;
	}

	public String getSubFileFlowNo() {
		return subFileFlowNo;
	}

	public void setSubFileFlowNo(String subFileFlowNo) {
		this.subFileFlowNo = subFileFlowNo;
	}

	public Integer getDirSubFileIndex() {
		return dirSubFileIndex;
	}

	public void setDirSubFileIndex(Integer dirSubFileIndex) {
		this.dirSubFileIndex = dirSubFileIndex;
	}

	public boolean isLastFileTransFinishRepeat() {
		return lastFileTransFinishRepeat;
	}

	public void setLastFileTransFinishRepeat(boolean lastFileTransFinishRepeat) {
		this.lastFileTransFinishRepeat = lastFileTransFinishRepeat;
	}
	
}
