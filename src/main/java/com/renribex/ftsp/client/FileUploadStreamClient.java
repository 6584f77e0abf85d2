/*
 * Uploads an in-memory file over a Netty connection and turns the outcome into an FtspFileResult,
 * retrying by calling itself again. Each call builds a fresh client, installs
 * FileUploadStreamClientHandler with the same FtspUploadStream, and blocks until the handler
 * closes the channel. That handler records its progress and outcome in the FtspUploadStream, and
 * the result is read from there. After close, a link-switch request, a file-check failure, another
 * failed transfer or an exception can each lead to a fresh recursive call. All retry paths share
 * one counter kept in the stream's config.
 */
package com.renribex.ftsp.client;

import com.alibaba.fastjson.JSONObject;
import com.renribex.fts.common.FtpException;
import com.renribex.ftsp.constant.FtspResponseConstant;
import com.renribex.ftsp.entity.FtspFileResult;
import com.renribex.ftsp.entity.FtspUploadStream;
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
 * 文件上传（数据流模式）客户端
 */
public class FileUploadStreamClient {

    private final static Logger LOGGER = LoggerFactory.getLogger(FileUploadStreamClient.class);


    /**
     * Returns the result of the first attempt that is not retried, or throws FtpException when a
     * connect-type failure has no retry left. Each retry is a nested call on the same
     * FtspUploadStream, so the call stack grows by one frame per retry.
     */
    public static FtspFileResult uploadFileStream(final FtspUploadStream ftspUploadStream) throws FtpException {

        if(null == ftspUploadStream){
            LOGGER.error("ftspUploadStream不能为空");
            throw new FtpException(FtspResponseConstant.PARAM_ERROR.getCode(), "ftspUploadStream不能为空");
        }

        // Runs on every call, including each retry and link switch, before any config value below
        // is read.
        ftspUploadStream.parameterInit();

        // 配置客户端的NIO线程组
        EventLoopGroup group = new NioEventLoopGroup();
        // A new event loop group is made per call, and retries return from inside this try.
        // Because of that, this call's group is shut down in finally only after every nested
        // attempt has finished.
        try {
            Bootstrap b = new Bootstrap();
            // The connect timeout is unboxed with intValue. A null timeout throws here, before any
            // connection is made, and the catch block below handles it.
            b.group(group)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS,ftspUploadStream.getFtspFileConfig().getConnectTimeOutMill().intValue())
                .handler(new ChannelInitializer<Channel>() {
                    @Override
                    protected void initChannel(Channel ch) {
                        // The handler gets the caller's FtspUploadStream, so everything it records
                        // stays visible here once the channel closes.
                        ChannelUtil.channelCommonSetting(ch)
                                .addLast(new FileUploadStreamClientHandler(ftspUploadStream));
                    }
                });

            // 发起异步连接操作
            ChannelFuture f = b.connect(ftspUploadStream.getFtspFileConfig().getServerHost(), ftspUploadStream.getFtspFileConfig().getServerPort()).sync();

            // 等待客户端链路关闭
            f.channel().closeFuture().sync();

            // This result is built only after the channel has closed, from the state the handler
            // left in ftspUploadStream.
            FtspFileResult ftspFileResult = FtspFileResult.getResult(ftspUploadStream);
            LogUtil.logTransEnd(ftspUploadStream);

            // 链路切换的结果
            if(null != ftspUploadStream.getFtspAuthResult() && ftspUploadStream.getFtspAuthResult().isChangeLink()){
                // The server can name the next link as JSON. If parsing gives null, no switch
                // happens and the result is handled as usual.
                NodesCfg nodesCfg = JSONObject.parseObject(ftspUploadStream.getFtspAuthResult().getNextLinkJson(), NodesCfg.class);
                if(null != nodesCfg){
                    // Switching link does not touch the retry counter, and the upload restarts
                    // through a full new call.
                    ftspUploadStream.changeLinkInit(nodesCfg);
                    // 重新上传
                    return uploadFileStream(ftspUploadStream);
                }
            }


            // 文件校验失败的处理
            if(!ftspFileResult.isTransResult()) {
                // A FILE_CHECK_FAIL result takes its own retry path, which always allows at least
                // three retries. For example, a configured retryCount of 1 becomes 3.
                if (StringUtils.isNotEmpty(ftspFileResult.getResponseCode()) &&
                        FtspResponseConstant.FILE_CHECK_FAIL.getCode().equals(ftspFileResult.getResponseCode())) {
                    // A null counter counts as zero here. The config itself is updated only when a
                    // retry is scheduled.
                    Integer currentRetryCount = ftspUploadStream.getFtspFileConfig().getCurrentRetryCount();
                    if(null == currentRetryCount){
                        currentRetryCount = 0;
                    }

                    Integer retryCount = ftspUploadStream.getFtspFileConfig().getRetryCount();
                    if(null == retryCount){
                        retryCount = 0;
                    }

                    // 最少3次文件校验重试
                    retryCount = Math.max(retryCount, 3);

                    // Stops once the counter reaches the limit. With a limit of 3 and a counter
                    // starting at 0, retries happen at 0, 1 and 2, and the result is returned at
                    // 3, so there are four uploads in total.
                    if(null != currentRetryCount && currentRetryCount >= retryCount){
                        LOGGER.info("超过最大失败重试次数，当前第{}次, 最大{}次", currentRetryCount, retryCount);
                        return ftspFileResult;
                    }

                    LOGGER.info("失败重试，当前第{}次, 最大{}次", currentRetryCount, retryCount);

                    // An interrupt during this sleep is not handled here. It reaches the catch
                    // block below, which treats it like a connection failure.
                    Long retryInterval = ftspUploadStream.getFtspFileConfig().getRetryInterval();
                    if (null != retryInterval && retryInterval > 0) {
                        LOGGER.info("睡眠{}毫秒", retryInterval);
                        Thread.sleep(retryInterval);
                    }
                    // 从新上传
                    ftspUploadStream.getFtspFileConfig().setCurrentRetryCount(currentRetryCount + 1);
                    // The counter is raised before the nested call, so the next attempt sees the
                    // new value.
                    return uploadFileStream(ftspUploadStream);
                } else {

                    // Any other failure is retried only when retryCount is above zero, and the
                    // minimum of three does not apply here.
                    Integer retryCount = ftspUploadStream.getFtspFileConfig().getRetryCount();
                    if (null != retryCount && retryCount > 0) {
                        int currentRetryCount = ftspUploadStream.getFtspFileConfig().getCurrentRetryCount();

                        // The comparison uses >, so retries go on while the counter is at most
                        // retryCount. With retryCount 2 and a counter from 0, retries happen at 0,
                        // 1 and 2, and the result is returned at 3.
                        if (currentRetryCount > retryCount) {
                            LOGGER.info("超过最大失败重试次数，当前第{}次, 最大{}次", currentRetryCount, retryCount);
                            return ftspFileResult;
                        }

                        LOGGER.info("失败重试，当前第{}次, 最大{}次", currentRetryCount, retryCount);

                        Long retryInterval = ftspUploadStream.getFtspFileConfig().getRetryInterval();
                        if (null != retryInterval && retryInterval > 0) {
                            LOGGER.info("睡眠{}毫秒", retryInterval);
                            Thread.sleep(retryInterval);
                        }
                        // 从新上传
                        ftspUploadStream.getFtspFileConfig().setCurrentRetryCount(currentRetryCount + 1);
                        return uploadFileStream(ftspUploadStream);
                    }
                }
            }
            return ftspFileResult;
        }  catch (Exception e) {
            // Besides connect failures and timeouts, this block also receives exceptions thrown by
            // the nested retry calls made inside the try, so such an exception can itself lead to
            // another retry.
            LOGGER.error(PrintUtil.printError(PrintUtil.getMessage(FtspResponseConstant.CONNECT_ERROR.getMessage(),  e.getMessage())), e);

            Integer retryCount = ftspUploadStream.getFtspFileConfig().getRetryCount();
            if(null != retryCount && retryCount > 0){
                int currentRetryCount = ftspUploadStream.getFtspFileConfig().getCurrentRetryCount();

                // Same limit rule as the other-failure path. The call gives up with a connect
                // exception once the counter exceeds retryCount.
                if(currentRetryCount > retryCount){
                    LOGGER.info("超过最大失败重试次数，当前第{}次, 最大{}次", currentRetryCount, retryCount);
                    throw FtpException.connectException(e.getMessage());
                }

                LOGGER.info("失败重试，当前第{}次, 最大{}次", currentRetryCount, retryCount);

                Long retryInterval = ftspUploadStream.getFtspFileConfig().getRetryInterval();
                LOGGER.info("睡眠{}毫秒", retryInterval);

                if(null != retryInterval && retryInterval > 0){
                    LOGGER.info("睡眠{}毫秒", retryInterval);
                    try {
                        Thread.sleep(retryInterval);
                    } catch (InterruptedException interruptedException) {
                        LOGGER.error(PrintUtil.printError(PrintUtil.getMessage(FtspResponseConstant.SYSTEM_ERROR.getMessage(), interruptedException.getMessage())), interruptedException);
                        // 等待重试时被中断：保留中断标志，不再重试
                        Thread.currentThread().interrupt();
                        throw FtpException.connectException(e.getMessage());
                    }
                }
                // 从新上传
                ftspUploadStream.getFtspFileConfig().setCurrentRetryCount(currentRetryCount + 1);
                return uploadFileStream(ftspUploadStream);
            }

            // When no retry is configured, any exception ends up here as a connect exception.
            throw FtpException.connectException(e.getMessage());
        }finally {
            if(null!=group) {
                // 优雅退出，释放NIO线程组
                group.shutdownGracefully();
            }
        }
    }

}
