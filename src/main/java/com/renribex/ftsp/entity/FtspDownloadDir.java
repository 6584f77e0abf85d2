/*
 * Describes a directory download: the constructor validates the remote and local paths, strips
 * their trailing separator, picks a transfer mode and creates the FtspFileConfig with the
 * DOWNLOAD_DIR type, after which the base-class config(...) can be called. doDownloadDir hands the
 * whole object to FileDownloadDirClient.downloadDir and returns its result. Besides the inherited
 * state, the object carries the list of per-file downloads, the current file index and the list of
 * subdirectories. parameterInit clears all three along with the base fields but leaves the
 * only-get-names flag alone.
 */
package com.renribex.ftsp.entity;

import com.renribex.fts.common.FtpException;
import com.renribex.fts.utils.FileNameUtils;
import com.renribex.ftsp.client.FileDownloadDirClient;
import com.renribex.ftsp.constant.TransMode;
import com.renribex.ftsp.constant.TransType;
import com.renribex.ftsp.util.PrintUtil;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * FTSP文件夹下载.
 */
public class FtspDownloadDir extends FtspCommonFile implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A plain boolean, so it is false unless set; it is not touched by parameterInit.
     */
    private boolean isOnlyGetRemoteFileName ; //仅获取远程文件名称，不下载（签退时使用）

    private List<FtspDownloadFile> ftspDownloadFileList ; // 远程文件夹下的所有文件

    private Integer currentFileIndex ;  //当前下载文件的索引

    private List<String> subDirList ;  //远程文件夹下所有的子文件夹

    /**
     * 文件夹下载
     * @param remoteFileName 远程文件路径
     * @param localFileName 本地文件路径
     * @param transMode 传输模式
     */
    public FtspDownloadDir(String remoteFileName, String localFileName, Integer transMode) throws FtpException {
        // 入参校验
        if (StringUtils.isEmpty(remoteFileName)) {
            throw FtpException.paramException(PrintUtil.notNull("remoteFileName"));
        }
        if (StringUtils.isEmpty(localFileName)) {
            throw FtpException.paramException(PrintUtil.notNull("localFileName"));
        }

        // 文件路径结尾不可是路径分隔符
        remoteFileName = FileNameUtils.removeLastFileSeparator(remoteFileName);
        // Only the trailing separator is handled for both paths; FtspDownloadFile calls
        // removeRepeatFileSeparator instead.
        localFileName = FileNameUtils.removeLastFileSeparator(localFileName);
        // Null selects NORMAL mode; any other value must pass TransMode.isValid, or the
        // constructor throws before a config object exists.
        if(null == transMode) {
            transMode = TransMode.NORMAL.getMode();
        } else if(!TransMode.isValid(transMode)) {
            throw FtpException.paramException("transMode[" + transMode + "]无效, 只能为" + TransMode.class.getSimpleName() + "的mode值");
        }

        // Each object gets its own config, which the base-class config methods write into, so they
        // can only be called after construction.
        this.ftspFileConfig = new FtspFileConfig();
        this.ftspFileConfig.setRemoteFileName(remoteFileName); // 远程文件路径
        this.ftspFileConfig.setLocalFileName(localFileName); // 本地文件路径
        this.ftspFileConfig.setTransMode(transMode); // 传输模式
        this.ftspFileConfig.setTransType(TransType.DOWNLOAD_DIR.getName());  // 传输类型

    }

    /**
     * 执行ftsp文件夹下载
     */
    public FtspFileResult doDownloadDir() throws FtpException {
        // The client receives this object itself, so every config call must be made before this
        // one.
        return FileDownloadDirClient.downloadDir(this);
    }

    @Override
    public void parameterInit() {
        // Base fields are cleared first, then the file list, index and subdirectory list.
        super.parameterInit();
        this.ftspDownloadFileList = null;
        this.currentFileIndex = null;
        this.subDirList = null;
    }

    public boolean isOnlyGetRemoteFileName() {
        return isOnlyGetRemoteFileName;
    }

    public void setOnlyGetRemoteFileName(boolean onlyGetRemoteFileName) {
        isOnlyGetRemoteFileName = onlyGetRemoteFileName;
    }

    public List<FtspDownloadFile> getFtspDownloadFileList() {
        return ftspDownloadFileList;
    }

    public void setFtspDownloadFileList(List<FtspDownloadFile> ftspDownloadFileList) {
        this.ftspDownloadFileList = ftspDownloadFileList;
    }

    public Integer getCurrentFileIndex() {
        return currentFileIndex;
    }

    public void setCurrentFileIndex(Integer currentFileIndex) {
        this.currentFileIndex = currentFileIndex;
    }

    public List<String> getSubDirList() {
        return subDirList;
    }

    public void setSubDirList(List<String> subDirList) {
        this.subDirList = subDirList;
    }
}
