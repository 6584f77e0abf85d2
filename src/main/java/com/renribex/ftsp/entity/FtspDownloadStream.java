/*
 * Describes a download into memory: only a remote path is required, repeated separators in it are
 * collapsed, the mode defaults to NORMAL, and the FtspFileConfig gets the DOWNLOAD_STREAM type
 * with no local file name. doDownloadStream passes the object to
 * FileDownloadStreamClient.downloadFileStream and returns its result. fileData holds the file
 * bytes, and parameterInit clears it along with the base fields.
 */
package com.renribex.ftsp.entity;

import com.renribex.fts.common.FtpException;
import com.renribex.fts.utils.FileNameUtils;
import com.renribex.ftsp.client.FileDownloadStreamClient;
import com.renribex.ftsp.constant.TransMode;
import com.renribex.ftsp.constant.TransType;
import com.renribex.ftsp.util.PrintUtil;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * FTSP文件流下载.
 */
public class FtspDownloadStream extends FtspCommonFile implements Serializable {

    private static final long serialVersionUID = 1L;

    // 文件流下载：文件数据
    private byte[] fileData;

    /**
     * 文件流下载
     * @param remoteFileName 远程文件路径
     * @param transMode 传输模式
     */
    public FtspDownloadStream(String remoteFileName, Integer transMode) throws FtpException {
        // 入参校验
        if (StringUtils.isEmpty(remoteFileName)) {
            throw FtpException.paramException(PrintUtil.notNull("remoteFileName"));
        }

        // 去掉文件路径中的重复路径分隔符
        remoteFileName = FileNameUtils.removeRepeatFileSeparator(remoteFileName);
        // A null mode becomes NORMAL; any value TransMode.isValid rejects ends construction with
        // an exception.
        if(null == transMode) {
            transMode = TransMode.NORMAL.getMode();
        } else if(!TransMode.isValid(transMode)) {
            throw FtpException.paramException("transMode[" + transMode + "]无效, 只能为" + TransMode.class.getSimpleName() + "的mode值");
        }

        this.ftspFileConfig = new FtspFileConfig();
        this.ftspFileConfig.setRemoteFileName(remoteFileName); // 远程文件路径
        // No local file name is set for this transfer type, only the remote path.
        this.ftspFileConfig.setTransMode(transMode); // 传输模式
        this.ftspFileConfig.setTransType(TransType.DOWNLOAD_STREAM.getName());
    }

    /**
     * Returns the array reference itself, not a copy.
     */
    public byte[] getFileData() {
        return fileData;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    /**
     * 执行文件流下载
     */
    public FtspFileResult doDownloadStream() throws FtpException {
        return FileDownloadStreamClient.downloadFileStream(this);
    }

    @Override
    public void parameterInit() {
        super.parameterInit();
        // Drops the byte array so a reused object does not keep the previous run's data.
        this.fileData = null;
    }
}
