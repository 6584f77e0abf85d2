/*
 * Carries the outcome of a transfer back to the caller: success flag, response code and message,
 * status, flow number, addresses, file names, sizes, MD5 values and timing figures. The static
 * getResult builds it from an FtspCommonFile, reusing the result already attached to that file or
 * attaching a new one, and copies values from both the file object and its FtspFileConfig. Cost
 * time and speed are computed only when transResult is already true on that attached result, so
 * the flag has to be set before getResult runs for those figures to appear. toString renders the
 * whole bean as JSON through fastjson.
 */
package com.renribex.ftsp.entity;

import com.alibaba.fastjson.JSONObject;
import com.renribex.ftsp.constant.TransType;
import com.renribex.ftsp.util.CountUtil;
import com.renribex.ftsp.util.DateUtil;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class FtspFileResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 传输结果 true|false
	 **/
	private boolean transResult;

	/**
	 * 返回码
	 **/
	private String responseCode;

	/**
	 * 返回信息
	 **/
	private String responseMsg;

	/**
	 * 传输状态
	 */
	private Integer transStatus;

	/**
	 * 流水号
	 **/
	private String flowNo;

	/**
	 * 传输类型
	 **/
	private String transType;

	/**
	 * 开始时间
	 **/
	private String startTime;

	/**
	 * 结束时间
	 **/
	private String endTime;

	/**
	 * 客户端地址
	 **/
	private String clientAddress;

	/**
	 * 服务器地址
	 **/
	private String serverAddress;

	/**
	 * 节点名称
	 **/
	private String nodeName;

	/**
	 * 本地文件名
	 **/
	private String localFileName;

	/**
	 * 远程文件名
	 **/
	private String remoteFileName;

	/**
	 * 上传时返回的文件名
	 **/
	private String renameRemoteFileName;

	/**
	 * 远程文件返回路径
	 */
	private String remoteFileNameReturn;

	/**
	 * 分块大小
	 **/
	private Integer pieceSize;

	/**
	 * 文件大小
	 **/
	private Long fileSize;

	/**
	 * 本地文件的md5
	 **/
	private String localFileMd5;

	/**
	 * 服务端文件的md5
	 **/
	private String remoteFileMd5;

	/**
	 * 花费时间
	 **/
	private String costTime;

	/**
	 * 传输速率
	 **/
	private String transSpeed;


	/**
	 * Needs a non-null file object with a non-null FtspFileConfig, since the config is
	 * dereferenced without a check. transResult, responseCode and responseMsg are never written
	 * here, so they keep whatever an earlier step placed on the attached result. Calling it again
	 * overwrites the same instance and returns it.
	 */
	public static FtspFileResult getResult(FtspCommonFile ftspCommonFile) {
		// Attaching the new object to the file means every later call returns and updates this
		// same instance.
		if (null == ftspCommonFile.getFtspFileResult()) {
			ftspCommonFile.setFtspFileResult(new FtspFileResult());
		}

		// 接口返回结果赋值
		FtspFileResult ftspFileResult = ftspCommonFile.getFtspFileResult();
		FtspFileConfig ftspFileConfig = ftspCommonFile.getFtspFileConfig();
		ftspFileResult.setTransStatus(ftspCommonFile.getTransStatus());
		ftspFileResult.setFlowNo(ftspCommonFile.getFlowNo());
		ftspFileResult.setNodeName(ftspCommonFile.getNodeName());
		ftspFileResult.setTransType(ftspFileConfig.getTransType());
		ftspFileResult.setStartTime(ftspCommonFile.getStartTime());
		ftspFileResult.setEndTime(ftspCommonFile.getEndTime());
		ftspFileResult.setClientAddress(ftspFileConfig.getClientHost());
		// Host and port are joined as text, so host "srv" with port 21 becomes "srv:21", and an
		// unset port shows as "srv:null".
		ftspFileResult.setServerAddress(ftspFileConfig.getServerHost()
				+ ":" + ftspFileConfig.getServerPort());
		ftspFileResult.setLocalFileName(ftspFileConfig.getLocalFileName());
		ftspFileResult.setRemoteFileName(ftspFileConfig.getRemoteFileName());
		ftspFileResult.setPieceSize(ftspFileConfig.getPieceSize());
		ftspFileResult.setFileSize(ftspFileConfig.getFileSize());
		ftspFileResult.setLocalFileMd5(ftspCommonFile.getLocalFileMD5());
		ftspFileResult.setRemoteFileMd5(ftspCommonFile.getRemoteFileMD5());
		// All four conditions must hold: a freshly created result has transResult false, so it
		// gets no timing. The file size tested here is the value just copied from the config.
		if (ftspFileResult.isTransResult() && StringUtils.isNotEmpty(ftspCommonFile.getStartTime())
				&& StringUtils.isNotEmpty(ftspCommonFile.getEndTime())
				&& null != ftspFileResult.getFileSize()) {
			// Both time strings are parsed by DateUtil and turned into epoch milliseconds, so
			// their difference is the elapsed time in milliseconds.
			Long startTime = DateUtil.parseDate(ftspCommonFile.getStartTime()).getTime();
			Long endTime = DateUtil.parseDate(ftspCommonFile.getEndTime()).getTime();
			// For example, a start at 10:00:00.000 and an end at 10:00:02.500 give 2500 ms, which
			// is passed to CountUtil for both the cost-time text and the speed.
			Long costTime = endTime - startTime;
			ftspFileResult.setCostTime(CountUtil.costTimeMill(costTime));
			ftspFileResult.setTransSpeed(CountUtil.speedRatePerSecond(ftspFileResult.getFileSize(), costTime));
		}

		// The renamed remote name is copied only for upload types that are not folder uploads, and
		// only when an auth result exists; otherwise the field keeps its previous value.
		if (null != ftspCommonFile.getFtspAuthResult()
				&& TransType.isUpload(ftspFileConfig.getTransType())
				&& !TransType.isDir(ftspFileConfig.getTransType())) {//仅上传单个文件时返回重命名后的远程文件名
			ftspFileResult.setRenameRemoteFileName(ftspCommonFile.getFtspAuthResult().getRenameRemoteFileName());
		}

		// Unlike the rename, this is copied for every transfer type whenever an auth result
		// exists, and is left unchanged when there is none.
		if(null != ftspCommonFile.getFtspAuthResult()){
			ftspFileResult.setRemoteFileNameReturn(ftspCommonFile.getFtspAuthResult().getRemoteFileNameReturn());
		}
		return ftspFileResult;
	}

	@Override
	public String toString() {
		// Serialises all properties through fastjson, so the full result, including MD5 values and
		// addresses, appears in the text.
		return JSONObject.toJSONString(this);
	}

	public boolean isTransResult() {
		return transResult;
	}

	public void setTransResult(boolean transResult) {
		this.transResult = transResult;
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

	public Integer getTransStatus() {
		return transStatus;
	}

	public void setTransStatus(Integer transStatus) {
		this.transStatus = transStatus;
	}

	public String getFlowNo() {
		return flowNo;
	}

	public void setFlowNo(String flowNo) {
		this.flowNo = flowNo;
	}

	public String getTransType() {
		return transType;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getClientAddress() {
		return clientAddress;
	}

	public void setClientAddress(String clientAddress) {
		this.clientAddress = clientAddress;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getLocalFileName() {
		return localFileName;
	}

	public void setLocalFileName(String localFileName) {
		this.localFileName = localFileName;
	}

	public String getRemoteFileName() {
		return remoteFileName;
	}

	public void setRemoteFileName(String remoteFileName) {
		this.remoteFileName = remoteFileName;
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

	public Integer getPieceSize() {
		return pieceSize;
	}

	public void setPieceSize(Integer pieceSize) {
		this.pieceSize = pieceSize;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public String getLocalFileMd5() {
		return localFileMd5;
	}

	public void setLocalFileMd5(String localFileMd5) {
		this.localFileMd5 = localFileMd5;
	}

	public String getRemoteFileMd5() {
		return remoteFileMd5;
	}

	public void setRemoteFileMd5(String remoteFileMd5) {
		this.remoteFileMd5 = remoteFileMd5;
	}

	public String getCostTime() {
		return costTime;
	}

	public void setCostTime(String costTime) {
		this.costTime = costTime;
	}

	public String getTransSpeed() {
		return transSpeed;
	}

	public void setTransSpeed(String transSpeed) {
		this.transSpeed = transSpeed;
	}
}
