package com.renribex.fts.client;

import com.renribex.fts.common.FtpException;
import com.renribex.ftsp.entity.FtspDownloadDir;

/**
 * 目录下载（经FTSP）
 */
public class FtpGetDir {

    private final FtspDownloadDir dir;

    /**
     * @param remoteFilePath 远程目录
     * @param localFilePath  本地目录
     * @param tranCode       交易代码
     * @param subDir         是否包含子目录
     * @param mode           0-普通传输，1-加密传输，2-压缩传输，3-加密+压缩传输
     * @param config         ftp客户端配置
     */
    public FtpGetDir(String remoteFilePath, String localFilePath, String tranCode, boolean subDir, int mode,
                     FtpClientConfig config) throws FtpException {
        dir = new FtspDownloadDir(remoteFilePath, localFilePath, mode);
        dir.config(config, tranCode);
        dir.configExtForDir(subDir, null, null, null);
    }

    /**
     * 发起下载请求，可重复执行
     *
     * @return 成功时为true，失败时抛出FtpException
     */
    public boolean doGetFileDir() throws FtpException {
        return FtspJobs.check(dir.doDownloadDir()).isTransResult();
    }
}
