package com.renribex.fts.client;

import com.renribex.fts.common.FtpException;
import com.renribex.ftsp.entity.FtspUploadFile;

/**
 * 文件上传（经FTSP）
 */
public class FtpPut {

    private final FtspUploadFile file;

    /**
     * @param localFileName  本地文件名
     * @param remoteFileName 远程文件名
     * @param tranCode       交易代码
     * @param mode           0-普通传输，1-加密传输，2-压缩传输，3-加密+压缩传输
     * @param config         ftp客户端配置
     */
    public FtpPut(String localFileName, String remoteFileName, String tranCode, int mode, FtpClientConfig config)
            throws FtpException {
        file = new FtspUploadFile(remoteFileName, localFileName, mode);
        file.config(config, tranCode);
    }

    /**
     * 发起上传请求，可重复执行
     *
     * @return 服务端返回的远程文件路径
     */
    public String doPutFile() throws FtpException {
        return FtspJobs.check(file.doUploadFile()).getRemoteFileNameReturn();
    }
}
