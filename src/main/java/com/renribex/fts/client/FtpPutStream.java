package com.renribex.fts.client;

import com.renribex.fts.common.FtpException;
import com.renribex.ftsp.entity.FtspUploadStream;

/**
 * 字节流上传（经FTSP）
 */
public class FtpPutStream {

    private final FtspUploadStream file;

    /**
     * @param fileData       上传的字节数据
     * @param remoteFileName 远程文件名
     * @param tranCode       交易代码
     * @param mode           0-普通传输，1-加密传输，2-压缩传输，3-加密+压缩传输
     * @param config         ftp客户端配置
     */
    public FtpPutStream(byte[] fileData, String remoteFileName, String tranCode, int mode, FtpClientConfig config)
            throws FtpException {
        file = new FtspUploadStream(remoteFileName, fileData, mode);
        file.config(config, tranCode);
    }

    /**
     * 发起上传请求，可重复执行
     *
     * @return 服务端返回的远程文件路径
     */
    public String doPutFile() throws FtpException {
        return FtspJobs.check(file.doUploadStream()).getRemoteFileNameReturn();
    }
}
