/*
 * Runs one streamed download over a fresh Netty connection and turns its outcome into a result,
 * retrying by calling itself. Each call builds its own event loop group and pipeline, then blocks
 * until the connection is made and again until the channel closes. While it waits, the handler
 * fills in the shared request object, and the result is read from that same object. A link change
 * named in the auth result, a failed file check, other failed transfers and thrown exceptions can
 * each lead back into the method with the same request, so the retry counter in its file config is
 * the state carried across attempts.
 */
package com.renribex.ftsp.client;

import com.alibaba.fastjson.JSONObject;
import com.renribex.fts.common.FtpException;
import com.renribex.ftsp.constant.FtspResponseConstant;
import com.renribex.ftsp.entity.FtspDownloadStream;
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
 * 流式客户端
 */
public class FileDownloadStreamClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileDownloadStreamClient.class);

    /**
     * 流式下载文件从响应流中
     * @param ftspDownloadStream 包含请求流及响应流信息
     * @return FtspFileResult
     * @throws FtpException  FtpException
     */
    public static FtspFileResult downloadFileStream(final FtspDownloadStream ftspDownloadStream) throws FtpException {
        // A null request is rejected before any connection is opened or any counter is read, since
        // every later step dereferences it.
        if (null == ftspDownloadStream) {
            LOGGER.error("ftspDownloadStream不能为空");
            throw new FtpException(FtspResponseConstant.PARAM_ERROR.getCode(), "ftspDownloadStream不能为空");
        }
        // parameterInit runs on every attempt, including the recursive calls below, so whatever it
        // prepares is redone on the same object before each connection.
        ftspDownloadStream.parameterInit();
        // 客户端的线程
        EventLoopGroup group = new NioEventLoopGroup();
        // The group is created before the try so the finally block can shut it down; because
        // retries recurse from inside this try, each enclosing call's group stays up until the
        // nested attempts return.
        try {
            // 引导类，配置参数
            Bootstrap bootStrap = new Bootstrap();
            // The connect timeout comes from the request config as an int, and each new channel
            // gets the common ChannelUtil pipeline followed by a download handler bound to this
            // same request, which records its outcome there.
            bootStrap.group(group).channel(NioSocketChannel.class)
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, ftspDownloadStream.getFtspFileConfig().getConnectTimeOutMill().intValue())
                    .handler(new ChannelInitializer<Channel>() {
                                 @Override
                                 protected void initChannel(Channel channel) {
                                     // 判断是否有配置,使用公共的配置
                                     ChannelUtil.channelCommonSetting(channel)
                                             .addLast(new FileDownloadStreamClientHandler(ftspDownloadStream));
                                 }
                             }
                    );
            // 连接服务器
            // 阻塞式操作,直到连接完成
            // 主动连接
            ChannelFuture cf = bootStrap.connect(ftspDownloadStream.getFtspFileConfig().getServerHost(), ftspDownloadStream.getFtspFileConfig().getServerPort()).sync();
            // 阻塞式操作直到 Channel 关闭
            cf.channel().closeFuture().sync();
            // This runs only after closeFuture returns, so the handler has finished writing auth,
            // data and check state into the request that the result is built from.
            FtspFileResult ftspFileResult = FtspFileResult.getResult(ftspDownloadStream);
            // 打印日志
            LogUtil.logTransEnd(ftspDownloadStream);
            // 判断请求结果是否需要切换链路重新请求
            if (null != ftspDownloadStream.getFtspAuthResult()
                    && ftspDownloadStream.getFtspAuthResult().isChangeLink()) {

                // The next link arrives as JSON inside the auth result; if it parses to null, the
                // link change is skipped and the retry checks below decide instead.
                NodesCfg nodesCfg = JSONObject.parseObject(
                        ftspDownloadStream.getFtspAuthResult().getNextLinkJson(),
                        NodesCfg.class
                );
                // changeLinkInit repoints the request before the recursive call connects again;
                // this branch does not itself change the retry counter.
                if (null != nodesCfg) {
                    // 切换链路
                    ftspDownloadStream.changeLinkInit(nodesCfg);
                    // 使用新链路发起请求
                    return downloadFileStream(ftspDownloadStream);
                }
            }
            // 判断是否需要失败重试
            if (!ftspFileResult.isTransResult()) {
                // 判断是否需要运行重试，校验失败的情况下，直接跳过其他重试，只重试校验失败
                if (StringUtils.isNotEmpty(ftspFileResult.getResponseCode())
                        && FtspResponseConstant.FILE_CHECK_FAIL.getCode().equals(ftspFileResult.getResponseCode())) {
                    // FILE_CHECK_FAIL is the code the handler sets when the local and remote MD5
                    // differ; this branch retries it even when no retry count is configured,
                    // treating null counters as zero.
                    Integer currentRetryCount =  ftspDownloadStream.getFtspFileConfig().getCurrentRetryCount();
                    if (null == currentRetryCount) {
                        currentRetryCount = 0;
                    }
                    Integer configRetryCount = ftspDownloadStream.getFtspFileConfig().getRetryCount();
                    if (null == configRetryCount) {
                        configRetryCount = 0;
                    }
                    // 校验失败至少重试3次，配置值更大时以配置为准
                    int maxRetryCount = Math.max(configRetryCount, 3);
                    // Counter values 0 up to maxRetryCount - 1 each trigger a retry. For example,
                    // with retryCount 1 the floor gives 3, so counters 0, 1 and 2 retry and
                    // counter 3 returns the failed result.
                    if (null != currentRetryCount && currentRetryCount >= maxRetryCount) {
                        // The failed result is returned, not thrown, so the caller sees
                        // transResult false with the check-fail code.
                        LOGGER.info("超过最大失败重试次数，当前第{}次, 最大{}次", currentRetryCount, maxRetryCount);
                        return ftspFileResult;
                    }
                    LOGGER.info("失败重试，当前第{}次, 最大{}次", currentRetryCount, maxRetryCount);
                    // 重试延迟
                    Long retryInterval = ftspDownloadStream.getFtspFileConfig().getRetryInterval();
                    if (null != retryInterval && retryInterval > 0) {
                        LOGGER.info("睡眠{}毫秒", retryInterval);
                        // An InterruptedException from this sleep leaves the try and is handled by
                        // the catch block below, under the connect-error retry rules.
                        Thread.sleep(retryInterval);
                    }
                    // 尝试下一次
                    ftspDownloadStream.getFtspFileConfig().setCurrentRetryCount(currentRetryCount + 1);
                    // The counter is raised on the shared config before recursing, which is how
                    // the next attempt knows how many tries came before it.
                    return downloadFileStream(ftspDownloadStream);
                } else {
                    // Other failures retry only when retryCount is positive; with null or zero,
                    // the failed result goes straight back to the caller.
                    Integer configRetryCount = ftspDownloadStream.getFtspFileConfig().getRetryCount();
                    if (null != configRetryCount && configRetryCount > 0) {
                        int currentRetryCount = ftspDownloadStream.getFtspFileConfig().getCurrentRetryCount();
                        // The test is strictly greater, so with retryCount 2, counters 0, 1 and 2
                        // each retry and counter 3 returns; the check-fail branch above stops at
                        // equal instead.
                        if (currentRetryCount > configRetryCount) {
                            LOGGER.info("超过最大失败重试次数，当前第{}次, 最大{}次", currentRetryCount, configRetryCount);
                            return ftspFileResult;
                        }
                        LOGGER.info("失败重试，当前第{}次, 最大{}次", currentRetryCount, configRetryCount);
                        // 重试延迟
                        Long retryInterval = ftspDownloadStream.getFtspFileConfig().getRetryInterval();
                        if (null != retryInterval && retryInterval > 0) {
                            LOGGER.info("睡眠{}毫秒", retryInterval);
                            Thread.sleep(retryInterval);
                        }
                        // 尝试下一次
                        ftspDownloadStream.getFtspFileConfig().setCurrentRetryCount(currentRetryCount + 1);
                        return downloadFileStream(ftspDownloadStream);
                    }
                }
            }
            // Reached when the transfer succeeded, or when it failed with a non-check code while
            // retryCount is null or not positive.
            return ftspFileResult;
        } catch (Exception e) {
            // 未知异常,可重试
            LOGGER.error(PrintUtil.printError(
                    PrintUtil.getMessage(
                            FtspResponseConstant.CONNECT_ERROR.getMessage(),
                            e.getMessage()
                    )
                ),
                e
            );
            // 判断是否需要运行重试
            Integer configRetryCount = ftspDownloadStream.getFtspFileConfig().getRetryCount();
            // Connect failures, interrupted waits, an interrupted sleep from above and
            // FtpExceptions rethrown by a nested attempt all land here and are tested against the
            // same shared counter.
            if (null != configRetryCount && configRetryCount > 0) {
                int currentRetryCount = ftspDownloadStream.getFtspFileConfig().getCurrentRetryCount();
                // Unlike the normal failure path, running out of retries here throws a connect
                // exception carrying the caught exception's message instead of returning a result.
                if (currentRetryCount > configRetryCount) {
                    LOGGER.info("超过最大失败重试次数，当前第{}次, 最大{}次", currentRetryCount, configRetryCount);
                    // 抛出异常，表示请求失败
                    throw FtpException.connectException(e.getMessage());
                }
                LOGGER.info("失败重试，当前第{}次, 最大{}次", currentRetryCount, configRetryCount);
                // 重试延迟
                Long retryInterval = ftspDownloadStream.getFtspFileConfig().getRetryInterval();
                if (null != retryInterval && retryInterval > 0) {
                    LOGGER.info("睡眠{}毫秒", retryInterval);
                    // If the sleep is interrupted, the retries end with a connect exception.
                    try {
                        Thread.sleep(retryInterval);
                    } catch (InterruptedException ex) {
                        LOGGER.error(PrintUtil.printError(
                                PrintUtil.getMessage(
                                        FtspResponseConstant.SYSTEM_ERROR.getMessage(),
                                        ex.getMessage()
                                )
                            ),
                            ex
                        );
                        // 等待重试时被中断：保留中断标志，不再重试
                        Thread.currentThread().interrupt();
                        throw FtpException.connectException(e.getMessage());
                    }
                }
                // 尝试下一次
                ftspDownloadStream.getFtspFileConfig().setCurrentRetryCount(currentRetryCount + 1);
                // As above, the counter is raised and then a fresh attempt starts with its own
                // event loop group.
                return downloadFileStream(ftspDownloadStream);
            } else {
                // 抛出异常，表示请求失败
                throw FtpException.connectException(e.getMessage());
            }
        } finally {
            if (null != group) {
                // shutdownGracefully returns a future that is not awaited, so the method can
                // return while the group's threads are still stopping.
                group.shutdownGracefully();
            }
        }
    }

}
