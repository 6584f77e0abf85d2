/*
 * Holds the settings for one transfer: server and client addresses, login, transfer type and mode,
 * local and remote paths, file size, timeout, chunking, retry and folder options. It is a plain
 * bean with no logic; the upload entity constructors create it and fill in the paths, mode and
 * type, and FtspFileResult.getResult later copies host, port, type, names, piece size and file
 * size from it into the result. Primitive flags start with fixed defaults, while the boxed
 * numbers, strings and the list stay null until set, except the connect timeout, which starts at
 * SysConstant.DEFAULT_CONNECT_TIME_OUT.
 */
package com.renribex.ftsp.entity;

import com.renribex.ftsp.constant.SysConstant;

import java.io.Serializable;
import java.util.List;

public class FtspFileConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * ftp 服务端地址
	 **/
	private String serverHost;

	/**
	 * ftp 服务端端口
	 **/
	private Integer serverPort;

	/**
	 * ftp 客户端地址
	 **/
	private String clientHost;

	/**
	 * FTP服务器登录账号
	 **/
	private String uid;

	/**
	 * FTP服务器登录密码
	 **/
	private String password;

	/**
	 * 传输类型
	 **/
	private String transType;

	/**
	 * 交易码（划转码）
	 **/
	private String transCode;

	/**
	 * 传输方式
	 **/
	private Integer transMode;

	/**
	 * 本地文件名称 包含目录
	 **/
	private String localFileName;

	/**
	 * 远程文件名称 包含目录
	 **/
	private String remoteFileName;

	/**
	 * 文件大小
	 */
	private Long fileSize;

	/**
	 * 连接超时 毫秒
	 **/
	private Integer connectTimeOutMill = SysConstant.DEFAULT_CONNECT_TIME_OUT;

	/**
	 * 是否多线程传输
	 */
	private boolean parallel = false;

	/**
	 * 是否写配置文件
	 */
	private boolean writeCfg = true;

	/**
	 * 分块大小
	 */
	private Integer pieceSize;

	/**
	 * 重复校验
	 */
	private boolean repeatCheck;

	/**
	 * 最大重试次数
	 */
	private Integer retryCount;

	/**
	 * 当前重试次数
	 */
	private Integer currentRetryCount;

	/**
	 * 重试间隔
	 */
	private Long retryInterval;


	/********************* 文件夹 ************************/


	/**
	 * 是否包含子文件夹
	 */
	private boolean subDir = true;

	/**
	 * 文件夹是否在同一个目录
	 */
	private boolean isAllInSameDir = false;

	/**
	 * 覆盖模式
	 */
	private int coverMode = 0;


	/******************** 上传文件夹 ************************/


	/**
	 * 传输的目标文件名集合
	 */
	private List<String> targetFileNameList;

	/**
	 * 上传文件夹 是否已经分发
	 */
	private boolean byDistribute;

	public String getServerHost() {
		return serverHost;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	/**
	 * Returns null until set; FtspFileResult.getResult joins host and port with ":", so host "srv"
	 * and port 21 give "srv:21", and an unset port gives "srv:null".
	 */
	public Integer getServerPort() {
		return serverPort;
	}

	public void setServerPort(Integer serverPort) {
		this.serverPort = serverPort;
	}

	public String getClientHost() {
		return clientHost;
	}

	public void setClientHost(String clientHost) {
		this.clientHost = clientHost;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTransType() {
		return transType;
	}

	/**
	 * The upload constructors store a TransType name here, and FtspFileResult.getResult tests it
	 * with TransType.isUpload and isDir to decide whether to return the renamed remote file name.
	 */
	public void setTransType(String transType) {
		this.transType = transType;
	}

	public String getTransCode() {
		return transCode;
	}

	public void setTransCode(String transCode) {
		this.transCode = transCode;
	}

	public Integer getTransMode() {
		return transMode;
	}

	public void setTransMode(Integer transMode) {
		this.transMode = transMode;
	}

	public String getLocalFileName() {
		return localFileName;
	}

	public void setLocalFileName(String localFileName) {
		this.localFileName = localFileName;
	}

	/**
	 * FtspUploadDir stores this after removeLastFileSeparator, while FtspUploadFile and
	 * FtspUploadStream store it after removeRepeatFileSeparator.
	 */
	public String getRemoteFileName() {
		return remoteFileName;
	}

	public void setRemoteFileName(String remoteFileName) {
		this.remoteFileName = remoteFileName;
	}

	/**
	 * Stays null unless a setter fills it; while it is null, FtspFileResult.getResult computes
	 * neither cost time nor transfer speed.
	 */
	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * Holds SysConstant.DEFAULT_CONNECT_TIME_OUT from construction until a setter replaces it;
	 * passing null to the setter replaces the default with null.
	 */
	public Integer getConnectTimeOutMill() {
		return connectTimeOutMill;
	}

	public void setConnectTimeOutMill(Integer connectTimeOutMill) {
		this.connectTimeOutMill = connectTimeOutMill;
	}

	public boolean isParallel() {
		return parallel;
	}

	public void setParallel(boolean parallel) {
		this.parallel = parallel;
	}

	public boolean isWriteCfg() {
		return writeCfg;
	}

	public void setWriteCfg(boolean writeCfg) {
		this.writeCfg = writeCfg;
	}

	public Integer getPieceSize() {
		return pieceSize;
	}

	public void setPieceSize(Integer pieceSize) {
		this.pieceSize = pieceSize;
	}

	public boolean isRepeatCheck() {
		return repeatCheck;
	}

	public void setRepeatCheck(boolean repeatCheck) {
		this.repeatCheck = repeatCheck;
	}

	public Integer getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(Integer retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * Boxed like retryCount, so it reads null rather than 0 until assigned.
	 */
	public Integer getCurrentRetryCount() {
		return currentRetryCount;
	}

	public void setCurrentRetryCount(Integer currentRetryCount) {
		this.currentRetryCount = currentRetryCount;
	}

	public Long getRetryInterval() {
		return retryInterval;
	}

	public void setRetryInterval(Long retryInterval) {
		this.retryInterval = retryInterval;
	}

	public boolean isSubDir() {
		return subDir;
	}

	public void setSubDir(boolean subDir) {
		this.subDir = subDir;
	}

	/**
	 * The field is itself named isAllInSameDir, so this getter and the matching setter both drop
	 * the extra "is" prefix from the accessor name; it starts as false.
	 */
	public boolean isAllInSameDir() {
		return isAllInSameDir;
	}

	public void setAllInSameDir(boolean allInSameDir) {
		isAllInSameDir = allInSameDir;
	}

	/**
	 * Primitive int starting at 0, so it has a value even when never set.
	 */
	public int getCoverMode() {
		return coverMode;
	}

	public void setCoverMode(int coverMode) {
		this.coverMode = coverMode;
	}

	/**
	 * Returns the stored list reference itself, so changes the caller makes to it are seen by this
	 * config.
	 */
	public List<String> getTargetFileNameList() {
		return targetFileNameList;
	}

	/**
	 * Keeps the caller's list as given; nothing is copied, so later changes to that list show up
	 * here.
	 */
	public void setTargetFileNameList(List<String> targetFileNameList) {
		this.targetFileNameList = targetFileNameList;
	}

	public boolean isByDistribute() {
		return byDistribute;
	}

	public void setByDistribute(boolean byDistribute) {
		this.byDistribute = byDistribute;
	}
}
