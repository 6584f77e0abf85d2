/*
 * Holds one download data response and converts it to and from a ByteArrayBuf: selfToBytes writes
 * the base fields through super and then this class's nine fields, and selfFromBytes reads them
 * back in exactly that sequence. objBytesLen gives the size estimate for the buffer, and
 * getChunkType ties the object to its frame type code. The remaining methods are plain accessors
 * used by the sending and receiving sides.
 */
package com.renribex.fts.dto;

import com.renribex.fts.buffer.ByteArrayBuf;
import com.renribex.fts.chunk.ChunkType;
import com.renribex.fts.constant.ChunkInitSizeConst;

/**
 * 下载数据应答：一片文件内容，最后一片携带整个文件的MD5
 */
public class FileDownloadDataRspDto extends BaseBusiDto {
    public static final ChunkType chunkType = ChunkType.FileDownloadDataRsp;

    private int readLen; // 读取的原始长度
    private int contLen; // 内容长度(加密压缩后)
    private byte[] fileCont; // 文件内容
    private int pieceNum; // 下次分片大小
    private int sleepTime; // 下次间隔毫秒
    private String compressMode; // 压缩模式
    private boolean scrt; // 是否加密
    private String sm4Code; // SM4密钥
    private String md5; // 文件MD5

    @Override
    protected void selfToBytes(ByteArrayBuf byteArrayBuf) {
        // Base fields go first so the superclass part is read before this class's part on the
        // other side; the write order below is the wire layout and must match selfFromBytes field
        // for field, or every later field is read from the wrong offset.
        super.selfToBytes(byteArrayBuf);
        byteArrayBuf.writeInt(readLen);
        byteArrayBuf.writeInt(contLen);
        byteArrayBuf.writeBytes(fileCont);
        byteArrayBuf.writeInt(pieceNum);
        byteArrayBuf.writeInt(sleepTime);
        byteArrayBuf.writeShortString(compressMode);
        byteArrayBuf.writeBoolean(scrt);
        byteArrayBuf.writeShortString(sm4Code);
        byteArrayBuf.writeShortString(md5);
    }

    @Override
    protected void selfFromBytes(ByteArrayBuf byteArrayBuf) {
        // Mirrors selfToBytes, one read per write in the same sequence.
        super.selfFromBytes(byteArrayBuf);
        readLen = byteArrayBuf.readInt();
        contLen = byteArrayBuf.readInt();
        fileCont = byteArrayBuf.readBytes();
        pieceNum = byteArrayBuf.readInt();
        sleepTime = byteArrayBuf.readInt();
        compressMode = byteArrayBuf.readShortString();
        scrt = byteArrayBuf.readBoolean();
        sm4Code = byteArrayBuf.readShortString();
        md5 = byteArrayBuf.readShortString();
    }

    @Override
    protected int objBytesLen() {
        // Size estimate = base size + the fixed DownloadDataChunkSize + the real content length,
        // with 0 for a null fileCont; a 65536-byte piece adds 65536.
        return super.objBytesLen() + ChunkInitSizeConst.DownloadDataChunkSize + (null == fileCont ? 0 : fileCont.length);
    }

    @Override
    public ChunkType getChunkType() {
        return chunkType;
    }

    public int getReadLen() {
        return readLen;
    }

    public void setReadLen(int readLen) {
        this.readLen = readLen;
    }

    public int getContLen() {
        return contLen;
    }

    public void setContLen(int contLen) {
        this.contLen = contLen;
    }

    public byte[] getFileCont() {
        return fileCont;
    }

    public void setFileCont(byte[] fileCont) {
        this.fileCont = fileCont;
    }

    public int getPieceNum() {
        return pieceNum;
    }

    public void setPieceNum(int pieceNum) {
        this.pieceNum = pieceNum;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public String getCompressMode() {
        return compressMode;
    }

    public void setCompressMode(String compressMode) {
        this.compressMode = compressMode;
    }

    public boolean isScrt() {
        return scrt;
    }

    public void setScrt(boolean scrt) {
        this.scrt = scrt;
    }

    public String getSm4Code() {
        return sm4Code;
    }

    public void setSm4Code(String sm4Code) {
        this.sm4Code = sm4Code;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
