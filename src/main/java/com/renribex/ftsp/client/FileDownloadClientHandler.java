/*
 * Drives the client side of the download exchange for one FtspDownloadFile over a Netty channel.
 * When the channel activates, the handler clears or fingerprints any existing local file and sends
 * the request. The server answers with an FtspDownloadFile holding the auth result, and the
 * handler replies with an empty chunk to start the transfer. Each ChunkFile that arrives is
 * written to the temp file, directly or through WriteFileThread, and answered with a request for
 * the next piece. A final FtspFileCheckResult triggers an MD5 check and a rename. All outcome
 * state is recorded on the shared FtspDownloadFile that FileDownloadClient reads after the channel
 * closes.
 */
package com.renribex.ftsp.client;

import com.renribex.fts.common.FtpException;
import com.renribex.ftsp.constant.FtspResponseConstant;
import com.renribex.ftsp.constant.SysConstant;
import com.renribex.ftsp.entity.ChunkFile;
import com.renribex.ftsp.entity.FtspAuthResult;
import com.renribex.ftsp.entity.FtspCommonFile;
import com.renribex.ftsp.entity.FtspDownloadFile;
import com.renribex.ftsp.entity.FtspFileCheckResult;
import com.renribex.ftsp.thread.WriteFileThread;
import com.renribex.ftsp.util.ChannelUtil;
import com.renribex.ftsp.util.CloseUtil;
import com.renribex.ftsp.util.DcfscfgUtil;
import com.renribex.ftsp.util.FileUtil;
import com.renribex.ftsp.util.Md5Util;
import com.renribex.ftsp.util.PrintUtil;

import io.netty.channel.ChannelHandlerContext;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import jdk.internal.ref.Cleaner;
import sun.nio.ch.DirectBuffer;

/**
 * 文件下载
 */
public class FileDownloadClientHandler extends FileCommonClientHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(FileDownloadClientHandler.class);
    /**
     * Shared with FileDownloadClient. The handler sets the flow number, node name, current chunk,
     * MD5 values and finish or error state on this object.
     */
    private FtspDownloadFile ftspDownloadFile;
    /**
     * Created lazily on the first chunk, and only in parallel mode. fileCheckHandle joins it
     * before hashing the temp file.
     */
    private WriteFileThread writeFileThread;

    public FileDownloadClientHandler(FtspDownloadFile ftspDownloadFile) {
        this.ftspDownloadFile = ftspDownloadFile;
    }

    /**
     * Runs on every close path, success or error, so temp cleanup and the cfg record always happen
     * once the channel goes away. Cleanup runs before the cfg write.
     */
    @Override
    public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
        super.channelUnregistered(ctx);
        //临时文件小于默认分片大小时不保留
        deleteTempFileHandle();
        if (ftspDownloadFile.getFtspFileConfig().isWriteCfg()) {
            DcfscfgUtil.writeDownloadCfg(ftspDownloadFile);
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        commonChannelActive(ftspDownloadFile);
        //检查本地目标文件是否存在 是否需要删除
        boolean deleteResult = localFileRepeatCheck(ftspDownloadFile);
        // If an existing local file cannot be deleted, the error is recorded and no request is
        // sent.
        if (!deleteResult) {
            ChannelUtil.transErrorHandle(ftspDownloadFile, ctx, FtspResponseConstant.LOCAL_FILE_OCCUPIED, ftspDownloadFile.getFtspFileConfig().getLocalFileName(), null);
            return;
        }
        // The request is the FtspDownloadFile itself. The server's reply comes back as the same
        // type and is handled by authHandle.
        ctx.writeAndFlush(ftspDownloadFile);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws IOException, InterruptedException {
        // Messages are dispatched by type. Other types are ignored and are not passed further down
        // the pipeline.
        if (msg instanceof FtspDownloadFile) {
            authHandle(ctx, msg);
        }
        if (msg instanceof ChunkFile) {
            writeFileChunk(ctx, msg);
        }
        if (msg instanceof FtspFileCheckResult) {
            fileCheckHandle(ctx, msg);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // Any exception raised in the pipeline is recorded as SYSTEM_ERROR on the shared file.
        // This includes IOException thrown from channelRead.
        ChannelUtil.transErrorHandle(ftspDownloadFile, ctx, FtspResponseConstant.SYSTEM_ERROR, cause.getMessage(), cause);
    }

    /**
     * 鉴权结果处理
     */
    private void authHandle(ChannelHandlerContext ctx, Object msg) throws IOException {
        FtspDownloadFile downloadFile = (FtspDownloadFile) msg;
        FtspAuthResult authResult = downloadFile.getFtspAuthResult();
        // Flow number, auth data and node name are copied before the auth check, so they are set
        // even when auth fails.
        ftspDownloadFile.setFlowNo(authResult.getFlowNo());
        ftspDownloadFile.auth(authResult);
        ftspDownloadFile.setNodeName(authResult.getNodeName());
        if (!authResult.isAuthResult()) {
            ChannelUtil.transErrorHandle(ftspDownloadFile, ctx, FtspResponseConstant.getCode(authResult.getResponseCode()), authResult.getResponseMsg(), null);
            return;
        }
        //是否重复
        if (ftspDownloadFile.getFtspFileConfig().isRepeatCheck() && authResult.getResponseCode().equals(FtspResponseConstant.FILE_REPEAT_SUCCESS.getCode())) {
            ftspDownloadFile.transFinishFileRepeat();
            ChannelUtil.closeCtx(ctx);
            return;
        }
        // The server's file size replaces the local value. It drives the empty-file case below and
        // the resume size check in writeFileChunk.
        long fileSize = downloadFile.getFtspFileConfig().getFileSize();
        //设置文件大小
        ftspDownloadFile.getFtspFileConfig().setFileSize(fileSize);

        // A temp name recorded by DcfscfgUtil is adopted only if that file still exists on disk.
        // writeFileChunk then decides whether to resume from it or delete it.
        String tempLocalFileName = DcfscfgUtil.getTempFileName(ftspDownloadFile);
        if (StringUtils.isNotEmpty(tempLocalFileName)) {
            File tempLocalFile = new File(tempLocalFileName);
            if (tempLocalFile.exists()) {
                ftspDownloadFile.setTempLocalFileName(tempLocalFileName);
            }
        }
        //本地记录
        if (ftspDownloadFile.getFtspFileConfig().isWriteCfg()) {
            DcfscfgUtil.writeDownloadCfg(ftspDownloadFile);
        }
        //空文件
        if (fileSize <= 0) {
            FileUtil.createNewFile(ftspDownloadFile.getFtspFileConfig().getLocalFileName());
            ftspDownloadFile.transFinish();
            ChannelUtil.closeCtx(ctx);
            return;
        }

        // The empty chunk asks the server to start sending pieces. The download directory is
        // created before the first piece arrives.
        ChunkFile chunkFile = ChunkFile.emptyChunk();
        FileUtil.createDownloadDir(ftspDownloadFile.getFtspFileConfig());
        ctx.writeAndFlush(chunkFile);

    }


    /**
     * 写文件内容
     */
    private void writeFileChunk(ChannelHandlerContext ctx, Object msg) throws IOException {
        ChunkFile chunkFile = (ChunkFile) msg;
        ftspDownloadFile.setChunkFile(chunkFile);
        //第一次
        if (chunkFile.getPieceIndex() <= 0 && !chunkFile.isBreakContinue()) {
            String tempLocalFileName = ftspDownloadFile.getTempLocalFileName();
            if (StringUtils.isNotEmpty(tempLocalFileName)) {
                File tempLocalFile = new File(tempLocalFileName);
                if (tempLocalFile.exists()) {
                    long tmpFileSize = tempLocalFile.length();
                    //且临时文件小于原文件大小
                    if (tmpFileSize < ftspDownloadFile.getFtspFileConfig().getFileSize()) {
                        int pieceSize = ftspDownloadFile.getFtspFileConfig().getPieceSize();
                        //是否达到默认分片大小
                        if (tempLocalFile.length() >= SysConstant.DEFAULT_PIECE_SIZE) {
                            // Integer division restarts at the last whole piece. For example,
                            // pieceSize 4194304 and a 10485760-byte temp file that passes the size
                            // check give pieceIndex 2, so bytes from 8388608 onward are fetched
                            // again.
                            long pieceIndex = tempLocalFile.length() / pieceSize;
                            chunkFile.setPieceIndex(pieceIndex);
                            chunkFile.setBreakContinue(true);
                            chunkFile.setContent(null);
                            chunkFile.setEndPos(tempLocalFile.length());
                            LOGGER.info(PrintUtil.printLine());
                            LOGGER.info(PrintUtil.breakContinue(ftspDownloadFile.getTempLocalFileName(), pieceIndex));
                            // The chunk goes back as a resume request with no content, and nothing
                            // is written for this message.
                            ctx.writeAndFlush(chunkFile);
                            return;
                            //实现断点续传
                        } else {
                            //删除失败则退出
                            boolean deleteResult = FileUtil.deleteFile(tempLocalFile);
                            if (!deleteResult) {
                                ChannelUtil.transErrorHandle(ftspDownloadFile, ctx, FtspResponseConstant.LOCAL_FILE_OCCUPIED, ftspDownloadFile.getFtspFileConfig().getLocalFileName(), null);
                                return;
                            }
                        }
                    } else {
                        // A temp file at least as large as the remote file cannot be resumed, so
                        // it is removed before writing starts.
                        boolean deleteResult = FileUtil.deleteFile(tempLocalFile);
                        if (!deleteResult) {
                            ChannelUtil.transErrorHandle(ftspDownloadFile, ctx, FtspResponseConstant.LOCAL_FILE_OCCUPIED, ftspDownloadFile.getFtspFileConfig().getLocalFileName(), null);
                            return;
                        }
                    }
                }
            }
        }
        //服务已经完成
        if (chunkFile.isTransFinish()) {
            ftspDownloadFile.transFinish();
            ChannelUtil.closeCtx(ctx);
            return;
        }
        //传输中
        ftspDownloadFile.transProceeding(chunkFile);
        //并行
        if (ftspDownloadFile.getFtspFileConfig().isParallel()) {
            boolean isFirstWrite = false;
            if (null == writeFileThread) {
                writeFileThread = new WriteFileThread(ftspDownloadFile, null);
                writeFileThread.setFinish(false);
                isFirstWrite = true;
            }
            ChunkFile threadChunkFile = chunkFile.copy();
            writeFileThread.getChunkFileList().addLast(threadChunkFile);
            if (isFirstWrite) {
                writeFileThread.start();
            }
            chunkFile.setContent(null);
            chunkFile.setPieceIndex(chunkFile.getPieceIndex() + 1);
            ctx.writeAndFlush(chunkFile);
            return;
        }
        //串行
        RandomAccessFile randomAccessFile = null;
        MappedByteBuffer mappedByteBuffer = null;
        FileChannel fileChannel = null;
        try {
            //写入本地临时文件
            String tmpLocalFileName = ftspDownloadFile.getTempLocalFileName();
            // Mode rws makes each write reach storage, content and metadata, before write returns.
            // The file is reopened for every piece and closed in finally.
            randomAccessFile = new RandomAccessFile(tmpLocalFileName, "rws");
            //解密并解压
            decryptAndDecompress(ftspDownloadFile, chunkFile);
            //定位
            randomAccessFile.seek(chunkFile.getStartPos());
            //写出
            randomAccessFile.write(chunkFile.getContent());
            // Content is cleared so the request for the next piece carries no payload.
            chunkFile.setContent(null);
            //继续请求下一片
            chunkFile.setPieceIndex(chunkFile.getPieceIndex() + 1);
            ctx.writeAndFlush(chunkFile);
        } catch (FtpException e) {
            // A decrypt or decompress failure is recorded with its own code. An IOException
            // propagates instead and is reported by exceptionCaught.
            ChannelUtil.transErrorHandle(ftspDownloadFile, ctx, FtspResponseConstant.getCode(e.getCode()), e.getMessage(), e);
            return;
        } finally {
            if (null != mappedByteBuffer) {
                Cleaner cleaner = ((DirectBuffer) mappedByteBuffer).cleaner();
                if (cleaner != null) {
                    cleaner.clean();
                }
            }
            CloseUtil.safeClose(fileChannel);
            CloseUtil.safeClose(randomAccessFile);
        }
    }

    /**
     * 文件校验结果处理
     */
    private void fileCheckHandle(ChannelHandlerContext ctx, Object msg) throws InterruptedException {
        // In parallel mode, the writer is told no more pieces are coming and is joined, so every
        // queued piece is on disk before the MD5 is computed.
        if (ftspDownloadFile.getFtspFileConfig().isParallel() && null != writeFileThread) {
            writeFileThread.setFinish(true);
            writeFileThread.join();
        }
        FtspFileCheckResult ftspFileCheckResult = (FtspFileCheckResult) msg;
        ftspDownloadFile.setFtspFileCheckResult(ftspFileCheckResult);
        ftspDownloadFile.setRemoteFileMD5(ftspFileCheckResult.getRemoteFileMD5());
        File localTmpFile = new File(ftspDownloadFile.getTempLocalFileName());
        // A missing temp file is reported back as LOCAL_FILE_NOT_EXIST, and the check state is
        // recorded through fileCheck.
        if (!localTmpFile.exists()) {
            ftspFileCheckResult.setResponseCode(FtspResponseConstant.LOCAL_FILE_NOT_EXIST.getCode());
            ftspFileCheckResult.setResponseMsg(FtspResponseConstant.LOCAL_FILE_NOT_EXIST.getMessage() + ":" + ftspDownloadFile.getFtspFileConfig().getLocalFileName());
            ftspFileCheckResult.setCheckResult(false);
            ftspDownloadFile.fileCheck();
            ctx.writeAndFlush(ftspFileCheckResult);
            return;
        }
        String md5 = Md5Util.getMD5(localTmpFile);
        // An empty digest means the temp file could not be hashed, and it is reported as
        // FILE_MD5_FAIL.
        if (StringUtils.isEmpty(md5)) {
            ftspFileCheckResult.setResponseCode(FtspResponseConstant.FILE_MD5_FAIL.getCode());
            ftspFileCheckResult.setResponseMsg(FtspResponseConstant.FILE_MD5_FAIL.getMessage() + ":" + ftspDownloadFile.getFtspFileConfig().getLocalFileName());
            ftspFileCheckResult.setCheckResult(false);
            ftspDownloadFile.fileCheck();
            ctx.writeAndFlush(ftspFileCheckResult);
            return;
        }
        ftspDownloadFile.setLocalFileMD5(md5);
        // Compares the local MD5 with the remote MD5 sent by the server and sets the check outcome
        // that the branch below uses.
        ftspFileCheckResult.check(md5, ftspFileCheckResult.getRemoteFileMD5());
        ftspDownloadFile.fileCheck();
        if (ftspFileCheckResult.isCheckResult()) {
            //重命名
            boolean renameResult = tmpFileRenameToLocalFile(ftspDownloadFile, localTmpFile);
            // If the rename fails, the verified temp file is deleted, the check is flipped to
            // failed and TMP_FILE_RENAME_FAIL is recorded.
            if (!renameResult) {
                FileUtil.deleteFile(localTmpFile);
                String extMsg = PrintUtil.keyValue("localFileName", ftspDownloadFile.getFtspFileConfig().getLocalFileName());
                ftspFileCheckResult.setCheckResult(false);
                ftspFileCheckResult.setResponseCode(FtspResponseConstant.TMP_FILE_RENAME_FAIL.getCode());
                ftspFileCheckResult.setResponseMsg(FtspResponseConstant.TMP_FILE_RENAME_FAIL.getMessage() + ":" + extMsg);
                ftspDownloadFile.transError(FtspResponseConstant.TMP_FILE_RENAME_FAIL, extMsg);
            } else {
                ftspDownloadFile.transFinish();
            }
        } else {
            // On a mismatch, the temp file is deleted so the next attempt starts clean.
            // FILE_CHECK_FAIL is recorded, which FileDownloadClient retries at least three times.
            FileUtil.deleteFile(localTmpFile);
            ftspDownloadFile.transError(FtspResponseConstant.FILE_CHECK_FAIL, PrintUtil.localAndRemoteFileMd5(ftspFileCheckResult.getLocalFileMD5(), ftspFileCheckResult.getRemoteFileMD5()));
        }
        // Every branch that gets this far sends the final check result back to the server.
        ctx.writeAndFlush(ftspFileCheckResult);
    }

    /**
     * 本地目标文件是否存在和重复
     */
    private boolean localFileRepeatCheck(FtspCommonFile ftspCommonFile) {
        // Returns false only when an existing local file cannot be deleted. When repeat checking
        // is off, or the file cannot be hashed, the file is deleted. Otherwise its MD5 is stored
        // on the object before channelActive sends the request. If there is no local file, the
        // method returns true.
        File localFile = new File(ftspCommonFile.getFtspFileConfig().getLocalFileName());
        if (localFile.exists()) {
            if (!ftspCommonFile.getFtspFileConfig().isRepeatCheck()) {
                boolean deleteResult = FileUtil.deleteFile(localFile);
                LOGGER.info("原文件已存在，删除文件：{}，删除结果：{}", localFile.getName(), deleteResult);
                return deleteResult;
            }
            String md5 = Md5Util.getMD5(localFile);
            if (StringUtils.isEmpty(md5)) {
                boolean deleteResult = FileUtil.deleteFile(localFile);
                LOGGER.info("原文件已存在，删除文件：{}，删除结果：{}", localFile.getName(), deleteResult);
                return deleteResult;
            }
            ftspCommonFile.setLocalFileMD5(md5);
        }
        return true;
    }

    /**
     * 下载是否删除临时文件逻辑
     */
    private void deleteTempFileHandle() {
        // Temp files smaller than DEFAULT_PIECE_SIZE are deleted. That is the same threshold
        // writeFileChunk needs before it resumes, so only a file that can be resumed is kept.
        // After a successful rename the temp file no longer exists, so nothing is deleted.
        File tempLocalFile = new File(ftspDownloadFile.getTempLocalFileName());
        if (tempLocalFile.exists() && tempLocalFile.length() < SysConstant.DEFAULT_PIECE_SIZE) {
            boolean deleteResult = FileUtil.deleteFile(tempLocalFile);
            LOGGER.info("删除临时文件：{}，删除结果：{}", tempLocalFile.getName(), deleteResult);
        }
    }


}
