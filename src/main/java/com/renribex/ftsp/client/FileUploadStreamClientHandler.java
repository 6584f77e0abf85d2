/*
 * Drives the client side of one streamed upload, holding the in-memory bytes of the file. On
 * connect it records the file size and MD5 and sends the stream object. After a successful auth
 * reply it sends the first piece, and each ChunkFile the server returns gives the offset of the
 * next piece. Once the server's end position reaches the file size, it sends the local MD5 for
 * checking. The server's check reply either finishes the transfer or reports an error. All
 * progress and outcomes are written into the shared FtspUploadStream, which FileUploadStreamClient
 * reads after the channel closes.
 */
package com.renribex.ftsp.client;

import com.renribex.fts.common.FtpException;
import com.renribex.ftsp.constant.FtspResponseConstant;
import com.renribex.ftsp.entity.ChunkFile;
import com.renribex.ftsp.entity.FtspAuthResult;
import com.renribex.ftsp.entity.FtspFileCheckResult;
import com.renribex.ftsp.entity.FtspUploadStream;
import com.renribex.ftsp.util.ChannelUtil;
import com.renribex.ftsp.util.Md5Util;
import com.renribex.ftsp.util.PrintUtil;

import io.netty.channel.ChannelHandlerContext;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件上传（数据流模式）处理类
 */
public class FileUploadStreamClientHandler extends FileCommonClientHandler {

    private final static Logger LOGGER = LoggerFactory.getLogger(FileUploadStreamClientHandler.class);

    /**
     * This is the caller's own object, not a copy, and the handler changes it throughout the
     * transfer.
     */
    private FtspUploadStream ftspUploadStream;

    public FileUploadStreamClientHandler(FtspUploadStream ftspUploadStream){
        this.ftspUploadStream = ftspUploadStream;
    }

    /**
     * The file size stored here is derived from the byte array. The chunk readers below use it, so
     * it must be set before the first auth reply arrives.
     */
    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        commonChannelActive(ftspUploadStream);

        // 文件MD5
        byte[] fileData = ftspUploadStream.getFileData();
        ftspUploadStream.getFtspFileConfig().setFileSize((long) fileData.length);
        String md5 = Md5Util.getMD5(fileData);
        // An empty digest aborts the transfer before anything is sent.
        if (StringUtils.isEmpty(md5)) {
            ChannelUtil.transErrorHandle(ftspUploadStream, ctx, FtspResponseConstant.FILE_MD5_FAIL, "fileData", null);
            return;
        }

        ftspUploadStream.setLocalFileMD5(md5);
        // 发送数据
        ctx.writeAndFlush(ftspUploadStream);
    }

    /**
     * An auth reply returns early. The other two message types are checked in turn, and any other
     * message is ignored.
     */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // 认证
        if (msg instanceof FtspAuthResult) {
            authHandle(ctx, msg);
            return;
        }

        // 文件数据分块的处理
        if(msg instanceof ChunkFile) {
            readFileChunk(ctx, msg);
        }

        // 文件校验
        if(msg instanceof FtspFileCheckResult) {
            fileCheck(ctx, msg);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // Any pipeline exception is recorded as SYSTEM_ERROR on the shared stream.
        ChannelUtil.transErrorHandle(ftspUploadStream, ctx, FtspResponseConstant.SYSTEM_ERROR, cause.getMessage(), cause);
    }


    /**
     * Flow number, auth data and node name are stored even when auth fails, so the client can
     * still read them. For example, it uses them to see a link-switch request.
     */
    private void authHandle(ChannelHandlerContext ctx, Object msg){
        FtspAuthResult authResult = (FtspAuthResult)msg;
        ftspUploadStream.setFlowNo(authResult.getFlowNo());
        ftspUploadStream.auth(authResult);
        ftspUploadStream.setNodeName(authResult.getNodeName());
        // A failed auth maps the server's response code to a constant and stops before any data is
        // sent.
        if(!authResult.isAuthResult()){
            // 认证失败
            ChannelUtil.transErrorHandle(ftspUploadStream, ctx, FtspResponseConstant.getCode(authResult.getResponseCode()), authResult.getResponseMsg(), null);
            return;
        }

        // 文件重复并且重复不上传
        if (ftspUploadStream.getFtspFileConfig().isRepeatCheck() &&
                authResult.getResponseCode().equals(FtspResponseConstant.FILE_REPEAT_SUCCESS.getCode())){
            // 本地和远程都完成
            ftspUploadStream.transFinishFileRepeat();
            // With repeat checking on and the server reporting a duplicate, no bytes are uploaded
            // and the transfer counts as finished.
            ChannelUtil.closeCtx(ctx);
            return;
        }

        // 读第一块数据
        readFirstFileChunk(ctx);
    }

    /**
     * The server's reply gives the acknowledged end position. The same ChunkFile object is then
     * reused, with new content, index and range, as the next piece to send.
     */
    private void readFileChunk(ChannelHandlerContext ctx, Object msg){
        try {
            // 服务端返回的文件数据块
            ChunkFile chunkFile = (ChunkFile) msg;
            // At this point the stored chunk is still the one sent last. A non-positive index
            // there means the server's resume notice is logged only at the start of a transfer.
            if(chunkFile.isBreakContinue() && ftspUploadStream.getChunkFile().getPieceIndex() <= 0){
                LOGGER.info(PrintUtil.printLine());
                LOGGER.info(PrintUtil.breakContinue(ftspUploadStream.getTempRemoteFileName(null, false), chunkFile.getPieceIndex()));
            }

            ftspUploadStream.setChunkFile(chunkFile);

            // 文件的结束位置作为下一次读数据的开始位置
            long start = chunkFile.getEndPos();
            int pieceSize = ftspUploadStream.getFtspFileConfig().getPieceSize();
            // Gives the bytes still to send. For example, with fileSize 10000, pieceSize 4096 and
            // endPos 8192, size is 1808.
            long size = ftspUploadStream.getFtspFileConfig().getFileSize() - start;
            // A reply whose end position reaches the file size ends chunk sending, and the local
            // MD5 is sent for comparison instead.
            if (size <= 0) {
                // 完成所有分块的上传，文件校验
                ftspUploadStream.fileCheck();

                FtspFileCheckResult ftspFileCheckResult = new FtspFileCheckResult();
                ftspFileCheckResult.setLocalFileMD5(ftspUploadStream.getLocalFileMD5());
                ctx.writeAndFlush(ftspFileCheckResult);
                return;
            }

            // The last piece is cut down to the remaining bytes, so in the example it covers
            // positions 8192 to 10000.
            if (pieceSize > size) {
                pieceSize = (int) size;
            }

            // 从文件读数据
            byte[] fileData = ftspUploadStream.getFileData();
            byte[] data = new byte[pieceSize];
            chunkFile.setContent(data);
            // The server's chunk is stored above, so this is the server's index plus one.
            chunkFile.setPieceIndex(ftspUploadStream.getChunkFile().getPieceIndex() + 1);
            chunkFile.setStartPos(start);
            chunkFile.setEndPos(start + pieceSize);

            // Progress is recorded with the piece's range before the bytes are copied and
            // processed.
            ftspUploadStream.transProceeding(chunkFile);
            // 复制数据
            System.arraycopy(fileData, (int) start, data, 0, pieceSize);
            // 加密压缩
            encryptAndCompress(ftspUploadStream, chunkFile, data);

            ftspUploadStream.setChunkFile(chunkFile);
            // 发送数据
            ctx.writeAndFlush(chunkFile);
        } catch (FtpException e) {
            ChannelUtil.transErrorHandle(ftspUploadStream, ctx, FtspResponseConstant.getCode(e.getCode()), e.getMessage(), e);
        }
    }


    /**
     * Stores the server's verdict and remote MD5 on the stream before finishing or failing, so the
     * client can read both after close.
     */
    private void fileCheck(ChannelHandlerContext ctx, Object msg){
        FtspFileCheckResult fileCheckResult = (FtspFileCheckResult) msg;
        ftspUploadStream.setFtspFileCheckResult(fileCheckResult);
        ftspUploadStream.setRemoteFileMD5(fileCheckResult.getRemoteFileMD5());

        if(fileCheckResult.isCheckResult()){
            // 文件完整
            ftspUploadStream.transFinish();
            ChannelUtil.closeCtx(ctx);
        }else{
            // An empty response code falls back to FILE_CHECK_FAIL. If that code reaches the
            // client's result, it selects the client's file-check retry path.
            ChannelUtil.transErrorHandle(ftspUploadStream, ctx,
                    StringUtils.isEmpty(fileCheckResult.getResponseCode()) ? FtspResponseConstant.FILE_CHECK_FAIL:
                            FtspResponseConstant.getCode(fileCheckResult.getResponseCode()),
                    fileCheckResult.getResponseMsg(),
                    null);
        }
    }


    /**
     * Sends piece zero from offset 0, covering the smaller of pieceSize and the file size. A
     * 1000-byte file with a 4096 piece size goes in one 1000-byte piece, and an empty file sends a
     * zero-length piece.
     */
    private void readFirstFileChunk(ChannelHandlerContext ctx) {
        try {
            // 从文件读数据
            byte[] fileData = ftspUploadStream.getFileData();
            int byteSize = ftspUploadStream.getFtspFileConfig().getPieceSize();
            if (byteSize > ftspUploadStream.getFtspFileConfig().getFileSize()) {
                byteSize = ftspUploadStream.getFtspFileConfig().getFileSize().intValue();
            }
            byte[] data = new byte[byteSize];

            // 第一个文件块
            ChunkFile chunkFile = ChunkFile.getFirstChunk(data);

            // Progress is recorded before the data is copied and processed, just as readFileChunk
            // does.
            ftspUploadStream.transProceeding(chunkFile);

            // 复制数据
            System.arraycopy(fileData, 0, data, 0, byteSize);

            // 文件数据处理
            encryptAndCompress(ftspUploadStream, chunkFile, data);

            ftspUploadStream.setChunkFile(chunkFile);

            // 发送数据
            ctx.writeAndFlush(chunkFile);
        } catch (FtpException e) {
            ChannelUtil.transErrorHandle(ftspUploadStream, ctx, FtspResponseConstant.getCode(e.getCode()), e.getMessage(), e);
        }
    }
}
