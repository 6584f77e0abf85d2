/*
 * Runs one file download as a blocking Netty client connection and turns what the connection left
 * behind into a result. downloadFile checks its input, connects to the configured host and port
 * with FileDownloadClientHandler at the end of the pipeline, and waits until that handler closes
 * the channel. It then builds the result from the same FtspDownloadFile the handler updated.
 * Moving to another node and every kind of retry re-enter downloadFile recursively on that object.
 * The retry counter is kept in its config, so each nested call sees the count left by the call
 * before it.
 */
package com.renribex.ftsp.client;

import com.alibaba.fastjson.JSONObject;
import com.renribex.fts.common.FtpException;
import com.renribex.ftsp.constant.FtspResponseConstant;
import com.renribex.ftsp.entity.FtspDownloadFile;
import com.renribex.ftsp.entity.FtspFileResult;
import com.renribex.ftsp.entity.cfg.NodesCfg;
import com.renribex.ftsp.util.ChannelUtil;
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

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件下载客户端
 */
public class FileDownloadClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(FileDownloadClient.class);

    /**
     * Blocks the calling thread until the transfer ends, then returns the result or throws
     * FtpException. Each call creates its own event loop group and shuts it down in finally.
     * Because a nested call is made from inside the try, the outer group stays open until that
     * nested call returns.
     */
    public static FtspFileResult downloadFile(FtspDownloadFile ftspDownloadFile) throws FtpException {
        if (null == ftspDownloadFile) {
            LOGGER.error("ftspDownloadFile不能为空");
            throw new FtpException(FtspResponseConstant.PARAM_ERROR.getCode(), "ftspDownloadFile不能为空");
        }
        // Runs on every attempt, so each retry and each link change goes through it again before
        // the config is read.
        ftspDownloadFile.parameterInit();
        EventLoopGroup group = new NioEventLoopGroup();
        try {
            Bootstrap bootstrap = new Bootstrap();
            bootstrap.group(group)
                    .channel(NioSocketChannel.class)
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, ftspDownloadFile.getFtspFileConfig().getConnectTimeOutMill().intValue())
                    .handler(new ChannelInitializer<Channel>() {
                        @Override
                        protected void initChannel(Channel channel) {
                            // Each channel gets the common pipeline settings, then a handler bound
                            // to the same FtspDownloadFile object. That is how the handler's
                            // outcome reaches the code after closeFuture.
                            ChannelUtil.channelCommonSetting(channel)
                                    .addLast(new FileDownloadClientHandler(ftspDownloadFile));
                        }
                    });
            // sync makes a failed connect throw here and land in the catch block. The next line
            // blocks until the handler closes the channel, whether the transfer succeeded or
            // failed.
            ChannelFuture future = bootstrap.connect(ftspDownloadFile.getFtspFileConfig().getServerHost(), ftspDownloadFile.getFtspFileConfig().getServerPort()).sync();
            future.channel().closeFuture().sync();
            FtspFileResult ftspFileResult = FtspFileResult.getResult(ftspDownloadFile);
            LogUtil.logTransEnd(ftspDownloadFile);
            // A link change from the auth result takes priority over the transfer result. The
            // next-link JSON is parsed into NodesCfg, applied with changeLinkInit, and the
            // download restarts. If the JSON parses to null, the normal result handling below runs
            // instead.
            if (null != ftspDownloadFile.getFtspAuthResult()) {
                if (ftspDownloadFile.getFtspAuthResult().isChangeLink()) {
                    NodesCfg nodesCfg = JSONObject.parseObject(ftspDownloadFile.getFtspAuthResult().getNextLinkJson(), NodesCfg.class);
                    if (null != nodesCfg) {
                        ftspDownloadFile.changeLinkInit(nodesCfg);
                        return downloadFile(ftspDownloadFile);
                    }
                }
            }
            if (!ftspFileResult.isTransResult()) {
                // An MD5 mismatch reported by the handler gets at least three retries, even when
                // retryCount is unset or zero.
                if (StringUtils.isNotEmpty(ftspFileResult.getResponseCode()) && FtspResponseConstant.FILE_CHECK_FAIL.getCode().equals(ftspFileResult.getResponseCode())) {
                    Integer currentRetryCount = ftspDownloadFile.getFtspFileConfig().getCurrentRetryCount();
                    if (null == currentRetryCount) {
                        currentRetryCount = 0;
                    }
                    Integer retryCount = ftspDownloadFile.getFtspFileConfig().getRetryCount();
                    if (null == retryCount) {
                        retryCount = 0;
                    }
                    // Example: retryCount 5 gives a limit of 5, while retryCount 0 or null gives
                    // 3. The counter stops at the limit. With limit 3, failures at counts 0 to 2
                    // each retry, and the failure at count 3 returns its result.
                    int maxTryCount = Math.max(retryCount, 3);
                    if (null != currentRetryCount && currentRetryCount >= maxTryCount) {
                        LOGGER.info("超过最大失败重试次数，当前第{}次, 最大{}次", currentRetryCount, maxTryCount);
                        return ftspFileResult;
                    } else {
                        LOGGER.info("失败重试，当前第{}次, 最大{}次", currentRetryCount, maxTryCount);
                    }
                    Long retryInterval = ftspDownloadFile.getFtspFileConfig().getRetryInterval();
                    if (null != retryInterval && retryInterval > 0) {
                        LOGGER.info("睡眠{}毫秒", retryInterval);
                        Thread.sleep(retryInterval);
                    }
                    // The counter is stored back into the shared config before recursing, so the
                    // nested call compares against the new value.
                    ftspDownloadFile.getFtspFileConfig().setCurrentRetryCount(currentRetryCount + 1);
                    return downloadFile(ftspDownloadFile);

                } else {
                    // Other failures retry only when retryCount is positive, and the test uses
                    // greater-than. With retryCount 2, failures at counts 0, 1 and 2 each retry
                    // and the failure at count 3 returns, which gives four attempts. This branch
                    // uses the same counter as the MD5 branch.
                    Integer retryCount = ftspDownloadFile.getFtspFileConfig().getRetryCount();
                    if (null != retryCount && retryCount > 0) {
                        int currentRetryCount = ftspDownloadFile.getFtspFileConfig().getCurrentRetryCount();
                        if (currentRetryCount > retryCount) {
                            LOGGER.info("超过最大失败重试次数，当前第{}次, 最大{}次", currentRetryCount, retryCount);
                            return ftspFileResult;
                        } else {
                            LOGGER.info("失败重试，当前第{}次, 最大{}次", currentRetryCount, retryCount);
                        }
                        Long retryInterval = ftspDownloadFile.getFtspFileConfig().getRetryInterval();
                        if (null != retryInterval && retryInterval > 0) {
                            LOGGER.info("睡眠{}毫秒", retryInterval);
                            Thread.sleep(retryInterval);
                        }
                        ftspDownloadFile.getFtspFileConfig().setCurrentRetryCount(currentRetryCount + 1);
                        return downloadFile(ftspDownloadFile);
                    }
                }
            }
            return ftspFileResult;
        } catch (Exception e) {
            // This catch also receives InterruptedException from the sync and sleep calls in the
            // try, and any FtpException that escapes a nested call made from the try. Those cases
            // are then judged again against the shared counter.
            LOGGER.error(PrintUtil.printError(PrintUtil.getMessage(FtspResponseConstant.CONNECT_ERROR.getMessage(), e.getMessage())), e);
            Integer retryCount = ftspDownloadFile.getFtspFileConfig().getRetryCount();
            // The limit works as on the failure path above. Without a positive retryCount, a
            // connect failure is thrown at once as a connect exception.
            if (null != retryCount && retryCount > 0) {
                int currentRetryCount = ftspDownloadFile.getFtspFileConfig().getCurrentRetryCount();
                if (currentRetryCount > retryCount) {
                    LOGGER.info("超过最大失败重试次数，当前第{}次, 最大{}次", currentRetryCount, retryCount);
                    throw FtpException.connectException(e.getMessage());
                } else {
                    LOGGER.info("失败重试，当前第{}次, 最大{}次", currentRetryCount, retryCount);
                }
                Long retryInterval = ftspDownloadFile.getFtspFileConfig().getRetryInterval();
                if (null != retryInterval && retryInterval > 0) {
                    LOGGER.info("睡眠{}毫秒", retryInterval);
                    try {
                        // An interrupt during the wait ends the retries with a connect exception.
                        Thread.sleep(retryInterval);
                    } catch (InterruptedException interruptedException) {
                        LOGGER.error(PrintUtil.printError(PrintUtil.getMessage(FtspResponseConstant.SYSTEM_ERROR.getMessage(), interruptedException.getMessage())), interruptedException);
                        // 等待重试时被中断：保留中断标志，不再重试
                        Thread.currentThread().interrupt();
                        throw FtpException.connectException(e.getMessage());
                    }
                }
                ftspDownloadFile.getFtspFileConfig().setCurrentRetryCount(currentRetryCount + 1);
                return downloadFile(ftspDownloadFile);
            } else {
                throw FtpException.connectException(e.getMessage());
            }

        } finally {
            if (null != group) {
                // Releases this attempt's event loop threads. It runs after any nested attempt has
                // returned, so nested groups are shut down from the innermost outward.
                group.shutdownGracefully();
            }
        }
    }


}
