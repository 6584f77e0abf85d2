/*
 * Holds the shared state of one FTSP transfer: the FtspFileConfig with connection and transfer
 * settings, the run's status and timestamps, MD5 values, the auth, check and result objects, and
 * cached temporary file names. Subclass constructors create the FtspFileConfig, and config(...)
 * must be called after that because it writes into it without a null check. config(...) then calls
 * configExt and configExtForDir with nulls, which puts every optional setting back to its default.
 * During a run, transBegin, auth, transProceeding, fileCheck and then transFinish,
 * transFinishFileRepeat or transError move transStatus forward and log each step through LogUtil.
 * parameterInit and changeLinkInit clear the per-run fields so one object can be reused or moved
 * to another node, and the temp-name getters build their names lazily and cache them until such a
 * reset.
 */
package com.renribex.ftsp.entity;

import com.renribex.fts.client.FtpClientConfig;
import com.renribex.fts.common.FtpException;
import com.renribex.fts.utils.FileNameUtils;
import com.renribex.fts.utils.MD5Util;
import com.renribex.ftsp.constant.FileSuffix;
import com.renribex.ftsp.constant.FtspResponseConstant;
import com.renribex.ftsp.constant.StrConstant;
import com.renribex.ftsp.constant.SysConstant;
import com.renribex.ftsp.constant.TransStatus;
import com.renribex.ftsp.constant.TransType;
import com.renribex.ftsp.entity.cfg.NodesCfg;
import com.renribex.ftsp.util.DateUtil;
import com.renribex.ftsp.util.FileUtil;
import com.renribex.ftsp.util.LogUtil;
import com.renribex.ftsp.util.PrintUtil;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * FTSP公共文件信息entity[传输过程中配置文件在程序中不会改变]
 */
public class FtspCommonFile implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String startTime; // 传输开始时间
    protected String endTime; // 传输结束时间
    protected String flowNo; // 传输日志标识
    protected String nodeName; // 当前节点信息
    protected Long nano;  // 时间戳
    protected Long fileVersion;  // 文件版本号
    protected Integer transStatus;  // 传输状态
    protected String localFileMD5; // 本地文件内容md5
    protected String remoteFileMD5; // 远程文件内容md5
    protected ChunkFile chunkFile; // 当前的文件块信息
    protected FtspFileConfig ftspFileConfig;  // FTSP文件配置信息
    protected FtspFileResult ftspFileResult;  // FTSP文件传输结果信息
    protected FtspAuthResult ftspAuthResult; // FTPS鉴权结果信息
    protected FtspFileCheckResult ftspFileCheckResult; // 校验保理后文件状态和上送文件大小与md5是否一致

    /**
     * Cached once built by getTempRemoteFileName or getTempRemoteFileNameDir; it is set back to
     * null on reset, so the next call rebuilds it with the current flow number.
     */
    private String tempRemoteFileName = null; // FTSP远程文件名
    private String tempLocalFileName = null; // FTSP本地文件名
    /**
     * Read in this class only by getCfgRemoteFileName; it is filled through its setter and cleared
     * by both reset methods.
     */
    private String absoluteRemoteFileName = null;
    private String renameRemoteFileName = null; //改名前的文件名（追加and断点续传需要）
    private String remoteFileNameReturn = null; //报文成功后返回的文件名

    public FtspCommonFile() {
    }

    /**
     * 参数初始化
     */
    public void parameterInit() {
        // Clears every per-run field but keeps the ftspFileConfig object, so the server,
        // credentials and transfer options set by config survive the reset; only the file size
        // inside it is cleared.
        this.startTime = null;
        this.endTime = null;
        this.flowNo = null;
        this.nodeName = null;
        this.nano = null;
        this.fileVersion = null;
        this.transStatus = null;
        this.localFileMD5 = null;
        this.remoteFileMD5 = null;
        this.chunkFile = null;
        this.ftspFileResult = null;
        this.ftspAuthResult = null;
        this.ftspFileCheckResult = null ;
        this.tempRemoteFileName = null;
        this.tempLocalFileName = null;
        this.absoluteRemoteFileName = null;
        this.renameRemoteFileName = null;
        this.remoteFileNameReturn = null ;
        // The null check lets this run even before any config object exists.
        if (null != this.ftspFileConfig) {
            this.ftspFileConfig.setFileSize(null);
        }
    }

    /**
     * 配置FTSP基础信息
     * @param config 客户端配置（服务端ip、端口、用户名、密码、连接超时时间）
     * @param transCode 交易码
     */
    public void config(FtpClientConfig config, String transCode) throws FtpException {
        // The five-argument overload runs first and, through configExt, always sets the connect
        // timeout to the default, so the client's timeout is applied afterwards and only when it
        // is positive; zero or negative keeps the default.
        config(config.getServerIp(), config.getPort(), config.getUid(), config.getPasswd(), transCode);
        if(config.getConnectTimeout() > 0) {
            ftspFileConfig.setConnectTimeOutMill(config.getConnectTimeout());
        }
    }

    /**
     * 配置FTSP基础信息
     * @param serverHost 服务端ip
     * @param serverPort 服务端端口
     * @param uid 用户名
     * @param password 密码
     * @param transCode 交易码
     */
    public void config(String serverHost, Integer serverPort, String uid, String password, String transCode)
            throws FtpException {
        // null校验
        if (StringUtils.isEmpty(serverHost)) {
            // The checks run in this order and report the first missing value; serverHost must be
            // non-empty, while uid and password are only checked for null, so empty strings pass.
            throw FtpException.paramException(PrintUtil.notNull("serverHost"));
        } else if (null == serverPort) {
            throw FtpException.paramException(PrintUtil.notNull("serverPort"));
        } else if (null == uid) {
            throw FtpException.paramException(PrintUtil.notNull("uid"));
        } else if (null == password) {
            throw FtpException.paramException(PrintUtil.notNull("password"));
        } else if (null == transCode) {
            throw FtpException.paramException(PrintUtil.notNull("transCode"));
        }
        // 服务端端口范围校验
        if ((serverPort < 0) || (serverPort > 65535)) {
            // Both ends are accepted, so 0 and 65535 pass while 70000 or -1 throw here.
            throw FtpException.paramException("服务端端口serverPort错误，分片大小需在 [0, 65535] 范围内");
        }

        // These writes need ftspFileConfig to exist already, which the subclass constructors
        // ensure.
        this.ftspFileConfig.setServerHost(serverHost);
        this.ftspFileConfig.setServerPort(serverPort);
        this.ftspFileConfig.setUid(uid);
        // A password that already starts with the SM4 prefix is stored as given; any other value
        // is replaced by its MD5 digest, so an MD5 string passed in here would be hashed a second
        // time.
        if(!password.startsWith(StrConstant.SM4_PREFIX)) {
            password = MD5Util.md5(password);
        }
        this.ftspFileConfig.setPassword(password);
        this.ftspFileConfig.setTransCode(transCode);
        if(null == ftspFileConfig.getConnectTimeOutMill()) {
            this.ftspFileConfig.setConnectTimeOutMill(SysConstant.DEFAULT_CONNECT_TIME_OUT);
        }
        // Passing nulls resets all optional transfer and directory settings to their defaults,
        // including the connect timeout, so calling config again discards earlier configExt or
        // configExtForDir values; call those after config to override them.
        configExt(null, null, null,null, null,
                null, null);
        configExtForDir(null, null, null, null);
    }

    /**
     * 文件传输配置，其它配置属性默认
     * @param writeConfig 上传文件后是否生成配置配置文件
     * @param repeatCheck 上传文件前是否进行重复校验
     * @param pieceSize 分片大小（KB）
     * @param retryCount  失败后重试次数
     * @param retryInterval 失败后重试间隔(ms)
     * @param connectTimeOutMill 连接超时时间（ms）
     * @param parallel 是否并发传输
     */
    public void configExt(Boolean writeConfig, Boolean repeatCheck, Integer pieceSize, Integer retryCount,
                          Long retryInterval, Integer connectTimeOutMill, Boolean parallel) throws FtpException {
        // 是否生成配置表文件
        if(null != writeConfig) {
            // An explicit flag wins; otherwise the default comes from the transfer type the
            // constructor already set: false for any type that TransType.isDownload accepts, true
            // for every other type.
            this.ftspFileConfig.setWriteCfg(writeConfig);
        } else {
            // 上传文件默认生成配置文件，下载文件时默认不生成配置文件
            boolean defaultWriteCfg = true;
            if (TransType.isDownload(ftspFileConfig.getTransType())) {
                defaultWriteCfg = false;
            }
            this.ftspFileConfig.setWriteCfg(defaultWriteCfg);
        }
        // 上传文件或下载文件前是否进行重复校验
        this.ftspFileConfig.setRepeatCheck(null == repeatCheck ? false : repeatCheck);
        // 分片大小设定
        if (null == pieceSize) {
            // A null size takes the default, which still goes through the range check below.
            pieceSize = SysConstant.DEFAULT_PIECE_SIZE;
        }
        // The bounds are inclusive. When this check throws, writeCfg and repeatCheck from this
        // call are already stored.
        if ((pieceSize < SysConstant.MIN_PIECE_SIZE) || (pieceSize > SysConstant.MAX_PIECE_SIZE)) {
            throw FtpException.paramException("分片大小pieceSize错误，分配大小需在 [" + SysConstant.MIN_PIECE_SIZE
                    + ", " + SysConstant.MAX_PIECE_SIZE + "] 范围内");
        }
        this.ftspFileConfig.setPieceSize(pieceSize);
        // 重试次数
        this.ftspFileConfig.setRetryCount(null != retryCount && retryCount > 0 ? retryCount : 0);
        // The running retry counter restarts at 0 on every configuration call.
        this.ftspFileConfig.setCurrentRetryCount(0);
        // 重试间隔
        this.ftspFileConfig.setRetryInterval(null == retryInterval ? SysConstant.DEFAULT_RETRY_INTERVAL : retryInterval);
        // 默认连接超时时间
        this.ftspFileConfig.setConnectTimeOutMill(null == connectTimeOutMill ? SysConstant.DEFAULT_CONNECT_TIME_OUT : connectTimeOutMill);
        //并发传输
        this.ftspFileConfig.setParallel(null == parallel ? false : parallel);
    }

    /**
     * Turns each null into its default: subdirectories on, all-in-same-directory off, cover mode
     * 0; the target name list is stored as given, null included.
     */
    public void configExtForDir(Boolean subDir, Boolean isAllInSameDir,
                                Integer coverMode, List<String> targetFileNameList) {
        this.ftspFileConfig.setSubDir(null == subDir ? true : subDir);
        this.ftspFileConfig.setAllInSameDir(null == isAllInSameDir ? false : isAllInSameDir);
        this.ftspFileConfig.setCoverMode(null == coverMode ? 0 : coverMode);
        this.ftspFileConfig.setTargetFileNameList(targetFileNameList);
    }

    /**
     * 传输开始
     */
    public void transBegin() {
        // Only startTime and the status change here; a result object left from an earlier run
        // stays until transFinish or transError replaces it.
        startTime = DateUtil.toDateString(new Date());
        transStatus = TransStatus.BEGIN.getStatus();
        LogUtil.logTransBegin(this);
    }

    /**
     * 传输失败
     * @param response 应答提示
     * @param extMessage 附加信息
     */
    public void transError(FtspResponseConstant response, String extMessage) {
        // Each call builds a fresh failed FtspFileResult that replaces any earlier one.
        endTime = DateUtil.toDateString(new Date());
        transStatus = TransStatus.ERROR.getStatus();
        ftspFileResult = new FtspFileResult();
        ftspFileResult.setTransResult(false);
        ftspFileResult.setResponseCode(response.getCode());
        if(StringUtils.isNotEmpty(extMessage)) {
            // Avoids repeating the standard text: with standard message M and extra "timeout" the
            // result is "M:timeout", but an extra that already contains M, such as "M timeout", is
            // used alone.
            if(extMessage.contains(response.getMessage())) {
                ftspFileResult.setResponseMsg(extMessage);
            } else {
                ftspFileResult.setResponseMsg(response.getMessage() + ":" + extMessage);
            }
        } else {
            ftspFileResult.setResponseMsg(response.getMessage());
        }
        LogUtil.logTransError(this);
    }

    /**
     * 鉴权
     * @param ftspAuthResult 鉴权结果
     */
    public void auth(FtspAuthResult ftspAuthResult) {
        // The result is stored before logging, so the logger receives an object that already
        // carries it.
        this.ftspAuthResult = ftspAuthResult;
        transStatus = TransStatus.AUTH.getStatus();
        LogUtil.logAuth(this);
    }

    /**
     * 正在传输中
     */
    public void transProceeding(ChunkFile chunkFile) {
        // The chunk is only handed to the logger; the chunkFile field is not updated here.
        transStatus = TransStatus.TRANS.getStatus();
        LogUtil.logTransProceeding(this, chunkFile);
    }

    /**
     * 文件校验
     */
    public void fileCheck() {
        transStatus = TransStatus.FILE_CHECK.getStatus();
        LogUtil.logFileCheck(this);
    }

    /**
     * 传输完成
     */
    public void transFinish() {
        // Fresh successful result with the SUCCESS code and message, replacing any earlier result.
        endTime = DateUtil.toDateString(new Date());
        transStatus = TransStatus.FINISH.getStatus();
        ftspFileResult = new FtspFileResult();
        ftspFileResult.setTransResult(true);
        ftspFileResult.setResponseCode(FtspResponseConstant.SUCCESS.getCode());
        ftspFileResult.setResponseMsg(FtspResponseConstant.SUCCESS.getMessage());
        LogUtil.logTransFinish(this);
    }

    /**
     * 传输完成（文件重复）
     */
    public void transFinishFileRepeat() {
        endTime = DateUtil.toDateString(new Date());
        transStatus = TransStatus.FINISH.getStatus();
        ftspFileResult = new FtspFileResult();
        ftspFileResult.setTransResult(true);
        // Differs from transFinish only in the response code and message, so callers can tell a
        // repeated file apart from a real transfer while both count as success.
        ftspFileResult.setResponseCode(FtspResponseConstant.FILE_REPEAT_SUCCESS.getCode());
        ftspFileResult.setResponseMsg(FtspResponseConstant.FILE_REPEAT_SUCCESS.getMessage());
        LogUtil.logTransFinish(this);
    }

    /**
     * 返回当前的临时文件名称（不生成）
     */
    public String getTempRemoteFileNameReadOnly(){
        // Returns the cached name, possibly null, without building one.
        return tempRemoteFileName;
    }

    /**
     * 返回临时文件名称
     * @param ftspTempDirPath 临时文件存放路径（仅当isServer为true时需要传值，文件接收端时使用）
     * @param isServer 是否为ftsp服务端
     */
    public String getTempRemoteFileName(String ftspTempDirPath, boolean isServer) {
        // The receiving side builds an absolute path under the temp directory and the sending side
        // builds a path that starts at a separator; both end in remote name, underscore, flow
        // number and the TMP suffix.
        if(isServer) {
            // 文件接收端
            if(StringUtils.isEmpty(ftspTempDirPath)) {
                throw new RuntimeException("临时文件目录不存在");
            }
            // A cached name is reused only if it starts with the given temp directory, so a name
            // from the sending branch or from another directory is rebuilt; e.g. with directory
            // /tmp, uid u, trans code t, remote name a.txt and flow number 9 the path is
            // /tmp/u/t/a.txt_9 plus the TMP suffix. The flow number should be set first, since a
            // null one is built into the name as the text null.
            if(StringUtils.isEmpty(tempRemoteFileName) || !tempRemoteFileName.startsWith(ftspTempDirPath)) {
                tempRemoteFileName = ftspTempDirPath + File.separator + ftspFileConfig.getUid() + File.separator
                        + ftspFileConfig.getTransCode() + File.separator + ftspFileConfig.getRemoteFileName() + "_"
                        + this.getFlowNo() + FileSuffix.TMP.getSuffix();
                tempRemoteFileName = FileNameUtils.removeRepeatFileSeparator(tempRemoteFileName);
                // Both paths are normalized, and a result that leaves the temp directory, such as
                // one from a remote name with ../ segments, is rejected; the cache is cleared
                // first so a later call does not return the rejected name.
                if (!isWithinDir(ftspTempDirPath, tempRemoteFileName)) {
                    tempRemoteFileName = null;
                    throw new RuntimeException("临时文件路径超出临时文件目录");
                }
                File file = new File(tempRemoteFileName);
                // FileUtil.createDir is called only when the name is rebuilt, not when a cached
                // name is returned.
                FileUtil.createDir(file, true);
            }
            return tempRemoteFileName;
        } else {
            // 文件发送端
            if(StringUtils.isEmpty(tempRemoteFileName)) {
                // This branch makes no containment check and returns any cached non-empty name
                // unchanged.
                tempRemoteFileName = "" + File.separator + ftspFileConfig.getUid() + File.separator
                        + ftspFileConfig.getTransCode() + File.separator + ftspFileConfig.getRemoteFileName() + "_"
                        + this.getFlowNo() + FileSuffix.TMP.getSuffix();
                tempRemoteFileName = FileNameUtils.removeRepeatFileSeparator(tempRemoteFileName);
            }
            return tempRemoteFileName;
        }

    }

    /**
     * 返回文件夹下载时保存临时文件名
     * @param ftspTempDirPath 临时文件存放路径
     */
    public String getTempRemoteFileNameDir(String ftspTempDirPath){
        // Unlike getTempRemoteFileName, this name has no flow number or TMP suffix, and a cached
        // name is returned without checking its directory; the empty-directory error is raised
        // only when a name has to be built.
        if(StringUtils.isEmpty(tempRemoteFileName)) {
            if(StringUtils.isEmpty(ftspTempDirPath)) {
                throw new RuntimeException("临时文件目录不存在");
            }
            tempRemoteFileName = ftspTempDirPath + File.separator + ftspFileConfig.getUid() + File.separator
                    + ftspFileConfig.getTransCode() + File.separator
                    + ftspFileConfig.getRemoteFileName();
            tempRemoteFileName = FileNameUtils.removeRepeatFileSeparator(tempRemoteFileName);
            // Same containment check and cache clearing as in the single-file variant.
            if (!isWithinDir(ftspTempDirPath, tempRemoteFileName)) {
                tempRemoteFileName = null;
                throw new RuntimeException("临时文件路径超出临时文件目录");
            }
        }
        return tempRemoteFileName;
    }

    /**
     * Both paths are made absolute against the working directory and normalized, so .. segments
     * collapse before comparing; Path.startsWith compares whole name elements, so /tmp/ab is not
     * within /tmp/a, while the base directory itself counts as within.
     */
    private static boolean isWithinDir(String baseDir, String path) {
        Path base = Paths.get(baseDir).toAbsolutePath().normalize();
        Path target = Paths.get(path).toAbsolutePath().normalize();
        return target.startsWith(base);
    }

    /**
     * 获取本地文件临时文件名称
     */
    public String getTempLocalFileName() {
        // Built once from the local file name and flow number and then cached until a reset; e.g.
        // /data/a.txt with flow number 9 gives /data/a.txt_9 plus the TMP suffix.
        if(StringUtils.isEmpty(tempLocalFileName)) {
            tempLocalFileName = this.getFtspFileConfig().getLocalFileName() + "_" + this.getFlowNo() + FileSuffix.TMP.getSuffix();
        }
        return tempLocalFileName;
    }

    /**
     * 远程配置文件名称
     */
    public String getCfgRemoteFileName() {
        // absoluteRemoteFileName must be set first; otherwise the result starts with the text
        // null.
        return absoluteRemoteFileName + FileSuffix.CFG.getSuffix();
    }

    /**
     * 本地配置文件名称
     */
    public String getCfgLocalFileName() {
        // This name has no flow number, so it stays the same across runs for the same local file.
        return this.getFtspFileConfig().getLocalFileName() + FileSuffix.CFG.getSuffix();
    }

    /**
     * 在切换载频时初始化共通参数
     */
    public void changeLinkInit(NodesCfg nodesCfg) {
        // 设置FTP服务器信息和连接超时时间
        this.ftspFileConfig.setServerHost(nodesCfg.getIp());
        // The port arrives as a string; a non-numeric value makes parseInt throw after the host
        // has already been changed and before any run state is cleared.
        this.ftspFileConfig.setServerPort(Integer.parseInt(nodesCfg.getFtpServPort()));
        // 文件大小
        this.ftspFileConfig.setFileSize(null);
        // 连接超时时间
        if(null == this.ftspFileConfig.getConnectTimeOutMill()) {
            // A timeout that is already set is kept across the node switch.
            this.ftspFileConfig.setConnectTimeOutMill(SysConstant.DEFAULT_CONNECT_TIME_OUT);
        }
        // Clears the same run state as parameterInit except nodeName, nano, fileVersion,
        // renameRemoteFileName and remoteFileNameReturn, which survive the switch; clearing flowNo
        // and the temp names makes the next run rebuild them with its new flow number.
        this.startTime = null;
        this.endTime = null;
        this.flowNo = null;
        this.transStatus = null;
        this.localFileMD5 = null;
        this.remoteFileMD5 = null;
        this.chunkFile = null;
        this.ftspFileResult = null;
        this.ftspAuthResult = null;
        this.ftspFileCheckResult = null;
        this.tempRemoteFileName = null;
        this.tempLocalFileName = null;
        this.absoluteRemoteFileName = null;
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

    public Long getNano() {
        return nano;
    }

    public void setNano(Long nano) {
        this.nano = nano;
    }

    public Long getFileVersion() {
        return fileVersion;
    }

    public void setFileVersion(Long fileVersion) {
        this.fileVersion = fileVersion;
    }

    public Integer getTransStatus() {
        return transStatus;
    }

    public void setTransStatus(Integer transStatus) {
        this.transStatus = transStatus;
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

    public ChunkFile getChunkFile() {
        return chunkFile;
    }

    public void setChunkFile(ChunkFile chunkFile) {
        this.chunkFile = chunkFile;
    }

    public FtspFileConfig getFtspFileConfig() {
        return ftspFileConfig;
    }

    public void setFtspFileConfig(FtspFileConfig ftspFileConfig) {
        this.ftspFileConfig = ftspFileConfig;
    }

    public FtspFileResult getFtspFileResult() {
        return ftspFileResult;
    }

    public void setFtspFileResult(FtspFileResult ftspFileResult) {
        this.ftspFileResult = ftspFileResult;
    }

    public FtspAuthResult getFtspAuthResult() {
        return ftspAuthResult;
    }

    public void setFtspAuthResult(FtspAuthResult ftspAuthResult) {
        this.ftspAuthResult = ftspAuthResult;
    }

    public FtspFileCheckResult getFtspFileCheckResult() {
        return ftspFileCheckResult;
    }

    public void setFtspFileCheckResult(FtspFileCheckResult ftspFileCheckResult) {
        this.ftspFileCheckResult = ftspFileCheckResult;
    }

    /**
     * A value set here is returned by the lazy getters instead of a built name; on the receiving
     * side it must still start with the temp directory, or it is rebuilt.
     */
    public void setTempRemoteFileName(String tempRemoteFileName) {
        this.tempRemoteFileName = tempRemoteFileName;
    }

    public void setTempLocalFileName(String tempLocalFileName) {
        this.tempLocalFileName = tempLocalFileName;
    }

    public String getAbsoluteRemoteFileName() {
        return absoluteRemoteFileName;
    }

    /**
     * getCfgRemoteFileName derives the remote config file name from this value.
     */
    public void setAbsoluteRemoteFileName(String absoluteRemoteFileName) {
        this.absoluteRemoteFileName = absoluteRemoteFileName;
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
