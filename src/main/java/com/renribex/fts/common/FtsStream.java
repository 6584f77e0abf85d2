/*
 * Carries one file's bytes through an upload or download in memory while building an MD5 digest of
 * the bytes that pass. For sending, the byte-array constructor wraps the data, openForRead records
 * its length, reMd5ForRead can skip a prefix already sent, and read hands out pieces;
 * digestFileMd5 then gives the digest. For receiving, openForWrite creates the output buffer,
 * write appends pieces, getFileBytes returns them, and finish closes the buffers and checks the
 * digest against the remote one. filePosition, md5Alg and the cached fileMd5 are shared by both
 * paths, and md5Alg only ever grows, so an instance should carry a single transfer.
 */
package com.renribex.fts.common;

import com.renribex.fts.utils.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FtsStream {

    private static final Logger log = LoggerFactory.getLogger(FtsStream.class);

    // 控制上传、下载文件是否需要MD5的配置文件标签
    public static final String MD_5_PROP_NAME = "ClientFileMd5";
    // 托管端文件路径
    public static final String LOCAL_FILE_PROP_NAME = "localFile";
    // 托管端文件修改时间
    public static final String LOCAL_FILE_M_TIME_PROP_NAME = "localFileMTime";
    // 上传文件缓存路径
    public static final String TMP_FILE_PROP_NAME = "tmpfile";
    // 子系统递交模式（前置和主机）
    public static final String ADDR_PROP_NAME = "addr";
    // 上传开始位置
    public static final String POSITION_PROP_NAME = "position";
    // 文件大小
    public static final String FILE_SIZE_PROP_NAME = "fileSize";
    // 文件版本号
    public static final String FILE_VERSION_PROP_NAME = "fileVersion";
    // 操作类型
    public static final String OPT_TYPE_PROP_NAME = "optType";

    // 文件名
    private String fileName;
    // 真实文件名
    private String realFileName;
    // 临时文件名
    private String tmpFileName;
    // 配置文件名
    private String cfgFileName;

    private Properties fileProperties = new Properties();

    // 托管端文件
    private File file;
    // 临时文件
    private File tmpFile;
    // 配置文件
    private File cfgFile;

    // md5校验算法
    private Md5Alg md5Alg = new Md5Alg();

    // 文件MD5
    private String fileMd5;
    // 文件大小
    private long fileSize;

    // 文件当前位置
    private long filePosition = 0;
    // 临时记录交易时间截
    private long nano;
    // 平台交易流水号
    private String flowNo;
    private RandomAccessFile reader;

    // 配置文件MD5
    private String propMd5;
    // 子系统文件存储位置
    private String propLocalFile;
    // 子系统文件最后修改的时间
    private long propLocalFileMTime;
    // 子系统临时文件存储位置
    private String propTmpFile;
    // 子系统递交模式（前置和主机）
    private String propAddr;
    // 开始上传时的偏移量
    private long propPosition;
    // 文件大小
    private long propFileSize;
    // 文件版本号
    private long propFileVersion;
    // 操作类型
    private String propOptType;

    // 数据流输入
    private ByteArrayInputStream byteArrayInputStream;

    // 数据流的输出
    private ByteArrayOutputStream byteArrayOutputStream;

    // 数据流
    private byte[] localStream;

    public FtsStream() {
    }

    /**
     * 数据流：根据数据流获取文件对象
     *
     * @param fileStream
     */
    public FtsStream(byte[] fileStream) throws FtpException {

        this.localStream = fileStream;

        // ByteArrayInputStream reads the caller's array without copying it, so later changes to
        // that array show up in later reads; a null array throws NullPointerException here.
        this.byteArrayInputStream = new ByteArrayInputStream(localStream);

    }

    public long openForWrite() throws FtpException {

        byteArrayOutputStream = new ByteArrayOutputStream();

        this.propOptType = "GET";
        this.propLocalFileMTime = 0;
        this.filePosition = 0;
        // Clearing the cached digest makes digestFileMd5 build a fresh string from md5Alg at the
        // end of the download.
        this.fileMd5 = null;

        // Always 0: a download into this buffer starts at the first byte.
        return 0;

    }

    public void openForRead(long position) throws FtpException {

        // Needs the byte-array constructor; after the no-argument one localStream is null and this
        // line throws NullPointerException.
        fileSize = localStream.length;
        this.propOptType = "PUT";
        // With no cached digest, read feeds every byte it returns into md5Alg.
        fileMd5 = null;

    }

    public int read(byte[] buf, int pieceNum) throws FtpException {
        return read(buf, 0, pieceNum);
    }

    /**
     * byte[] b:
     * 读入数据的缓冲区
     * int off:
     * 放入数组b中的第一个字节的位置序号
     * int len:
     * 要读取的最多的字节数
     * -1如果发生EOF，否则读入的字节数
     */
    public int read(byte[] buf, int offset, int len) throws FtpException {
        int readLen = 0;
        try {
            // 数据流读取
            readLen = byteArrayInputStream.read(buf, offset, len);
            // ByteArrayInputStream returns -1 at end of data and 0 when len is 0, and neither
            // moves the position or the digest. With 10,000 bytes and len 8192, calls return 8192,
            // 1808, then -1, leaving filePosition at 10,000.
            if (readLen > 0) {
                filePosition += readLen;
                // Bytes are digested only while no MD5 is cached; once digestFileMd5 or setFileMd5
                // has filled fileMd5, later reads are left out of the digest.
                if (fileMd5 == null || fileMd5.length() == 0) {
                    md5Alg.update(buf, offset, readLen);
                }
            }
        } catch (Exception e) {
            log.error("nano:{}#FileReadError", nano, e);
            throw new FtpException("FTSE0509", nano, e);
        }
        return readLen;
    }

    public void write(byte[] bytes, int len) throws FtpException, IOException {
        // Must follow openForWrite and come before close, since the output buffer is null
        // otherwise.
        byteArrayOutputStream.write(bytes, 0, len);
        // Unlike read, write feeds the digest whether or not fileMd5 is already set.
        md5Alg.update(bytes, 0, len);
        filePosition += Math.min(bytes.length, len);
    }

    public void finish(String md5) throws FtpException {

        FileUtil.deleteQuietly(cfgFile);


        // 关闭文件
        this.close();

        // If fileMd5 was already set, that cached value is compared instead of a newly computed
        // one.
        String tmpMd5 = this.digestFileMd5();
        // 校验文件内容MD5
        if (!(tmpMd5.equals(md5))) {
            log.error("nano:{}#文件内容MD5校验失败,local={},remote={}", nano, tmpMd5, md5);
            throw new FtpException("FTSE0508", nano);
        }
    }

    public void close() throws FtpException {
        try {
            // Nulling each stream after closing makes a second close do nothing; it also makes
            // getFileBytes return null, so take the bytes before calling finish or close.
            if (byteArrayInputStream != null) {
                byteArrayInputStream.close();
                byteArrayInputStream = null;
            }
            if (byteArrayOutputStream != null) {
                byteArrayOutputStream.close();
                byteArrayOutputStream = null;
            }
        } catch (Exception e) {
            throw new FtpException("FTSE0505", nano, e);
        }
    }

    public String digestFileMd5() {
        // The first call turns the digest into a string and caches it; later calls return that
        // string unchanged.
        if (fileMd5 == null || fileMd5.length() == 0) {
            this.fileMd5 = md5Alg.digestAndString();
        }
        return this.fileMd5;
    }

    public byte[] getFileBytes() {
        byte[] fileBytes = null;
        if (byteArrayOutputStream != null) {
            fileBytes = byteArrayOutputStream.toByteArray();
        }
        return fileBytes;
    }

    public long getFileSize() {
        return fileSize;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("realFileName=").append(this.realFileName);
        return sb.toString();
    }

    /**
     * 把数据流开头 position 个字节计入摘要，并从该位置继续读取
     */
    public void reMd5ForRead(long position) throws IOException {
        // Call this right after openForRead and before any read, or the prefix is digested twice.
        // For position 4096, bytes 0 to 4095 enter the digest, reset returns to the start because
        // no mark is set, skip moves to byte 4096, and the next read starts there.
        this.md5Alg.update(this.localStream, 0, (int) position);
        this.byteArrayInputStream.reset();
        this.byteArrayInputStream.skip(position);
        this.filePosition = position;
    }

    public String getFileName() {
        return fileName;
    }

    public String getRealFileName() {
        return realFileName;
    }

    public String getTmpFileName() {
        return tmpFileName;
    }

    public String getCfgFileName() {
        return cfgFileName;
    }

    public long getNano() {
        return nano;
    }

    public void setNano(long nano) {
        this.nano = nano;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public String getPropMd5() {
        return propMd5;
    }

    public void setPropMd5(String propMd5) {
        this.propMd5 = propMd5;
    }

    public String getPropLocalFile() {
        return propLocalFile;
    }

    public void setPropLocalFile(String propLocalFile) {
        this.propLocalFile = propLocalFile;
    }

    public long getPropLocalFileMTime() {
        return propLocalFileMTime;
    }

    public void setPropLocalFileMTime(long propLocalFileMTime) {
        this.propLocalFileMTime = propLocalFileMTime;
    }

    public String getPropTmpFile() {
        return propTmpFile;
    }

    public void setPropTmpFile(String propTmpFile) {
        this.propTmpFile = propTmpFile;
    }

    public String getPropAddr() {
        return propAddr;
    }

    public void setPropAddr(String propAddr) {
        this.propAddr = propAddr;
    }

    public long getPropPosition() {
        return propPosition;
    }

    public long getPropFileSize() {
        return propFileSize;
    }

    public void setPropFileSize(long propFileSize) {
        this.propFileSize = propFileSize;
    }

    public long getPropFileVersion() {
        return propFileVersion;
    }

    public void setPropFileVersion(long propFileVersion) {
        this.propFileVersion = propFileVersion;
    }

    public String getFlowNo() {
        return flowNo;
    }

    public void setFlowNo(String flowNo) {
        this.flowNo = flowNo;
    }
}
