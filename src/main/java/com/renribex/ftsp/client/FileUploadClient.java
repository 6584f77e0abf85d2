/*
 * Runs one upload over a fresh Netty connection, blocking until it connects and again until the
 * channel closes. It then builds the result from the request object that the upload handler
 * updated in the meantime. Further attempts are made by calling itself with the same request:
 * after a link change given in the auth result, after a failed file check, after other failures
 * when retries are configured, and after thrown exceptions. The retry counter lives in the
 * request's file config and is raised before each retrying call, so it carries across attempts.
 * Each attempt owns an event loop group that is shut down when that call returns.
 */
package com.renribex.ftsp.client;

import com.alibaba.fastjson.JSONObject;
import com.renribex.fts.common.FtpException;
import com.renribex.ftsp.constant.FtspResponseConstant;
import com.renribex.ftsp.entity.FtspFileResult;
import com.renribex.ftsp.entity.FtspUploadFile;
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
 * 客户端
 * 流式上传
 */
public class FileUploadClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileUploadClient.class);

    /**
     * 上传文件
     * @param ftspUploadFile 包含请求流及响应流信息
     * @return 返回上传文件结果集
     * @throws FtpException FtpException
     */
    public static FtspFileResult uploadFile(final FtspUploadFile ftspUploadFile) throws FtpException {
        // The null check comes before any connection or counter access, because every later line
        // dereferences the request.
        if (null == ftspUploadFile) {
            LOGGER.error("ftspUploadFile不能为空");
            throw new FtpException(FtspResponseConstant.PARAM_ERROR.getCode(), "ftspUploadFile不能为空");
        }
        // 初始化
        ftspUploadFile.parameterInit();
        // 客户端的线程
        EventLoopGroup group = new NioEventLoopGroup();
        // The group is declared outside the try so finally can release it; since retries recurse
        // inside this try, each caller's group lives until the nested calls return.
        try {
            // 引导类，配置参数
            Bootstrap bootStrap = new Bootstrap();
            // Each channel gets the common ChannelUtil pipeline and then an upload handler holding
            // this same request object, with the connect timeout taken from the request config as
            // an int.
            bootStrap.group(group).channel(NioSocketChannel.class)
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, ftspUploadFile.getFtspFileConfig().getConnectTimeOutMill().intValue())
                    .handler(new ChannelInitializer<Channel>() {
                                 @Override
                                 protected void initChannel(Channel channel) {
                                     // 判断是否有配置,使用公共的配置
                                     ChannelUtil.channelCommonSetting(channel)
                                             .addLast(new FileUploadClientHandler(ftspUploadFile));
                                 }
                             }
                    );
            // 连接服务器
            // 阻塞式操作,直到连接完成
            // 主动连接
            ChannelFuture cf = bootStrap.connect(ftspUploadFile.getFtspFileConfig().getServerHost(), ftspUploadFile.getFtspFileConfig().getServerPort()).sync();
            // 阻塞式操作直到 Channel 关闭
            cf.channel().closeFuture().sync();
            // The result is built only after the channel has closed, so it reflects everything the
            // handler wrote into the request during the transfer.
            FtspFileResult ftspFileResult = FtspFileResult.getResult(ftspUploadFile);
            // 打印日志
            LogUtil.logTransEnd(ftspUploadFile);

            // 判断请求结果是否需要切换链路重新请求
            if (null != ftspUploadFile.getFtspAuthResult()
                    && ftspUploadFile.getFtspAuthResult().isChangeLink()) {

                // If the next-link JSON parses to null, no link change happens and control falls
                // through to the failure checks.
                NodesCfg nodesCfg = JSONObject.parseObject(
                        ftspUploadFile.getFtspAuthResult().getNextLinkJson(),
                        NodesCfg.class
                );
                // changeLinkInit updates the request in place, and the recursive call then
                // connects using its new host and port; this path leaves the retry counter alone.
                if (null != nodesCfg) {
                    // 切换链路
                    ftspUploadFile.changeLinkInit(nodesCfg);
                    // 使用新链路发起请求
                    return uploadFile(ftspUploadFile);
                }
            }
            // 判断是否需要失败重试
            if (!ftspFileResult.isTransResult()) {
                // 判断是否需要运行重试，校验失败的情况下，直接跳过其他重试，只重试校验失败
                if (StringUtils.isNotEmpty(ftspFileResult.getResponseCode())
                        && FtspResponseConstant.FILE_CHECK_FAIL.getCode().equals(ftspFileResult.getResponseCode())) {
                    // A check-fail result is retried at least three times, even with no retryCount
                    // configured; null counters count as zero.
                    Integer currentRetryCount =  ftspUploadFile.getFtspFileConfig().getCurrentRetryCount();
                    if (null == currentRetryCount) {
                        currentRetryCount = 0;
                    }
                    Integer configRetryCount = ftspUploadFile.getFtspFileConfig().getRetryCount();
                    if (null == configRetryCount) {
                        configRetryCount = 0;
                    }
                    // 校验失败至少重试3次，配置值更大时以配置为准
                    int maxRetryCount = Math.max(configRetryCount, 3);
                    // Retries continue while the counter is below maxRetryCount. For example,
                    // with retryCount 5 the limit is 5, so counters 0 to 4 retry; with retryCount
                    // null or 2 the limit is 3.
                    if (null != currentRetryCount && currentRetryCount >= maxRetryCount) {
                        // When the limit is reached, the failed result is returned to the caller
                        // rather than thrown.
                        LOGGER.info("超过最大失败重试次数，当前第{}次, 最大{}次", currentRetryCount, maxRetryCount);
                        return ftspFileResult;
                    }
                    LOGGER.info("失败重试，当前第{}次, 最大{}次", currentRetryCount, maxRetryCount);
                    // 重试延迟
                    Long retryInterval = ftspUploadFile.getFtspFileConfig().getRetryInterval();
                    if (null != retryInterval && retryInterval > 0) {
                        LOGGER.info("睡眠{}毫秒", retryInterval);
                        // If this sleep is interrupted, the exception falls into the catch block
                        // below and is treated like a connect error.
                        Thread.sleep(retryInterval);
                    }
                    // 尝试下一次
                    ftspUploadFile.getFtspFileConfig().setCurrentRetryCount(currentRetryCount + 1);
                    // The raised counter is stored on the shared config before the recursive call,
                    // so the next attempt starts from it.
                    return uploadFile(ftspUploadFile);
                } else {
                    // Failures other than a file check are retried only when retryCount is above
                    // zero; otherwise the failed result is returned.
                    Integer configRetryCount = ftspUploadFile.getFtspFileConfig().getRetryCount();
                    if (null != configRetryCount && configRetryCount > 0) {
                        int currentRetryCount = ftspUploadFile.getFtspFileConfig().getCurrentRetryCount();
                        // Because the test is strictly greater, retryCount 1 lets counters 0 and 1
                        // retry and stops at 2, so a positive retryCount n allows n plus one
                        // retries from a counter of zero.
                        if (currentRetryCount > configRetryCount) {
                            LOGGER.info("超过最大失败重试次数，当前第{}次, 最大{}次", currentRetryCount, configRetryCount);
                            return ftspFileResult;
                        }
                        LOGGER.info("失败重试，当前第{}次, 最大{}次", currentRetryCount, configRetryCount);
                        // 重试延迟
                        Long retryInterval = ftspUploadFile.getFtspFileConfig().getRetryInterval();
                        if (null != retryInterval && retryInterval > 0) {
                            LOGGER.info("睡眠{}毫秒", retryInterval);
                            Thread.sleep(retryInterval);
                        }
                        // 尝试下一次
                        ftspUploadFile.getFtspFileConfig().setCurrentRetryCount(currentRetryCount + 1);
                        return uploadFile(ftspUploadFile);
                    }
                }
            }
            // Reached on success, or on a non-check failure when retryCount is null or not
            // positive.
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
            Integer configRetryCount = ftspUploadFile.getFtspFileConfig().getRetryCount();
            // Every exception raised in the try lands here, including an FtpException thrown back
            // by a nested attempt, which is then checked against the same shared counter.
            if (null != configRetryCount && configRetryCount > 0) {
                int currentRetryCount = ftspUploadFile.getFtspFileConfig().getCurrentRetryCount();
                // Exhausted retries on this path end with a thrown connect exception built from
                // the caught exception's message.
                if (currentRetryCount > configRetryCount) {
                    LOGGER.info("超过最大失败重试次数，当前第{}次, 最大{}次", currentRetryCount, configRetryCount);
                    // 抛出异常，表示请求失败
                    throw FtpException.connectException(e.getMessage());
                }
                LOGGER.info("失败重试，当前第{}次, 最大{}次", currentRetryCount, configRetryCount);
                // 重试延迟
                Long retryInterval = ftspUploadFile.getFtspFileConfig().getRetryInterval();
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
                ftspUploadFile.getFtspFileConfig().setCurrentRetryCount(currentRetryCount + 1);
                // The counter is raised first, then a fresh attempt opens a new connection with
                // its own event loop group.
                return uploadFile(ftspUploadFile);
            } else {
                // 抛出异常，表示请求失败
                throw FtpException.connectException(e.getMessage());
            }
        } finally {
            if (null != group) {
                // shutdownGracefully is not awaited, so the group may still be stopping after this
                // call returns.
                group.shutdownGracefully();
            }
        }
    }

}
