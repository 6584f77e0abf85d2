/*
 * Describes an upload of a local folder to a remote folder. The constructor checks and normalises
 * the two paths and the transfer mode, then stores them in a new FtspFileConfig marked UPLOAD_DIR;
 * doUploadDir hands the whole object to FileUploadDirClient. The list of per-file upload objects,
 * the current file index and the remote sub-folder list hold per-run state, and parameterInit
 * resets them to null after the base-class reset.
 */
package com.renribex.ftsp.entity;

import com.renribex.fts.common.FtpException;
import com.renribex.fts.utils.FileNameUtils;
import com.renribex.ftsp.client.FileUploadDirClient;
import com.renribex.ftsp.constant.TransMode;
import com.renribex.ftsp.constant.TransType;
import com.renribex.ftsp.util.PrintUtil;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 上传文件夹对象
 */
public class FtspUploadDir extends FtspCommonFile implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 多个上传文件的对象 FtspUploadFile
	 */
	private List<FtspUploadFile> ftspUploadFileList;

	/**
	 * 计数器 记录当前上传的文件
	 */
	private Integer currentFileIndex;

	/**
	 * 远程子目录名称集合
	 */
	private List<String> subDirList;


	public FtspUploadDir(String remoteFileName, String localFileName, Integer transMode) throws FtpException {
		// StringUtils.isEmpty rejects only null and "", so a blank path such as " " passes this
		// check.
		if (StringUtils.isEmpty(remoteFileName)) {
			throw FtpException.paramException(PrintUtil.notNull("remoteFileName"));
		}

		if (StringUtils.isEmpty(localFileName)) {
			throw FtpException.paramException(PrintUtil.notNull("localFileName"));
		}

		// Both paths pass through removeLastFileSeparator only after the emptiness checks, whereas
		// FtspUploadFile and FtspUploadStream use removeRepeatFileSeparator instead.
		remoteFileName = FileNameUtils.removeLastFileSeparator(remoteFileName);
		localFileName = FileNameUtils.removeLastFileSeparator(localFileName);

		// A null mode falls back to TransMode.NORMAL; any other value must pass TransMode.isValid,
		// or the constructor throws before ftspFileConfig is assigned.
		if (null == transMode) {
			transMode = TransMode.NORMAL.getMode();
		} else if (!TransMode.isValid(transMode)) {
			throw FtpException.paramException("transMode[" + transMode +
					"]无效, 只能为TransMode的mode值");
		}

		// ftspFileConfig is the inherited field, so this constructor is what gives the base class
		// its config.
		this.ftspFileConfig = new FtspFileConfig();
		this.ftspFileConfig.setRemoteFileName(remoteFileName);
		this.ftspFileConfig.setLocalFileName(localFileName);
		this.ftspFileConfig.setTransMode(transMode);
		this.ftspFileConfig.setTransType(TransType.UPLOAD_DIR.getName());
	}

	/**
	 * 执行上传文件夹
	 */
	public FtspFileResult doUploadDir() throws FtpException {
		return FileUploadDirClient.uploadDir(this);
	}

	@Override
	public void parameterInit() {
		super.parameterInit();
		// Clearing these after the base reset lets the same object run another folder upload
		// without carrying over the previous file list or position.
		this.ftspUploadFileList = null;
		this.currentFileIndex = null;
		this.subDirList = null;
	}

	/********** get set 方法 **************/


	public List<FtspUploadFile> getFtspUploadFileList() {
		return ftspUploadFileList;
	}

	public void setFtspUploadFileList(List<FtspUploadFile> ftspUploadFileList) {
		this.ftspUploadFileList = ftspUploadFileList;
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
