/*
 * Uploads a directory's files over one Netty connection and blocks until that channel closes;
 * FileUploadDirClientHandler writes its results into the shared FtspUploadDir. After the channel
 * closes, the auth result may ask for a link change. In that case the directory and each of its
 * files are reinitialised from the NodesCfg JSON and the whole upload runs again by a recursive
 * call. Rename data from the server is applied to matching files and copied into the result.
 * Failed transfers and exceptions are retried by recursion, with the attempt count kept in the
 * shared file config. Each call creates its own event loop group and shuts it down in finally.
 */
package com.renribex.ftsp.client;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renribex.fts.common.FtpException;
import com.renribex.ftsp.constant.FtspResponseConstant;
import com.renribex.ftsp.entity.FtspFileResult;
import com.renribex.ftsp.entity.FtspUploadDir;
import com.renribex.ftsp.entity.FtspUploadFile;
import com.renribex.ftsp.entity.cfg.NodesCfg;
import com.renribex.ftsp.entity.dto.RenameDto;
import com.renribex.ftsp.util.ChannelUtil;
import com.renribex.ftsp.util.CollectionUtils;
import com.renribex.ftsp.util.LogUtil;
import com.renribex.ftsp.util.PrintUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  单文件夹文件上传
 */
public class FileUploadDirClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(FileUploadDirClient.class);

    /**
     * Returns the result built from the directory state or throws FtpException; a null argument
     * fails at once with PARAM_ERROR.
     */
    public static FtspFileResult uploadDir(FtspUploadDir ftspUploadDir) throws FtpException {
        if (null == ftspUploadDir) {
            LOGGER.error("ftspUploadDir不能为空");
            throw new FtpException(FtspResponseConstant.PARAM_ERROR.getCode(), "ftspUploadDir不能为空");
        }

        // Runs on every call, including each recursive retry and link change, since all of them
        // re-enter here.
        ftspUploadDir.parameterInit();

        // Each call gets its own group; a nested call's group is shut down in that call's finally
        // before this one's.
        EventLoopGroup group = new NioEventLoopGroup();

        try {
            final Bootstrap bootstrap = new Bootstrap();
            bootstrap.group(group).channel(NioSocketChannel.class)
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS,
                            ftspUploadDir.getFtspFileConfig().getConnectTimeOutMill().intValue())
                    .handler(new ChannelInitializer<Channel>() {
                        @Override
                        protected void initChannel(Channel channel) {
                            // Each new channel gets the common pipeline setup and then a directory
                            // handler that shares ftspUploadDir.
                            ChannelUtil.channelCommonSetting(channel)
                                    .addLast(new FileUploadDirClientHandler(ftspUploadDir));
                        }
                    });

            // A failed or timed-out connect makes sync throw, which goes to the catch block and
            // its retry rules.
            ChannelFuture future = bootstrap.connect(ftspUploadDir.getFtspFileConfig().getServerHost(),
                    ftspUploadDir.getFtspFileConfig().getServerPort()).sync();

            // Blocks until the handler closes the channel; the state read after this line was
            // written by the handler.
            future.channel().closeFuture().sync();

            FtspFileResult ftspFileResult = FtspFileResult.getResult(ftspUploadDir);
            LogUtil.logTransEnd(ftspUploadDir);

            // 节点变更
            if (null != ftspUploadDir.getFtspAuthResult() && ftspUploadDir.getFtspAuthResult().isChangeLink()) {
                // If the JSON parses to null, no redirect happens and the code goes on to rename
                // and retry handling.
                NodesCfg nodesCfg = JSONObject.parseObject(ftspUploadDir.getFtspAuthResult().getNextLinkJson(),
                        NodesCfg.class);
                if (null != nodesCfg) {
                    ftspUploadDir.changeLinkInit(nodesCfg);

                    if (CollectionUtils.isNotEmpty(ftspUploadDir.getFtspUploadFileList())) {
                        for (FtspUploadFile ftspUploadFile : ftspUploadDir.getFtspUploadFileList()) {
                            ftspUploadFile.changeLinkInit(nodesCfg);
                        }
                    }

                    // The redirected run returns its own result, and currentRetryCount is not
                    // changed for it.
                    return uploadDir(ftspUploadDir);
                }
            }

            if (null != ftspUploadDir.getFtspAuthResult() && StringUtils.isNotEmpty(ftspUploadDir.getFtspAuthResult().getRenameRemoteFileName())) {
                // Each file takes the rename of every entry whose local name equals its own; when
                // several entries match, the last one wins.
                List<RenameDto> renameDtos = JSONArray.parseArray(ftspUploadDir.getFtspAuthResult().getRenameRemoteFileName(),
                        RenameDto.class);
                if (CollectionUtils.isNotEmpty(renameDtos) &&
                        CollectionUtils.isNotEmpty(ftspUploadDir.getFtspUploadFileList())) {
                    for (FtspUploadFile ftspUploadFile : ftspUploadDir.getFtspUploadFileList()) {
                        for (RenameDto renameDto : renameDtos) {
                            if (renameDto.getLocalFileName().equals(ftspUploadFile.getFtspFileConfig().getLocalFileName())) {
                                ftspUploadFile.setRenameRemoteFileName(renameDto.getRenameRemoteFileName());
                            }
                        }
                    }
                }
                // The raw rename JSON is copied into the result whether or not any file matched.
                ftspFileResult.setRenameRemoteFileName(ftspUploadDir.getFtspAuthResult().getRenameRemoteFileName());
            }

            if (!ftspFileResult.isTransResult()) {
                // 文件摘要校验失败，重新上传
                if (StringUtils.isNotEmpty(ftspFileResult.getResponseCode())
                        && FtspResponseConstant.FILE_CHECK_FAIL.getCode().equals(ftspFileResult.getResponseCode())) {
                    // A digest mismatch is retried even when retryCount is null or 0, with a limit
                    // of at least 3. Example: retryCount 1 gives a limit of 3, so retries run at
                    // counts 0 to 2, and a count of 3 stops.
                    Integer currentRetryCount = ftspUploadDir.getFtspFileConfig().getCurrentRetryCount();
                    if (null == currentRetryCount) {
                        currentRetryCount = 0;
                    }

                    Integer retryCount = ftspUploadDir.getFtspFileConfig().getRetryCount();
                    if (null == retryCount) {
                        retryCount = 0;
                    }

                    // The maximum is taken over the configured retryCount after null becomes 0.
                    int maxTryCount = Math.max(retryCount, 3);

                    if (null != currentRetryCount && currentRetryCount >= maxTryCount) {
                        LOGGER.info("超过最大失败重试次数，当前第{}次, 最大{}次", currentRetryCount, maxTryCount);
                        return ftspFileResult;
                    }

                    LOGGER.info("失败重试，当前第{}次, 最大{}次", currentRetryCount, maxTryCount);
                    // 休眠重试
                    Long retryInterval = ftspUploadDir.getFtspFileConfig().getRetryInterval();
                    if (null != retryInterval && retryInterval > 0) {
                        LOGGER.info("睡眠{}毫秒", retryInterval);
                        Thread.sleep(retryInterval);
                    }

                    // The incremented count is stored in the shared config so the recursive call
                    // sees it.
                    ftspUploadDir.getFtspFileConfig().setCurrentRetryCount(currentRetryCount + 1);
                    return uploadDir(ftspUploadDir);
                }

                // Other failures retry only when retryCount is positive. The test below uses >, so
                // retryCount 2 allows retries at counts 0, 1 and 2 and stops at 3.
                Integer retryCount = ftspUploadDir.getFtspFileConfig().getRetryCount();

                // 失败重试
                if (null != retryCount && retryCount > 0) {
                    int currentRetryCount = ftspUploadDir.getFtspFileConfig().getCurrentRetryCount();
                    if (currentRetryCount > retryCount) {
                        LOGGER.info("超过最大失败重试次数，当前第{}次, 最大{}次", currentRetryCount, retryCount);
                        return ftspFileResult;
                    }

                    LOGGER.info("失败重试，当前第{}次, 最大{}次", currentRetryCount, retryCount);

                    // 休眠重试
                    Long retryInterval = ftspUploadDir.getFtspFileConfig().getRetryInterval();
                    if (null != retryInterval && retryInterval > 0) {
                        LOGGER.info("睡眠{}毫秒", retryInterval);
                        Thread.sleep(retryInterval);
                    }
                    ftspUploadDir.getFtspFileConfig().setCurrentRetryCount(currentRetryCount + 1);
                    // The nested call's result is returned as is, so only the last attempt's
                    // outcome reaches the caller.
                    return uploadDir(ftspUploadDir);
                }
            }

            return ftspFileResult;
        } catch (Exception e) {
            // Exceptions from a nested retry also land here, because the recursive calls sit
            // inside this try; so does an InterruptedException from the sleeps above.
            LOGGER.error(PrintUtil.printError(PrintUtil.getMessage(
                    FtspResponseConstant.CONNECT_ERROR.getMessage(), e.getMessage()
            )), e);

            Integer retryCount = ftspUploadDir.getFtspFileConfig().getRetryCount();

            // 失败重试
            if (null != retryCount && retryCount > 0) {
                int currentRetryCount = ftspUploadDir.getFtspFileConfig().getCurrentRetryCount();
                // The same > test as above, so one more attempt runs when the count equals
                // retryCount.
                if (currentRetryCount > retryCount) {
                    LOGGER.info("超过最大失败重试次数，当前第{}次, 最大{}次", currentRetryCount, retryCount);
                    throw FtpException.connectException(e.getMessage());
                }

                LOGGER.info("失败重试，当前第{}次, 最大{}次", currentRetryCount, retryCount);

                // 休眠重试
                Long retryInterval = ftspUploadDir.getFtspFileConfig().getRetryInterval();
                if (null != retryInterval && retryInterval > 0) {
                    LOGGER.info("睡眠{}毫秒", retryInterval);
                    try {
                        // An interrupted wait ends the retries with a connect exception.
                        Thread.sleep(retryInterval);
                    } catch (InterruptedException interruptedException) {
                        LOGGER.error(PrintUtil.printError(PrintUtil.getMessage(
                                FtspResponseConstant.SYSTEM_ERROR.getMessage(), interruptedException.getMessage()
                        )), interruptedException);
                        // 等待重试时被中断：保留中断标志，不再重试
                        Thread.currentThread().interrupt();
                        throw FtpException.connectException(e.getMessage());
                    }
                }
                ftspUploadDir.getFtspFileConfig().setCurrentRetryCount(currentRetryCount + 1);
                // A successful retry turns the exception into a normal result for the caller.
                return uploadDir(ftspUploadDir);
            }

            // With no positive retryCount, the first failure is rethrown as a connect exception
            // carrying the original message.
            throw FtpException.connectException(e.getMessage());
        } finally {
            //执行到此，线程并没有立即关闭
            if (null != group) {
                // Runs after any recursive call has returned, so each group outlives the attempts
                // nested inside it.
                group.shutdownGracefully();
            }
        }
    }
}
