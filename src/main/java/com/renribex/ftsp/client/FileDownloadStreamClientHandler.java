/*
 * Drives the client side of one streamed download on a single channel and records every outcome in
 * the request object it was built with. On connect it sends that request, and the server's reply
 * carries the auth result and file size. A byte array of the full size is then allocated, and
 * chunks are requested one at a time and copied into it at their start positions. A check message
 * triggers an MD5 of the assembled bytes, compared with the remote value, and the result is sent
 * back. The calling client reads the finished, failed or rejected state from the request once the
 * channel closes.
 */
package com.renribex.ftsp.client;

import com.renribex.fts.common.FtpException;
import com.renribex.ftsp.constant.FtspResponseConstant;
import com.renribex.ftsp.entity.ChunkFile;
import com.renribex.ftsp.entity.FtspAuthResult;
import com.renribex.ftsp.entity.FtspDownloadStream;
import com.renribex.ftsp.entity.FtspFileCheckResult;
import com.renribex.ftsp.util.ChannelUtil;
import com.renribex.ftsp.util.Md5Util;
import com.renribex.ftsp.util.PrintUtil;

import io.netty.channel.ChannelHandlerContext;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流式下载
 */
public class FileDownloadStreamClientHandler extends FileCommonClientHandler{

    private static final Logger LOGGER = LoggerFactory.getLogger(FileDownloadStreamClientHandler.class);

    /**
     * This object is shared with the client that created the handler: it is both the outgoing
     * request and the place where flow number, file data, check results and transfer state are
     * kept for the client to read after close.
     */
    private FtspDownloadStream ftspDownloadStream;


    public FileDownloadStreamClientHandler(FtspDownloadStream ftspDownloadStream) {
        this.ftspDownloadStream = ftspDownloadStream;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        // 服务器连接成功后调用该方法
        commonChannelActive(ftspDownloadStream);
        // 发送请求
        ctx.writeAndFlush(ftspDownloadStream);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // 判断类型直接调用对应的处理
        // 鉴权
        if (msg instanceof FtspDownloadStream) {
            // The checks are separate ifs rather than else-if, so each message goes to the method
            // for its type, and a message of any other type is ignored.
            authHandle(ctx, msg);
        }
        // 分块数据包，写入内存
        if (msg instanceof ChunkFile) {
            writeFileChunk(ctx, msg);
        }
        // 文件校验结果
        if (msg instanceof FtspFileCheckResult) {
            fileCheckHandle(ctx, msg);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // 异常
        ChannelUtil.transErrorHandle(
                ftspDownloadStream,
                ctx,
                FtspResponseConstant.SYSTEM_ERROR,
                cause.getMessage(),
                cause
        );
    }

    /**
     * 鉴权响应解析
     * @param ctx {@link ChannelHandlerContext}
     * @param msg ftspDownloadStream
     */
    private void authHandle(ChannelHandlerContext ctx, Object msg) {
        // The server's reply; this.ftspDownloadStream is the request being filled in.
        FtspDownloadStream downloadStream = (FtspDownloadStream) msg;
        // Flow number, auth state and node name are copied before the success test, so they are on
        // the request even when auth fails.
        FtspAuthResult ftspAuthResult = downloadStream.getFtspAuthResult();
        // 设置请求流水
        this.ftspDownloadStream.setFlowNo(ftspAuthResult.getFlowNo());
        this.ftspDownloadStream.auth(ftspAuthResult);
        this.ftspDownloadStream.setNodeName(ftspAuthResult.getNodeName());
        if (ftspAuthResult.isAuthResult()) {
            // 判断需要重复校验并且 已存在成功包
            if (this.ftspDownloadStream.getFtspFileConfig().isRepeatCheck()
                    &&
                    ftspAuthResult.getResponseCode().equals(FtspResponseConstant.FILE_REPEAT_SUCCESS.getCode())) {
                // 文件下载成功
                this.ftspDownloadStream.transFinishFileRepeat();
                // 关闭连接
                ChannelUtil.closeCtx(ctx);
            } else {
                // 设置数据接收容器
                Long fileSize = downloadStream.getFtspFileConfig().getFileSize();
                // The size comes from the server's reply, not from the request, and it decides how
                // the data will be received.
                this.ftspDownloadStream.getFtspFileConfig().setFileSize(fileSize);
                // A size of zero or less finishes at once with an empty array and no chunk
                // requests, so a zero-length file still yields non-null file data.
                if (fileSize <= 0) {
                    this.ftspDownloadStream.setFileData(new byte[0]);
                    this.ftspDownloadStream.transFinish();
                    // 关闭连接
                    ChannelUtil.closeCtx(ctx);
                } else if (fileSize > Integer.MAX_VALUE) {
                    // 超出单个字节数组可容纳的大小
                    ChannelUtil.transErrorHandle(
                            this.ftspDownloadStream,
                            ctx,
                            FtspResponseConstant.SYSTEM_ERROR,
                            "文件大小超出流式下载可容纳的范围: " + fileSize,
                            null
                    );
                } else {
                    // Narrowing cannot lose bits here because larger sizes took the branch above;
                    // for example, a 1000-byte file gets a 1000-byte array for the chunks.
                    this.ftspDownloadStream.setFileData(new byte[fileSize.intValue()]);
                    // 发送空包,开始接收数据包
                    // 转下一步进行接受数据包
                    ctx.writeAndFlush(ChunkFile.emptyChunk());
                }
            }
        } else {
            // 鉴权失败
            ChannelUtil.transErrorHandle(
                    this.ftspDownloadStream,
                    ctx,
                    FtspResponseConstant.getCode(ftspAuthResult.getResponseCode()),
                    ftspAuthResult.getResponseMsg(),
                    null
            );
        }
    }

    /**
     * 写入分片数据
     * @param ctx {@link ChannelHandlerContext}
     * @param msg chunkFile
     */
    private void writeFileChunk(ChannelHandlerContext ctx, Object msg) {
        // A chunk marked finished carries nothing to copy, so the transfer is completed and the
        // channel is closed.
        ChunkFile chunkFile = (ChunkFile) msg;
        // 设置客户端接收到的分片数据
        ftspDownloadStream.setChunkFile(chunkFile);
        // 是否全部传输结束
        if (chunkFile.isTransFinish()) {
            // 文件结束
            ftspDownloadStream.transFinish();
            // 关闭连接
            ChannelUtil.closeCtx(ctx);
        } else {
            // decryptAndDecompress comes from FileCommonClientHandler and leaves the plain bytes
            // in the chunk; an FtpException it throws is mapped to a response code in the catch
            // below.
            ftspDownloadStream.transProceeding(chunkFile);
            // 先判断是否存在加密解密以及压缩,不是就是原始byte[],结果存放到chunkFile
            try {
                decryptAndDecompress(ftspDownloadStream, chunkFile);
                // The bounds test uses long arithmetic so start plus length cannot overflow. With
                // a 100-byte array and 30-byte content, start 70 passes because 70 is not above
                // 100 minus 30, while start 71 or any negative start is rejected.
                long chunkStartPos = chunkFile.getStartPos();
                byte[] chunkContent = chunkFile.getContent();
                byte[] fileData = ftspDownloadStream.getFileData();
                // 分片位置及长度须落在数据接收容器内
                if (null == chunkContent || null == fileData || chunkStartPos < 0
                        || chunkStartPos > (long) fileData.length - chunkContent.length) {
                    ChannelUtil.transErrorHandle(
                            ftspDownloadStream,
                            ctx,
                            FtspResponseConstant.SYSTEM_ERROR,
                            "分片数据超出文件范围, startPos: " + chunkStartPos,
                            null
                    );
                    // After an out-of-range chunk nothing is copied and no further piece is
                    // requested; transErrorHandle records the failure.
                    return;
                }
                // The cast is exact because the check above kept the start inside an int-sized
                // array; after the copy, the same chunk object with a raised piece index goes back
                // as the request for the next piece.
                int startPos = (int) chunkStartPos;
                // 直接地址复制
                System.arraycopy(chunkContent, 0, fileData,  startPos, chunkContent.length);
                // 清空内存
                chunkFile.setContent(null);
                // 索引移动
                chunkFile.setPieceIndex(chunkFile.getPieceIndex() + 1);
                // 继续读取
                // 转下一步进行接受数据包，直至isTransFinish 为true
                ctx.writeAndFlush(chunkFile);
            } catch (FtpException e) {
                ChannelUtil.transErrorHandle(
                        ftspDownloadStream,
                        ctx,
                        FtspResponseConstant.getCode(e.getCode()),
                        e.getMessage(),
                        e
                );
            }
        }
    }

    /**
     * 校验文件
     * @param ctx {@link ChannelHandlerContext}
     * @param msg ftspFileCheckResult
     */
    private void fileCheckHandle(ChannelHandlerContext ctx, Object msg) {
        FtspFileCheckResult ftspFileCheckResult = (FtspFileCheckResult) msg;
        this.ftspDownloadStream.setFtspFileCheckResult(ftspFileCheckResult);
        // The remote MD5 is stored before the local one is computed, so it is on the request even
        // if hashing fails.
        this.ftspDownloadStream.setRemoteFileMD5(ftspFileCheckResult.getRemoteFileMD5());

        // 计算本地的md5值
        String fileMD5 = Md5Util.getMD5(ftspDownloadStream.getFileData());
        // An empty hash means the local MD5 could not be computed, so the check is marked failed
        // with FILE_MD5_FAIL; the client's special check-fail retry keys only on FILE_CHECK_FAIL.
        if (StringUtils.isEmpty(fileMD5)) {
            // 构建未执行校验
            ftspFileCheckResult.setResponseCode(FtspResponseConstant.FILE_MD5_FAIL.getCode());
            ftspFileCheckResult.setResponseMsg(FtspResponseConstant.FILE_MD5_FAIL.getMessage());
            ftspFileCheckResult.setCheckResult(false);
            this.ftspDownloadStream.fileCheck();
            // 异常的情况下也需要发包通知对端关闭
            ctx.writeAndFlush(ftspFileCheckResult);
        } else {
            this.ftspDownloadStream.setLocalFileMD5(fileMD5);
            // The outcome of comparing the two hashes is read back through isCheckResult just
            // below.
            ftspFileCheckResult.check(fileMD5, ftspFileCheckResult.getRemoteFileMD5());
            this.ftspDownloadStream.fileCheck();
            if (ftspFileCheckResult.isCheckResult()) {
                this.ftspDownloadStream.transFinish();
            } else {
                // FILE_CHECK_FAIL 表示校验失败
                this.ftspDownloadStream.transError(
                        FtspResponseConstant.FILE_CHECK_FAIL,
                        PrintUtil.localAndRemoteFileMd5(ftspFileCheckResult.getLocalFileMD5(), ftspFileCheckResult.getRemoteFileMD5())
                );
            }
            // 向服务端发送校验结果
            ctx.writeAndFlush(ftspFileCheckResult);
        }
    }
}
