/*
 * Describes an upload of an in-memory byte array to a remote path. The constructor requires a
 * non-empty remote name and a non-null array, normalises the name, defaults or validates the mode,
 * and stores name, mode and the UPLOAD_STREAM type in a new FtspFileConfig while keeping the bytes
 * on this object; no local file name is set. doUploadStream hands the object to
 * FileUploadStreamClient.
 */
package com.renribex.ftsp.entity;

import com.renribex.fts.common.FtpException;
import com.renribex.fts.utils.FileNameUtils;
import com.renribex.ftsp.client.FileUploadStreamClient;
import com.renribex.ftsp.constant.TransMode;
import com.renribex.ftsp.constant.TransType;
import com.renribex.ftsp.util.PrintUtil;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * 文件传输对象_byte
 */
public class FtspUploadStream extends FtspCommonFile implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 上传的字节数据
	 */
	private byte[] fileData;

	/**
	 * 文件流
	 *
	 * @param remoteFileName 远程文件名称
	 * @param fileData       字节流
	 * @param transMode      上传模式
	 */
	public FtspUploadStream(String remoteFileName, byte[] fileData, Integer transMode) throws FtpException {
		if (StringUtils.isEmpty(remoteFileName)) {
			throw FtpException.paramException(PrintUtil.notNull("remoteFileName"));
		}
		remoteFileName = FileNameUtils.removeRepeatFileSeparator(remoteFileName);

		// Only null is rejected, so a zero-length array passes and is kept as the upload data.
		if (null == fileData) {
			throw FtpException.paramException(PrintUtil.notNull("fileData"));
		}

		if (null == transMode) {
			transMode = TransMode.NORMAL.getMode();
		} else if (!TransMode.isValid(transMode)) {
			throw FtpException.paramException("transMode[" + transMode +
					"]无效, 只能为TransMode的mode值");
		}

		this.ftspFileConfig = new FtspFileConfig();
		this.ftspFileConfig.setRemoteFileName(remoteFileName);
		// The caller's array is kept by reference, so changes made to it after construction are
		// visible to the upload.
		this.fileData = fileData;
		this.ftspFileConfig.setTransMode(transMode);
		this.ftspFileConfig.setTransType(TransType.UPLOAD_STREAM.getName());
	}

	/**
	 * 文件流上传
	 *
	 * @return 返回封装好的Ftsp返回的结果
	 * @throws FtpException ftp异常
	 */
	public FtspFileResult doUploadStream() throws FtpException {
		return FileUploadStreamClient.uploadFileStream(this);
	}

	@Override
	public void parameterInit() {
		super.parameterInit();
	}

	/**
	 * Returns the internal array itself rather than a copy.
	 */
	public byte[] getFileData() {
		return fileData;
	}

	public void setFileData(byte[] fileData) {
		this.fileData = fileData;
	}
}
