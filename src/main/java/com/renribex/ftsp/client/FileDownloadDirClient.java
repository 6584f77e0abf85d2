/*
 * Downloads a directory from a file-transfer server over a Netty TCP connection, retrying or
 * switching links until it has a final result. downloadDir builds a fresh event loop and bootstrap
 * for each attempt and hands the FtspDownloadDir to FileDownloadDirClientHandler. It blocks until
 * the channel closes, then builds the result from that same object. All state between attempts
 * lives in the FtspDownloadDir and its FtspFileConfig, chiefly the current retry counter. Each
 * retry or link change is a recursive call on that object.
 */
package com.renribex.ftsp.client;

import com.alibaba.fastjson.JSONObject;
import com.renribex.fts.common.FtpException;
import com.renribex.ftsp.constant.FtspResponseConstant;
import com.renribex.ftsp.entity.FtspDownloadDir;
import com.renribex.ftsp.entity.FtspDownloadFile;
import com.renribex.ftsp.entity.FtspFileResult;
import com.renribex.ftsp.entity.cfg.NodesCfg;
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

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileDownloadDirClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileDownloadDirClient.class);

    /**
     * Returns the result of the last attempt or throws FtpException; a null argument fails with a
     * parameter error before any network work.
     */
    public static FtspFileResult downloadDir(final FtspDownloadDir ftspDownloadDir) throws FtpException{

        if (null == ftspDownloadDir) {
            LOGGER.error("ftspDownloadDir不能为空");
            throw new FtpException(FtspResponseConstant.PARAM_ERROR.getCode(), "ftspDownloadDir不能为空");
        }

        // Runs on every call, including each recursive retry, so whatever it sets is applied again
        // before each connection.
        ftspDownloadDir.parameterInit();

        // Each call creates its own group, and the recursive calls below run inside this try, so
        // an outer group is only shut down after all deeper attempts have returned.
        EventLoopGroup group = new NioEventLoopGroup();
        try {
            Bootstrap b = new Bootstrap();
            b.group(group)
             .channel(NioSocketChannel.class)
             .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, ftspDownloadDir.getFtspFileConfig().getConnectTimeOutMill().intValue())
             .handler(new ChannelInitializer<Channel>() {

                 @Override
                 protected void initChannel(Channel ch) {
                      //设置公共参数
                     ChannelUtil.channelCommonSetting(ch).addLast(new FileDownloadDirClientHandler(ftspDownloadDir));
                 }
             });

            // sync waits for the connection; a refused or timed-out connect throws and goes to the
            // catch block.
            ChannelFuture f = b.connect(ftspDownloadDir.getFtspFileConfig().getServerHost(), ftspDownloadDir.getFtspFileConfig().getServerPort()).sync();
            // Blocks until the channel closes, so the result built next from ftspDownloadDir
            // reflects the finished exchange.
            f.channel().closeFuture().sync();
            FtspFileResult ftspFileResult = FtspFileResult.getResult(ftspDownloadDir);
            //对请求和应答报文打印，方便核对调试
            LogUtil.logTransEnd(ftspDownloadDir);
            //应答报文携带了换链信息时，根据网点重建下载目录对象，重新下载
            if (null != ftspDownloadDir.getFtspAuthResult() && ftspDownloadDir.getFtspAuthResult().isChangeLink()) {

                //根据nextLinkJson重建网点配置
                NodesCfg nodesCfg = JSONObject.parseObject(ftspDownloadDir.getFtspAuthResult().getNextLinkJson(), NodesCfg.class);
                //重新开始
                if (null != nodesCfg) {
                    // If nextLinkJson parses to null, the link change is skipped and the failure
                    // and retry checks below apply instead.
                    ftspDownloadDir.changeLinkInit(nodesCfg);

                    //重新设置下载文件的链路信息
                    if (CollectionUtils.isNotEmpty(ftspDownloadDir.getFtspDownloadFileList())) {
                        for (FtspDownloadFile ftspDownloadFile : ftspDownloadDir.getFtspDownloadFileList()) {
                            ftspDownloadFile.changeLinkInit(nodesCfg);
                        }
                    }
                    // The link change is followed before any retry check and does not advance the
                    // retry counter in this method.
                    return downloadDir(ftspDownloadDir);
                }
            }

            //文件下载异常重试
            if(!ftspFileResult.isTransResult()){

                //文件校验失败重试
                if(StringUtils.isNotEmpty(ftspFileResult.getResponseCode())
                        && FtspResponseConstant.FILE_CHECK_FAIL.getCode().equals(ftspFileResult.getResponseCode())){
                    // File-check failures have their own rule: a null counter and a null limit
                    // count as 0, and the limit is raised to at least 3.
                    Integer currentRetryCount = ftspDownloadDir.getFtspFileConfig().getCurrentRetryCount();
                    if (null == currentRetryCount) {
                        currentRetryCount = 0;
                    }

                    Integer retryCount = ftspDownloadDir.getFtspFileConfig().getRetryCount();
                    if (null == retryCount) {
                        retryCount = 0;
                    }

                    //文件校验失败，至少重试3次
                    retryCount = Math.max(retryCount, 3);

                    // A limit of 3 lets the counter run 0, 1, 2, so the directory is fetched four
                    // times in all before the failed result is returned.
                    if (null != currentRetryCount && currentRetryCount >= retryCount) {
                        LOGGER.info("超过最大失败重试次数，当前第{}次, 最大{}次", currentRetryCount, retryCount);
                        return ftspFileResult;
                    }

                    LOGGER.info("失败重试，当前第{}次, 最大{}次", currentRetryCount, retryCount);

                    Long retryInterval = ftspDownloadDir.getFtspFileConfig().getRetryInterval();
                    if (null != retryInterval && retryInterval > 0) {
                        LOGGER.info("睡眠{}毫秒", retryInterval);
                        Thread.sleep(retryInterval);
                    }

                    // The counter is stored on the shared config before recursing, which is how
                    // the next call knows how many attempts have passed.
                    ftspDownloadDir.getFtspFileConfig().setCurrentRetryCount(currentRetryCount + 1);
                    return downloadDir(ftspDownloadDir);
                }else{
                    // Other failed results retry only when retryCount is positive; otherwise the
                    // failed result is returned unchanged below.
                    Integer retryCount = ftspDownloadDir.getFtspFileConfig().getRetryCount();
                    if (null != retryCount && retryCount > 0) {
                        int currentRetryCount = ftspDownloadDir.getFtspFileConfig().getCurrentRetryCount();

                        // Uses > rather than >=, so with retryCount 2 and a counter starting at 0,
                        // the counts 0, 1 and 2 each retry and the call with counter 3 returns,
                        // four fetches in all.
                        if (currentRetryCount > retryCount) {
                            LOGGER.info("超过最大失败重试次数，当前第{}次, 最大{}次", currentRetryCount, retryCount);
                            return ftspFileResult;
                        }

                        LOGGER.info("失败重试，当前第{}次, 最大{}次", currentRetryCount, retryCount);

                        Long retryInterval = ftspDownloadDir.getFtspFileConfig().getRetryInterval();
                        if (null != retryInterval && retryInterval > 0) {
                            LOGGER.info("睡眠{}毫秒", retryInterval);
                            Thread.sleep(retryInterval);
                        }

                        ftspDownloadDir.getFtspFileConfig().setCurrentRetryCount(currentRetryCount+1);
                        return downloadDir(ftspDownloadDir);
                    }
                }
            }

            return ftspFileResult;
        } catch (Exception e){
            // FtpExceptions thrown by a deeper recursive call also land here; once the counter
            // exceeds the limit, they are turned into a connection FtpException again at each
            // level on the way out.
            LOGGER.error(PrintUtil.printError(PrintUtil.getMessage(FtspResponseConstant.CONNECT_ERROR.getMessage(), e.getMessage())), e);

            Integer retryCount = ftspDownloadDir.getFtspFileConfig().getRetryCount();
            if (null != retryCount && retryCount > 0) {
                int currentRetryCount = ftspDownloadDir.getFtspFileConfig().getCurrentRetryCount();

                // Same > rule as for failed results: the exception becomes a connection
                // FtpException once the counter exceeds retryCount.
                if (currentRetryCount > retryCount) {
                    LOGGER.info("超过最大失败重试次数，当前第{}次, 最大{}次", currentRetryCount, retryCount);
                    throw FtpException.connectException(e.getMessage());
                }

                LOGGER.info("失败重试，当前第{}次, 最大{}次", currentRetryCount, retryCount);

                Long retryInterval = ftspDownloadDir.getFtspFileConfig().getRetryInterval();
                if (null != retryInterval && retryInterval > 0) {
                    LOGGER.info("睡眠{}毫秒", retryInterval);
                    try {
                        Thread.sleep(retryInterval);
                    } catch (InterruptedException ie){
                        LOGGER.error(PrintUtil.printError(PrintUtil.getMessage(FtspResponseConstant.SYSTEM_ERROR.getMessage(), ie.getMessage())), ie);
                        // 等待重试时被中断：保留中断标志，不再重试
                        Thread.currentThread().interrupt();
                        throw FtpException.connectException(e.getMessage());
                    }
                }

                // Advancing the shared counter here is what eventually ends a run of connection
                // failures.
                ftspDownloadDir.getFtspFileConfig().setCurrentRetryCount(currentRetryCount+1);
                return downloadDir(ftspDownloadDir);
            }
            // With no positive retryCount, any exception becomes a connection FtpException
            // straight away.
            throw FtpException.connectException(e.getMessage());
        } finally {
            //退出
            if (null != group) {
                // Runs after this level returns or throws, including after a recursive call
                // finishes, releasing this attempt's event loop threads.
                group.shutdownGracefully();
            }
        }
    }
}
