/*
 * Serializable result of an authentication step, carrying a pass/fail flag, a response code and
 * message taken from FtspResponseConstant, plus routing and file-name details. The static
 * factories build the success, file-repeat and failure cases from those constants; flowNo,
 * nodeName, nextLinkJson and the two file-name fields are left null by every factory and must be
 * set by the caller. isChangeLink reads the stored response code to tell whether the failure asks
 * for a different node.
 */
package com.renribex.ftsp.entity;

import com.renribex.ftsp.constant.FtspResponseConstant;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class FtspAuthResult implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String flowNo;
	
	private String nodeName;

	/**
	 * True from successResult and fileRepeatResult, false from failResult.
	 */
	private boolean authResult;

	private String responseCode;

	private String responseMsg;
	
	private String nextLinkJson;
	
	// 修改的远程文件名
	private String renameRemoteFileName;
	
	// 本端文件的远程文件名
	private String remoteFileNameReturn;
	
	
	/**
	 * Returns true only when responseCode is non-empty and equals the
	 * AUTH_FAIL_TRANSCODE_NODE_CHANGE code; the isNotEmpty check comes first so a null code
	 * returns false instead of throwing.
	 */
	public boolean isChangeLink(){
		if (StringUtils.isNotEmpty(this.responseCode) 
				&& this.responseCode.equals(FtspResponseConstant.AUTH_FAIL_TRANSCODE_NODE_CHANGE.getCode())) {
			return true; 
		}
		return false;
	}
	
	public static FtspAuthResult successResult(){
		FtspAuthResult ftspAuthResult = new FtspAuthResult();
		ftspAuthResult.setAuthResult(true);
		ftspAuthResult.setResponseCode(FtspResponseConstant.AUTH_SUCCESS.getCode());
		ftspAuthResult.setResponseMsg(FtspResponseConstant.AUTH_SUCCESS.getMessage());
		return ftspAuthResult;
	}
	
	
	/**
	 * Counts as a passed authentication like successResult, but with the FILE_REPEAT_SUCCESS code
	 * and message so callers can tell the two apart.
	 */
	public static FtspAuthResult fileRepeatResult(){
		FtspAuthResult ftspAuthResult = new FtspAuthResult();
		ftspAuthResult.setAuthResult(true);
		ftspAuthResult.setResponseCode(FtspResponseConstant.FILE_REPEAT_SUCCESS.getCode());
		ftspAuthResult.setResponseMsg(FtspResponseConstant.FILE_REPEAT_SUCCESS.getMessage());
		return ftspAuthResult;
	}
	
	/**
	 * response must not be null, because its code is read before the message is built.
	 */
	public static FtspAuthResult failResult(FtspResponseConstant response, String extMessage){
		FtspAuthResult ftspAuthResult = new FtspAuthResult();
		ftspAuthResult.setAuthResult(false);
		ftspAuthResult.setResponseCode(response.getCode());
		// A null or empty extMessage leaves the constant's message alone; otherwise it is appended
		// after a colon, e.g. message "X" with extMessage "timeout" gives "X:timeout".
		if (StringUtils.isNotEmpty(extMessage)) {
			ftspAuthResult.setResponseMsg(response.getMessage()+":"+extMessage);
		} else {
			ftspAuthResult.setResponseMsg(response.getMessage());
		}
		return ftspAuthResult;
	}

	public String getFlowNo() {
		return flowNo;
	}

	public void setFlowNo(String flowNo) {
		this.flowNo = flowNo;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public boolean isAuthResult() {
		return authResult;
	}

	public void setAuthResult(boolean authResult) {
		this.authResult = authResult;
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

	public String getNextLinkJson() {
		return nextLinkJson;
	}

	public void setNextLinkJson(String nextLinkJson) {
		this.nextLinkJson = nextLinkJson;
	}

	public String getRenameRemoteFileName() {
		return renameRemoteFileName;
	}

	public void setRenameRemoteFileName(String renameRemoteFileName) {
		this.renameRemoteFileName = renameRemoteFileName;
	}

	public String getRemoteFileNameReturn() {
		return remoteFileNameReturn;
	}

	public void setRemoteFileNameReturn(String remoteFileNameReturn) {
		this.remoteFileNameReturn = remoteFileNameReturn;
	}
	
	
}
