/*
 * Uploads one local file to the server in chunks over a Netty channel, with every step driven by a
 * server reply. channelActive checks the local file, records its size and MD5, then sends the
 * upload object to be authenticated. channelRead sends each reply type to its own step. An
 * accepted auth reply starts the first chunk at offset 0, and each ChunkFile reply starts the next
 * chunk at that chunk's end position. Once no bytes remain, a digest-check request goes out
 * instead, and the check result finishes the transfer or reports an error. The shared
 * ftspUploadFile holds the config, MD5, flow number and last chunk across all of these callbacks.
 */
package com.renribex.ftsp.client;

import com.renribex.fts.common.FtpException;
import com.renribex.ftsp.constant.FtspResponseConstant;
import com.renribex.ftsp.entity.ChunkFile;
import com.renribex.ftsp.entity.FtspAuthResult;
import com.renribex.ftsp.entity.FtspFileCheckResult;
import com.renribex.ftsp.entity.FtspUploadFile;
import com.renribex.ftsp.util.ChannelUtil;
import com.renribex.ftsp.util.CloseUtil;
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
 * 文件上传
 */
public class FileUploadClientHandler extends FileCommonClientHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileUploadClientHandler.class);

    /**
     * One upload object serves the whole connection; every callback reads and updates it, so it
     * carries the state between replies.
     */
    private FtspUploadFile ftspUploadFile;

    public FileUploadClientHandler(FtspUploadFile ftspUploadFile) {
        this.ftspUploadFile = ftspUploadFile;
    }

    /**
     * 客户端连接会触发
     * Only the local checks run before authentication; any failure is reported through
     * transErrorHandle and nothing is sent to the server.
     *
     * @param ctx
     */
    public void channelActive(ChannelHandlerContext ctx) {
        commonChannelActive(ftspUploadFile);

        // 本地文件检查
        File localFile = new File(ftspUploadFile.getFtspFileConfig().getLocalFileName());
        if (!localFile.exists()) {
            // 文件不存在
            ChannelUtil.transErrorHandle(ftspUploadFile, ctx,
                    FtspResponseConstant.LOCAL_FILE_NOT_EXIST,
                    ftspUploadFile.getFtspFileConfig().getLocalFileName(), null);
            return;
        }

        // 文件不是一个普通的文件
        if (!localFile.isFile()) {
            ChannelUtil.transErrorHandle(ftspUploadFile, ctx,
                    FtspResponseConstant.NOT_FILE,
                    ftspUploadFile.getFtspFileConfig().getLocalFileName(), null);
            return;
        }

        // 设置本地文件大小
        ftspUploadFile.getFtspFileConfig().setFileSize(localFile.length());
        // The digest is computed over the whole file before anything is sent; a null or empty
        // result stops the upload locally.
        String md5 = Md5Util.getMD5(localFile);
        if (StringUtils.isEmpty(md5)) {
            ChannelUtil.transErrorHandle(ftspUploadFile, ctx,
                    FtspResponseConstant.FILE_MD5_FAIL,
                    ftspUploadFile.getFtspFileConfig().getLocalFileName(), null);
            return;
        }
        // Kept so the final check request can carry it once every chunk has been sent.
        ftspUploadFile.setLocalFileMD5(md5);

        // 身份认证
        ctx.writeAndFlush(ftspUploadFile);
    }

    /**
     * 接收服务端返回的数据
     *
     * @param ctx
     * @param msg
     * @throws Exception
     */
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // An auth reply returns at once; the other two types are each tested on their own, and a
        // message is only one of them.
        if (msg instanceof FtspAuthResult) {
            // 认证校验
            authHandle(ctx, msg);
            return;
        }

        // 文件分片上传
        if (msg instanceof ChunkFile) {
            readFileChunk(ctx, msg);
        }

        // 文件摘要校验
        if (msg instanceof FtspFileCheckResult) {
            fileCheck(ctx, msg);
        }

    }

    /**
     * 客户端捕获异常
     *
     * @param ctx
     * @param cause
     */
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // Any exception reaching the handler is reported as SYSTEM_ERROR with the exception's
        // message and the exception itself.
        ChannelUtil.transErrorHandle(ftspUploadFile, ctx,
                FtspResponseConstant.SYSTEM_ERROR,
                cause.getMessage(), cause);
    }

    /**
     * 认证校验
     *
     * @param ctx
     * @param msg
     * @throws IOException
     */
    private void authHandle(ChannelHandlerContext ctx, Object msg) throws IOException {
        FtspAuthResult authResult = (FtspAuthResult) msg;
        // The flow number, auth state and node name are stored before the result is tested, so
        // they are present even when authentication fails.
        ftspUploadFile.setFlowNo(authResult.getFlowNo());
        ftspUploadFile.auth(authResult);
        ftspUploadFile.setNodeName(authResult.getNodeName());

        // 认证不通过
        if (!authResult.isAuthResult()) {
            // The server's response code string is mapped to a response constant for the error
            // report.
            ChannelUtil.transErrorHandle(ftspUploadFile, ctx,
                    FtspResponseConstant.getCode(authResult.getResponseCode()),
                    authResult.getResponseMsg(), null);
            return;
        }

        // 文件重复且无需覆盖
        if (ftspUploadFile.getFtspFileConfig().isRepeatCheck()
                && authResult.getResponseCode().equals(FtspResponseConstant.FILE_REPEAT_SUCCESS.getCode())) {
            // 返回校验结果
            ftspUploadFile.transFinishFileRepeat();
            // 关闭通道
            ChannelUtil.closeCtx(ctx);
            // Reached only when repeatCheck is set and the server answered FILE_REPEAT_SUCCESS;
            // the transfer ends as a repeat and no chunk is sent.
            return;
        }

        // 分片上传
        readFirstFileChunk(ctx);
    }

    /**
     * 分片上传
     *
     * @param ctx
     * @param msg
     * @throws IOException
     */
    private void readFileChunk(ChannelHandlerContext ctx, Object msg) throws IOException {
        RandomAccessFile randomAccessFile = null;
        FileChannel fileChannel = null;
        MappedByteBuffer mappedByteBuffer = null;
        try {
            ChunkFile chunkFile = (ChunkFile)msg;

            // 断点续传
            if (chunkFile.isBreakContinue() && ftspUploadFile.getChunkFile().getPieceIndex() <= 0) {
                // Logged only when the server marks the reply as a resume and the locally stored
                // chunk's piece index is zero or less, so it shows once at the start of a resumed
                // upload.
                LOGGER.info(PrintUtil.printLine());
                LOGGER.info(PrintUtil.breakContinue(ftspUploadFile.getTempRemoteFileName(null, false),
                        chunkFile.getPieceIndex()));
            }

            // The server's chunk is stored first, so the piece index set below becomes the server's
            // index plus one.
            ftspUploadFile.setChunkFile(chunkFile);
            // The next read starts where the server's chunk ended. Example: file size 10,
            // pieceSize 4, server endPos 8 gives restSize 2, so the chunk covers bytes 8 to 10.
            long start = chunkFile.getEndPos();
            int chunkSize = ftspUploadFile.getFtspFileConfig().getPieceSize();
            long restSize = (ftspUploadFile.getFtspFileConfig().getFileSize() - start);
            // A remaining size of zero or less means every byte has been sent, so a check request
            // carrying the local MD5 is sent instead of a chunk.
            if (restSize <= 0) {
                // 剩余大小为0或者负数，则说明已经读取结束
                // 上传成功后，文件摘要校验
                ftspUploadFile.fileCheck();
                FtspFileCheckResult ftspFileCheckResult = new FtspFileCheckResult();
                ftspFileCheckResult.setLocalFileMD5(ftspUploadFile.getLocalFileMD5());

                // 启动摘要校验
                ctx.writeAndFlush(ftspFileCheckResult);
                return;
            }

            // 剩余文件大小小于分配的chunkSize
            if (chunkSize > restSize) {
                // The cast keeps the value because restSize is smaller than chunkSize, which is an
                // int.
                chunkSize = (int) restSize;
            }

            byte[] bytes = new byte[chunkSize];
            randomAccessFile = new RandomAccessFile(new File(ftspUploadFile.getFtspFileConfig().getLocalFileName()), "r");
            // The server's ChunkFile object is reused as the outgoing chunk; its content, index
            // and positions are overwritten here.
            chunkFile.setContent(bytes);
            chunkFile.setPieceIndex(ftspUploadFile.getChunkFile().getPieceIndex() + 1);
            chunkFile.setStartPos(start);
            chunkFile.setEndPos(start + chunkSize);
            // Progress is reported with the chunk's new positions before its bytes are read.
            ftspUploadFile.transProceeding(chunkFile);

            randomAccessFile.seek(start);
            randomAccessFile.read(bytes);

            // The raw bytes go to the inherited encryptAndCompress step together with the chunk
            // before it is stored and written.
            encryptAndCompress(ftspUploadFile, chunkFile, bytes);
            // Storing the chunk here means the next reply's handling sees this chunk as the latest
            // one.
            ftspUploadFile.setChunkFile(chunkFile);
            ctx.writeAndFlush(chunkFile);
        } catch (FtpException ftpException) {
            // Only FtpException is reported through transErrorHandle; an IOException from opening,
            // seeking or reading leaves the method as declared.
            ChannelUtil.transErrorHandle(ftspUploadFile, ctx,
                    FtspResponseConstant.getCode(ftpException.getCode()),
                    ftpException.getMessage(), ftpException);
        } finally {
            if (null != mappedByteBuffer) {
                Cleaner cleaner = ((DirectBuffer) mappedByteBuffer).cleaner();
                if (cleaner != null) {
                    cleaner.clean();
                }
            }
            CloseUtil.safeClose(fileChannel);
            // The file is opened anew for each chunk and closed in this finally block, whether the
            // chunk was sent or failed.
            CloseUtil.safeClose(randomAccessFile);
        }
    }

    /**
     * 第一次分片上传
     *
     * @param ctx
     * @throws IOException
     */
    private void readFirstFileChunk(ChannelHandlerContext ctx) throws IOException {
        RandomAccessFile randomAccessFile = null;
        MappedByteBuffer mappedByteBuffer = null;
        FileChannel fileChannel = null;
        try {
            // The first chunk always starts at offset 0, whatever the server may already hold.
            randomAccessFile = new RandomAccessFile(new File(ftspUploadFile.getFtspFileConfig().getLocalFileName()), "r");

            // 分片大小
            int chunkSize = ftspUploadFile.getFtspFileConfig().getPieceSize();

            // 读取的文件长度小于分配的chunkSize
            if (chunkSize > ftspUploadFile.getFtspFileConfig().getFileSize()) {
                // Example: pieceSize 1024 and a 300-byte file give a 300-byte chunk; a zero-length
                // file gives an empty chunk.
                chunkSize = ftspUploadFile.getFtspFileConfig().getFileSize().intValue();
            }

            byte[] bytes = new byte[chunkSize];
            // The first chunk's index and positions come from ChunkFile.getFirstChunk, not from
            // any server reply.
            ChunkFile chunkFile = ChunkFile.getFirstChunk(bytes);
            ftspUploadFile.transProceeding(chunkFile);

            randomAccessFile.seek(0L);
            randomAccessFile.read(bytes);

            encryptAndCompress(ftspUploadFile, chunkFile, bytes);

            // Stored as the current chunk before sending, so the server's reply is handled against
            // this chunk.
            ftspUploadFile.setChunkFile(chunkFile);
            ctx.writeAndFlush(chunkFile);
        } catch (FtpException ftpException) {
            ChannelUtil.transErrorHandle(ftspUploadFile, ctx,
                    FtspResponseConstant.getCode(ftpException.getCode()),
                    ftpException.getMessage(), ftpException);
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
     * 文件摘要校验
     *
     * @param ctx
     * @param msg
     */
    private void fileCheck(ChannelHandlerContext ctx, Object msg) {
        FtspFileCheckResult fileCheckResult = (FtspFileCheckResult) msg;
        ftspUploadFile.setFtspFileCheckResult(fileCheckResult);
        // The remote MD5 is stored whether or not the check passed.
        ftspUploadFile.setRemoteFileMD5(fileCheckResult.getRemoteFileMD5());

        // 文件校验通过
        if (fileCheckResult.isCheckResult()) {
            // 返回校验成功结果
            ftspUploadFile.transFinish();

            // 关闭通道
            ChannelUtil.closeCtx(ctx);
            // On success the channel is closed here; on failure a blank server response code falls
            // back to FILE_CHECK_FAIL.
            return;
        }

        // 文件摘要校验未通过
        ChannelUtil.transErrorHandle(ftspUploadFile, ctx,
                StringUtils.isEmpty(fileCheckResult.getResponseCode()) ? FtspResponseConstant.FILE_CHECK_FAIL
                        : FtspResponseConstant.getCode(fileCheckResult.getResponseCode()),
                fileCheckResult.getResponseMsg(), null);
    }
}
