/*
 * Describes an upload of one local file to a remote path. The constructor rejects an empty remote
 * or local name, normalises both and defaults or validates the mode, then records them with the
 * UPLOAD_FILE type in a new FtspFileConfig; doUploadFile passes this object to FileUploadClient.
 */
package com.renribex.ftsp.entity;

import com.renribex.fts.common.FtpException;
import com.renribex.fts.utils.FileNameUtils;
import com.renribex.ftsp.client.FileUploadClient;
import com.renribex.ftsp.constant.TransMode;
import com.renribex.ftsp.constant.TransType;
import com.renribex.ftsp.util.PrintUtil;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * 上传文件对象
 */
public class FtspUploadFile extends FtspCommonFile implements Serializable {

	private static final long serialVersionUID = 1L;

	public FtspUploadFile(String remoteFileName, String localFileName, Integer transMode) throws FtpException {
		if (StringUtils.isEmpty(remoteFileName)) {
			throw FtpException.paramException(PrintUtil.notNull("remoteFileName"));
		}

		if (StringUtils.isEmpty(localFileName)) {
			throw FtpException.paramException(PrintUtil.notNull("localFileName"));
		}

		// The emptiness checks run on the raw input, and removeRepeatFileSeparator is applied only
		// afterwards, before the names are stored.
		localFileName = FileNameUtils.removeRepeatFileSeparator(localFileName);
		remoteFileName = FileNameUtils.removeRepeatFileSeparator(remoteFileName);


		// A null mode becomes TransMode.NORMAL; a non-null mode that fails TransMode.isValid
		// throws a parameter exception naming the bad value.
		if (null == transMode) {
			transMode = TransMode.NORMAL.getMode();
		} else if (!TransMode.isValid(transMode)) {
			throw FtpException.paramException("transMode[" + transMode +
					"]无效, 只能为TransMode的mode值");
		}

		this.ftspFileConfig = new FtspFileConfig();
		this.ftspFileConfig.setRemoteFileName(remoteFileName);
		this.ftspFileConfig.setLocalFileName(localFileName);
		this.ftspFileConfig.setTransMode(transMode);
		this.ftspFileConfig.setTransType(TransType.UPLOAD_FILE.getName());
	}

	/**
	 * 执行上传文件
	 *
	 * @return 传输结果
	 * @throws FtpException ftp异常
	 */
	public FtspFileResult doUploadFile() throws FtpException {
		// Returns the result built by FileUploadClient; this class keeps no transfer state of its
		// own beyond what it inherits.
		return FileUploadClient.uploadFile(this);
	}


}
