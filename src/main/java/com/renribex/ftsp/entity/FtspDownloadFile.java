/*
 * Describes a single-file download: the constructor validates both paths, collapses repeated
 * separators in them, picks a transfer mode and creates the FtspFileConfig with the DOWNLOAD_FILE
 * type. After the base-class config(...) call, doDownloadFile passes the object to
 * FileDownloadClient.downloadFile and returns its result.
 */
package com.renribex.ftsp.entity;

import com.renribex.fts.common.FtpException;
import com.renribex.fts.utils.FileNameUtils;
import com.renribex.ftsp.client.FileDownloadClient;
import com.renribex.ftsp.constant.TransMode;
import com.renribex.ftsp.constant.TransType;
import com.renribex.ftsp.util.PrintUtil;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * FTSP文件下载.
 */
public class FtspDownloadFile extends FtspCommonFile implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 文件下载
     * @param remoteFileName 远程文件路径
     * @param localFileName 本地文件路径
     * @param transMode 传输模式
     */
    public FtspDownloadFile(String remoteFileName, String localFileName, Integer transMode) throws FtpException {
        // 入参校验
        if (StringUtils.isEmpty(remoteFileName)) {
            throw FtpException.paramException(PrintUtil.notNull("remoteFileName"));
        }
        if (StringUtils.isEmpty(localFileName)) {
            throw FtpException.paramException(PrintUtil.notNull("localFileName"));
        }

        // 去掉文件路径中的重复路径分隔符
        localFileName = FileNameUtils.removeRepeatFileSeparator(localFileName);
        // Repeated separators are collapsed here, whereas the directory download only removes a
        // trailing one.
        remoteFileName = FileNameUtils.removeRepeatFileSeparator(remoteFileName);
        // A null mode means NORMAL; an invalid one throws before the config is created.
        if(null == transMode) {
            transMode = TransMode.NORMAL.getMode();
        } else if(!TransMode.isValid(transMode)) {
            throw FtpException.paramException("transMode[" + transMode + "]无效, 只能为" + TransMode.class.getSimpleName() + "的mode值");
        }

        // The config exists only from this point, so the base-class config methods must come after
        // the constructor.
        this.ftspFileConfig = new FtspFileConfig();
        this.ftspFileConfig.setRemoteFileName(remoteFileName); // 远程文件路径
        this.ftspFileConfig.setLocalFileName(localFileName); // 本地文件路径
        this.ftspFileConfig.setTransMode(transMode); // 传输模式
        this.ftspFileConfig.setTransType(TransType.DOWNLOAD_FILE.getName());
    }

    /**
     * 执行ftsp文件下载
     */
    public FtspFileResult doDownloadFile() throws FtpException {
        // All settings must be in place before this call, since the client gets this object as is.
        return FileDownloadClient.downloadFile(this);
    }
}
