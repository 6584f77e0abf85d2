package com.renribex.fts.client;

import com.renribex.fts.common.FtpException;
import com.renribex.ftsp.entity.FtspDownloadFile;

/**
 * 文件下载（经FTSP）
 */
public class FtpGet {

    private final FtspDownloadFile file;

    /**
     * @param remoteFileName 远程文件名
     * @param localFileName  本地文件名
     * @param tranCode       交易代码
     * @param mode           0-普通传输，1-加密传输，2-压缩传输，3-加密+压缩传输
     * @param config         ftp客户端配置
     */
    public FtpGet(String remoteFileName, String localFileName, String tranCode, int mode, FtpClientConfig config)
            throws FtpException {
        file = new FtspDownloadFile(remoteFileName, localFileName, mode);
        file.config(config, tranCode);
    }

    /**
     * 发起下载请求，可重复执行
     *
     * @return 成功时为true，失败时抛出FtpException
     */
    public boolean doGetFile() throws FtpException {
        return FtspJobs.check(file.doDownloadFile()).isTransResult();
    }
}
