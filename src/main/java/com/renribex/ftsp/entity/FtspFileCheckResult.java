/*
 * Compares a local and a remote MD5 string and records the outcome as a pass/fail flag plus a
 * response code and message taken from FtspResponseConstant; check sets every field in each of its
 * branches, and the plain setters can overwrite any of them afterwards.
 */
package com.renribex.ftsp.entity;

import com.renribex.ftsp.constant.FtspResponseConstant;
import com.renribex.ftsp.util.PrintUtil;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class FtspFileCheckResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 本地文件md5
	 **/
	 private String localFileMD5;

	/**
	 * 远程文件md5
	 **/
	private String remoteFileMD5;

	/**
	 * 校验结果
	 **/
	private boolean checkResult;

	/**
	 * 返回码
	 **/
	private String responseCode;

	/**
	 * 返回信息
	 **/
	private String responseMsg;

	/**
	 * Branches are tried in order, so when both values are empty the message reports the local one
	 * as missing. The comparison uses String.equals and so is exact and case-sensitive: "ab12"
	 * against "AB12" falls through to the FILE_CHECK_FAIL branch. StringUtils.isEmpty treats null
	 * and "" alike, while a blank " " counts as present and reaches the comparison.
	 */
	public void check(String localFileMD5, String remoteFileMD5) {
		this.localFileMD5 = localFileMD5;
		this.remoteFileMD5 = remoteFileMD5;

		if (StringUtils.isEmpty(localFileMD5)) {
			this.checkResult = false;
			this.responseCode = FtspResponseConstant.FILE_MD5_FAIL.getCode();
			this.responseMsg = FtspResponseConstant.FILE_MD5_FAIL.getMessage() +
					"：本地文件md5不存在";
		} else if (StringUtils.isEmpty(remoteFileMD5)) {
			this.checkResult = false;
			this.responseCode = FtspResponseConstant.FILE_MD5_FAIL.getCode();
			this.responseMsg = FtspResponseConstant.FILE_MD5_FAIL.getMessage() +
					"：远程文件md5不存在";
		} else if (localFileMD5.equals(remoteFileMD5)) {
			this.checkResult = true;
			// 文件比较成功
			this.responseCode = FtspResponseConstant.FILE_CHECK_SUCCESS.getCode();
			this.responseMsg = FtspResponseConstant.FILE_CHECK_SUCCESS.getMessage();
		} else {
			this.checkResult = false;
			// 文件比较失败
			this.responseCode = FtspResponseConstant.FILE_CHECK_FAIL.getCode();
			// On a mismatch both hashes are appended to the message through PrintUtil, so the
			// caller can see the two values without reading the fields.
			this.responseMsg = FtspResponseConstant.FILE_CHECK_FAIL.getMessage() +
					":" + PrintUtil.localAndRemoteFileMd5(localFileMD5, remoteFileMD5);

		}
	}

	public String getLocalFileMD5() {
		return localFileMD5;
	}

	public void setLocalFileMD5(String localFileMD5) {
		this.localFileMD5 = localFileMD5;
	}

	public String getRemoteFileMD5() {
		return remoteFileMD5;
	}

	public void setRemoteFileMD5(String remoteFileMD5) {
		this.remoteFileMD5 = remoteFileMD5;
	}

	public boolean isCheckResult() {
		return checkResult;
	}

	public void setCheckResult(boolean checkResult) {
		this.checkResult = checkResult;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseMsg() {
		return responseMsg;
	}

	public void setResponseMsg(String responseMsg) {
		this.responseMsg = responseMsg;
	}

}
