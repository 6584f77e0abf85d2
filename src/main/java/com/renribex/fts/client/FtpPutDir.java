package com.renribex.fts.client;

import com.renribex.fts.common.FtpException;
import com.renribex.ftsp.entity.FtspUploadDir;

/**
 * 目录上传（经FTSP）
 */
public class FtpPutDir {

    private final FtspUploadDir dir;

    /**
     * @param localFilePath  本地目录
     * @param remoteFilePath 远程目录
     * @param tranCode       交易代码
     * @param subDir         是否包含子目录
     * @param mode           0-普通传输，1-加密传输，2-压缩传输，3-加密+压缩传输
     * @param config         ftp客户端配置
     */
    public FtpPutDir(String localFilePath, String remoteFilePath, String tranCode, boolean subDir, int mode,
                     FtpClientConfig config) throws FtpException {
        dir = new FtspUploadDir(remoteFilePath, localFilePath, mode);
        dir.config(config, tranCode);
        dir.configExtForDir(subDir, null, null, null);
    }

    /**
     * 发起上传请求，可重复执行
     *
     * @return 服务端返回的远程目录路径
     */
    public String doPutFileDir() throws FtpException {
        return FtspJobs.check(dir.doUploadDir()).getRemoteFileNameReturn();
    }
}
