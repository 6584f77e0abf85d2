/*
 * Writes received file chunks to a temp file on a background thread. Producers add ChunkFile
 * objects to the deque returned by getChunkFileList. run takes them, decompresses and/or decrypts
 * each one according to the TransMode, seeks to the chunk's start position and writes it. The
 * owner calls setFinish(true) once no more chunks will come; the thread then drains the queue and
 * returns. On any error the thread stores an FtpException and sets finish itself, so the owner
 * should check getFtpException after the thread ends.
 */
package com.renribex.ftsp.thread;

import com.renribex.fts.common.FtpException;
import com.renribex.ftsp.constant.FtspResponseConstant;
import com.renribex.ftsp.constant.TransMode;
import com.renribex.ftsp.constant.TransType;
import com.renribex.ftsp.entity.ChunkFile;
import com.renribex.ftsp.entity.FtspCommonFile;
import com.renribex.ftsp.util.CloseUtil;
import com.renribex.ftsp.util.CollectionUtils;
import com.renribex.ftsp.util.PrintUtil;
import com.renribex.ftsp.util.compress.CompressUtil;
import com.renribex.ftsp.util.sm.SM4Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WriteFileThread extends Thread {
    private static final Logger LOGGER = LoggerFactory.getLogger(WriteFileThread.class);
    // 网络线程添加分块，本线程取出写入，两者并发访问
    private ConcurrentLinkedDeque<ChunkFile> chunkFileList = new ConcurrentLinkedDeque<>();
    /**
     * Supplies the transfer config whose TransType picks the target file and whose TransMode picks
     * the decoding steps.
     */
    private FtspCommonFile ftspCommonFile;
    /**
     * Volatile because another thread sets it to signal the end of input, and the owner reads it
     * to see that writing has stopped.
     */
    private volatile boolean finish = false;
    /**
     * Null unless run stopped on an error; it is assigned before finish is set, so a thread that
     * reads finish as true also sees it.
     */
    private FtpException ftpException;
    private String fileName = null;


    /**
     * Uploads are written to the temp remote file under ftspTempDir, and downloads to the temp
     * local file; any other TransType leaves fileName null.
     */
    public WriteFileThread(FtspCommonFile ftspCommonFile, String ftspTempDir) {
        this.ftspCommonFile = ftspCommonFile;
        if (TransType.isUpload(ftspCommonFile.getFtspFileConfig().getTransType())) {
            fileName = ftspCommonFile.getTempRemoteFileName(ftspTempDir, true);
        } else if (TransType.isDownload(ftspCommonFile.getFtspFileConfig().getTransType())) {
            fileName = ftspCommonFile.getTempLocalFileName();
        }
    }

    @Override
    public void run() {
        while (true) {
            RandomAccessFile randomAccessFile = null;
            try {
                // Returns only when finish is set and the queue is empty, so chunks queued before
                // finish still get written.
                if (finish && CollectionUtils.isEmpty(chunkFileList)) {
                    return;
                }
                if (CollectionUtils.isEmpty(chunkFileList)) {
                    // Polls every 100 ms instead of blocking; an interrupt during this sleep ends
                    // the thread with a system error.
                    sleep(100L);
                    continue;
                }
                // Chunks can be written in any order, because each one carries its own startPos.
                ChunkFile chunkFile = chunkFileList.pollFirst();
                // The file is opened for each chunk and closed in finally. "rws" makes each write
                // reach the storage device before it returns, and creates the file if it does not
                // exist.
                randomAccessFile = new RandomAccessFile(fileName, "rws");
                // Seeking past the current end is allowed, and the later write extends the file,
                // so out-of-order chunks leave gaps that later chunks fill.
                randomAccessFile.seek(chunkFile.getStartPos());
                // Replaces the chunk's content in place, so the write below uses the decoded
                // bytes.
                decryptAndDecompress(ftspCommonFile, chunkFile);
                LOGGER.info("分片并行写入{},第{}片", fileName, chunkFile.getPieceIndex());
                randomAccessFile.write(chunkFile.getContent());
            } catch (FileNotFoundException e) {
                LOGGER.error(PrintUtil.printError(e.getMessage()), e);
                ftpException = new FtpException(
                        FtspResponseConstant.REMOTE_FILE_NOT_EXIST.getCode(),
                        PrintUtil.getMessage(FtspResponseConstant.REMOTE_FILE_NOT_EXIST.getMessage(), e.getMessage())
                );
                finish = true;
                return;
            } catch (IOException e) {
                LOGGER.error(PrintUtil.printError(e.getMessage()), e);
                ftpException = new FtpException(
                        FtspResponseConstant.SYSTEM_ERROR.getCode(),
                        PrintUtil.getMessage(FtspResponseConstant.SYSTEM_ERROR.getMessage(), e.getMessage())
                );
                finish = true;
                return;
            } catch (FtpException e) {
                LOGGER.error(PrintUtil.printError(e.getMessage()), e);
                ftpException = e;
                finish = true;
                return;
            } catch (InterruptedException e) {
                LOGGER.error(PrintUtil.printError(e.getMessage()), e);
                ftpException = new FtpException(
                        FtspResponseConstant.SYSTEM_ERROR.getCode(),
                        PrintUtil.getMessage(FtspResponseConstant.SYSTEM_ERROR.getMessage(), e.getMessage())
                );
                finish = true;
                return;
            } finally {
                // Runs on every pass, including continue and return; on the idle path
                // randomAccessFile is still null.
                CloseUtil.safeClose(randomAccessFile);
            }
        }
    }

    /**
     * When both flags are set, decompression runs before decryption, so the received bytes are
     * expected to be compressed ciphertext.
     */
    private void decryptAndDecompress(FtspCommonFile ftspCommonFile, ChunkFile chunkFile) throws FtpException {
        byte[] bytes = chunkFile.getContent();
        if (TransMode.isCompress(ftspCommonFile.getFtspFileConfig().getTransMode())) {
            bytes = CompressUtil.decompress(bytes);
        }
        if (TransMode.isEncrypt(ftspCommonFile.getFtspFileConfig().getTransMode())) {
            bytes = SM4Utils.getInstance().decryptFileData(bytes);
        }
        chunkFile.setContent(bytes);
    }

    //region get/set
    public ConcurrentLinkedDeque<ChunkFile> getChunkFileList() {
        return chunkFileList;
    }

    /**
     * Replaces the queue; producers that hold the old deque keep adding to it, and this thread no
     * longer sees those chunks.
     */
    public void setChunkFileList(ConcurrentLinkedDeque<ChunkFile> chunkFileList) {
        this.chunkFileList = chunkFileList;
    }

    public FtspCommonFile getFtspCommonFile() {
        return ftspCommonFile;
    }

    public void setFtspCommonFile(FtspCommonFile ftspCommonFile) {
        this.ftspCommonFile = ftspCommonFile;
    }

    public boolean isFinish() {
        return finish;
    }

    /**
     * Passing true tells run to stop once the queue is drained.
     */
    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public FtpException getFtpException() {
        return ftpException;
    }

    public void setFtpException(FtpException ftpException) {
        this.ftpException = ftpException;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    //endregion
}
