/*
 * Downloads a remote file over a socket into an in-memory FtsStream and exposes the received bytes
 * afterwards. A caller sets optional identifiers through the setters and then calls doGetFile,
 * which runs the private steps in a fixed order. It opens the output stream, connects and reads
 * the server's InitDto (nano and seq), and sends the authentication request. It may reconnect and
 * re-authenticate at a target node named in the response, then loops on data requests until the
 * server flags the end. Socket, streams, nano, seq, position, piece size and sleep time pass
 * between the steps through fields, and each chunk is decrypted and decompressed before it is
 * written.
 */
package com.renribex.fts.client;

import com.renribex.fts.chunk.ChunkConfig;
import com.renribex.fts.common.FtpException;
import com.renribex.fts.common.FtsStream;
import com.renribex.fts.constant.SysConst;
import com.renribex.fts.dto.FileDownloadAuthReqDto;
import com.renribex.fts.dto.FileDownloadAuthRspDto;
import com.renribex.fts.dto.FileDownloadDataReqDto;
import com.renribex.fts.dto.FileDownloadDataRspDto;
import com.renribex.fts.dto.InitDto;
import com.renribex.fts.helper.DtoStreamChunkHelper;
import com.renribex.fts.helper.NetworkSpeedCtrlHelper;
import com.renribex.fts.helper.PasswordHelper;
import com.renribex.fts.report.FtpGetReport;
import com.renribex.fts.security.Des;
import com.renribex.fts.security.LogSecurityHelper;
import com.renribex.fts.utils.NetUtil;
import com.renribex.fts.utils.StringTool;
import com.renribex.fts.utils.ThreadSleepUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FtpGetStream extends BaseFtp {
    private static final Logger log = LoggerFactory.getLogger(FtpGetStream.class);
    // 以下是测试变量，仅用于测试时手动修改
    public static boolean forTest = false; // 是否为直接为测试
    public static int sleepSeconds = 5; // 每包数据处理睡眠时间
    /**
     * 接口参数
     */

    // 发起系统标识
    private String sysname;
    // 交易代码
    private String tranCode;
    // 远程文件名
    private String remoteFileName;
    // 本地文件名
    private String localFileName;

    /**
     * Backing array handed to FtsStream in check; a new FtsStream is built over this same array
     * again when reConnectCheck calls check.
     */
    private byte[] localStream;
    // 目标系统标识
    private String targetSysname;
    // 长期保管的文件名
    private String targetFileName;
    // 虚拟机映射文件
    private String vsysmap;
    // 是否是加密文件
    private boolean scrtFlag;
    // 压缩模式
    private String compressMode;
    // 挂载节点名称
    private String mountNodeName;
    // 反馈远程文件名
    private String lastRemoteFileName;
    private boolean pack;
    // 源始文件长度
    private long fileSize;
    // 已下载文件长度
    private long position;
    // 文件MD5
    private String md5;
    // 配置信息
    private Properties prop;
    /**
     * Supplied by doGetFile and filled in as steps succeed; reConnectCheck also records the new
     * nano on it.
     */
    private FtpGetReport report;

    //秘钥
    private String SM4Code;
    /**
     * 第一步链接获取数据参数
     */
    // socket
    private Socket socket;
    // 输入流
    private InputStream in;
    // 输出流
    private OutputStream out;
    // 初始化对象
    private InitDto initDto;
    // 认证请求对象
    private FileDownloadAuthReqDto authReqDto;
    // 认证响应对象
    private FileDownloadAuthRspDto authRspDto;
    // 数据请求对象
    private FileDownloadDataReqDto dataReqDto;
    // 数据响应对象
    private FileDownloadDataRspDto dataRspDto;
    // 用于最终打印日志
    private long nano;
    // 步骤四结束，得到随机验证码
    private String seq;
    // 睡眠毫秒数
    private int sleepTime;
    // 步骤六起始，每次读取数据传输的pieceNum大小
    private int nextPieceNum = 512 << 10;
    // 文件MD5
    private String fileMd5;
    // 目标节点是否返回了文件
    private boolean targetReturn = false;
    // DES加密密钥
    private byte[] desKey;
    // 传输层超时时间(ms),缺省20秒
    private int timeOutInterval = SysConst.DefConnectTimeOutInterval;
    // 传输层超时次数,缺省1次
    private int timeOutRetryCount = 1;
    // 当前超时时间
    private int currTimeOut;
    // 文件输出流
    private FtsStream fileStream;
    // 返回值 保存文件的bytes 
    private byte[] fileBytes;

    /**
     * 构造方法
     *
     * @param remoteFile   远程文件名
     * @param tranCode     交易代码
     * @param scrtFlag     是否采用加密传输
     * @param compressFlag 是否采用压缩传输
     * @param config       ftp客户端配置
     */
    public FtpGetStream(String remoteFile, String tranCode, boolean scrtFlag, boolean compressFlag, FtpClientConfig config) {
        this.config = config;
        this.remoteFileName = remoteFile;
        this.tranCode = tranCode;
        this.scrtFlag = scrtFlag;
        // When compressFlag is false compressMode stays null, so the auth and data requests carry
        // a null compression mode.
        if (compressFlag) compressMode = "gzip";
        this.localStream = new byte[512];

    }

    /**
     * @param remoteFile
     * @param tranCode
     * @param mode     0-普通传输，1-加密传输，2-压缩传输，3-加密+压缩传输
     * @param config
     */
    public FtpGetStream(String remoteFile, String tranCode, int mode, FtpClientConfig config) {
        boolean scrtFlag = false;
        boolean compressFlag = false;
        // Maps mode to the two flags: 1 sets encryption, 2 compression and 3 both; 0 and any other
        // value leave both false.
        switch (mode) {
            case 0:
                break;
            case 1:
                scrtFlag = true;
                break;
            case 2:
                compressFlag = true;
                break;
            case 3:
                scrtFlag = true;
                compressFlag = true;
                break;
            default:

        }
        this.tranCode = tranCode;
        this.remoteFileName = remoteFile;
        this.scrtFlag = scrtFlag;
        if (compressFlag) this.compressMode = "gzip";
        this.config = config;
        this.localStream = new byte[512];
    }

    /**
     * 构造方法
     *
     * @param remoteFileName 远程文件名
     * @param tranCode       交易代码
     * @param config         ftp客户端配置
     */
    public FtpGetStream(String remoteFileName, String tranCode, FtpClientConfig config) {
        // Delegates with encryption and compression both off.
        this(remoteFileName, tranCode, false, false, config);
    }

    // 第零步 设立文件输出流前置检查
    private void check() throws IOException, FtpException {
        // A new stream is built on every call, so reConnectCheck gets a fresh one after closing
        // the first; connect and connect2 later stamp nano on whichever stream is current.
        this.fileStream = new FtsStream(this.localStream);
        this.fileStream.openForWrite();
    }

    // 第三步 初始化认证请求
    private void initAuth() throws IOException, FtpException {
        // Must run after connect or connect2, because the password digest mixes the configured
        // password MD5 with the seq just read from the server; after a reconnect the seq changes,
        // so the request is rebuilt.
        this.authReqDto = new FileDownloadAuthReqDto();
        // 接口版本号
        authReqDto.setApiVersion(this.config.getApiVersion());
        // 登录id(设备号）
        authReqDto.setUid(this.config.getUid());
        // 密码摘要 passwordMd5 + seq
        authReqDto.setPasswd(PasswordHelper.convert(this.config.getPasswdMd5(), this.seq));
        // 发起系统标识
        authReqDto.setSysname(this.sysname);
        // 远程文件名
        authReqDto.setFileName(this.remoteFileName);
        // 交易代码
        authReqDto.setTranCode(this.tranCode);
        // 客户端节点列表版本号
        authReqDto.setClientNodelistVersion(this.config.getNodelistVersion2());
        // 虚拟系统映射文件
        authReqDto.setVsysmap(this.vsysmap);
        // 目标系统标识
        authReqDto.setTargetSysname(this.targetSysname);
        // 长期保管的文件名
        authReqDto.setTargetFileName(this.targetFileName);
        // 挂载节点名称
        authReqDto.setMountNodeName(this.mountNodeName);
        // 压缩传输标识
        authReqDto.setCompressMode(this.compressMode);
        // byClient is inherited from BaseFtp and is also set on every data request in getFile.
        authReqDto.setByClient(byClient);
        //客户端IP
        authReqDto.setClientIp(config.getClientIp());
    }

    /**
     * 发起下载请求
     */
    public boolean doGetFile() throws IOException, FtpException {
        // Passes true for ifUpdateNodeList and a fresh FtpGetReport.
        return doGetFile(true, new FtpGetReport());
    }

    /**
     * An IOException is logged and swallowed, so the method then returns targetReturn, which is
     * false unless getFile ended on a last chunk; an FtpException is logged and rethrown. The
     * finally block closes socket and stream and refreshes config on every path, including the
     * early return for a missing file.
     */
    public boolean doGetFile(boolean ifUpdateNodeList, FtpGetReport report) throws FtpException {
        this.report = report;
        try {
            // 第零步 设立文件输出流前置检查
            check();
            // 第二步 连接
            connect();
            report.setSussConnect(true);
            // 第三步 初始化认证请求
            initAuth();
            // 第四步 认证
            auth();
            // 第七步 若认证响应包含目标节点地址信息，则重新连接
            reConnectCheck();
            report.setAuth(true);
            // 文件是否存在
            boolean fileExists = this.authRspDto.isFileExists();
            report.setFileExists(fileExists);
            // 更新配置信息
            updateConfig();

            if (!fileExists) {
                log.warn("nano:{}#文件不存在!#ipPort:{}:{}", nano, config.getServerIp(), config.getPort());
                report.setSussGetFile(false);
                return false;
            }

            // 第八步，下载文件
            getFile();
            // fileMd5 is taken from the final data response in getFile and handed to the stream
            // here.
            this.fileStream.finish(fileMd5);
            // 第九步 发布报告
            report();
        } catch (IOException e) {
            log.error("IOException err", e);
        } catch (FtpException e) {
            log.debug("nano:{}#下载失败#errCode:{},errMsg:{}", e.getNano(), e.getCode(), e.getMessage(), e);
            throw e;
        } finally {
            this.close();
            updateConfig();
        }
        // Reached after success or a swallowed IOException; the report then mirrors the return
        // value.
        report.setSussGetFile(targetReturn);
        return targetReturn;
    }

    /**
     * 第七步 重新连接
     */
    private void reConnectCheck() throws IOException, FtpException {
        String targetAddr = this.authRspDto.getTargetNodeAddr();
        // A null address or the literal "1" keeps the current connection; any other value is split
        // as host:port, so a value without a colon or with a non-numeric port fails here.
        if (null != targetAddr && !"1".equals(targetAddr)) {
            try {
                // A failure closing the first socket is only logged, so the switch to the target
                // node still proceeds.
                socket.close();
            } catch (IOException e) {
                log.error(LogSecurityHelper.getSafeLogParam(e.getMessage()), e);

            }
            String[] ipPort = targetAddr.split(":");
            String ip = ipPort[0].trim();
            int port = Integer.parseInt(ipPort[1]);
            // 关闭原输出流
            this.fileStream.close();
            // 第零步 设立文件输出流前置检查，新的输出流随后由 connect2 记下 nano 和地址
            check();
            // check has to come before connect2, because connect2 writes nano and the target
            // address onto the current fileStream.
            connect2(ip, port);
            report.setNano(nano);
            report.setSussConnect(true);
            // 第三步 初始化认证请求
            initAuth();
            // 第四步 认证
            auth();
        }
    }

    /**
     * 重新连接目标节点
     */
    private void connect2(String ip, int port) throws IOException, FtpException {
        log.info("开始重新建立传输连接{}:{}", ip, port);
        // Attempt i waits i times timeOutInterval: with an interval of 20000 ms and three attempts
        // the timeouts would be 20000, 40000 and 60000 ms, and the last failure is rethrown. The
        // interval here is the value connect already loaded from config.
        for (int i = 1; i <= timeOutRetryCount; i++) {
            try {
                currTimeOut = i * timeOutInterval;
                connect2(currTimeOut, ip, port);
                break;
            } catch (IOException e) {
                log.debug("nano:{}#connect failed#addr:{}:{}#超时次数:{}, 时间:{}",
                        nano, ip, port, i, currTimeOut, e);
                if (i == timeOutRetryCount) {
                    throw e;
                }
            }
        }

        // 获得输入、输出流
        in = socket.getInputStream();
        out = socket.getOutputStream();
        // 初始化服务器传来的nano seq
        initDto = readDtoAndCheck(socket, in, InitDto.class);
        nano = initDto.getNano();
        seq = initDto.getSeq();
        this.fileStream.setNano(nano);
        this.fileStream.setPropAddr(ip + ":" + port);
    }

    /**
     * 超时连接
     *
     * @param timeout
     * @throws IOException
     * @throws FtpException
     */
    private void connect2(int timeout, String ip, int port) throws IOException, FtpException {
        // A new Socket is created for each attempt, since a socket whose connect has failed is not
        // reused.
        socket = new Socket();
        SocketAddress socketAddress = new InetSocketAddress(ip, port);
        socket.connect(socketAddress, timeout);
    }

    /**
     * 第九步 报告
     *
     * @throws IOException
     */
    private void report() throws IOException {
        // Sends an empty data request whose chunk config marks both end and last chunk, which
        // closes the exchange with the server; it writes to out, so it must run before close.
        FileDownloadDataReqDto dataReqDto = new FileDownloadDataReqDto();
        ChunkConfig chunkConfig = new ChunkConfig();
        chunkConfig.setLastChunk(true);
        chunkConfig.setEnd(true);
        DtoStreamChunkHelper.writeAndFlushDto(out, dataReqDto, chunkConfig);
    }

    /**
     * Passes only when the configured client IP is non-empty and NetUtil.checkLocalIp accepts it;
     * an empty or null IP and a rejected IP both raise FTSE2515.
     */
    private void ipCheck() throws FtpException {
        //IP地址验证
        String clientIp = config.getClientIp();
        if (StringTool.isNotEmpty(clientIp)) {
            if (!NetUtil.checkLocalIp(clientIp)) {
                log.debug("客户端IP地址校验失败，IP：{}", clientIp);
                throw new FtpException("FTSE2515", "客户端IP地址校验失败，IP：" + clientIp);
            } else {
                log.debug("客户端IP地址校验成功，IP：{}", clientIp);
                return;
            }
        }
        log.debug("客户端IP地址校验失败，IP：{}", clientIp);
        throw new FtpException("FTSE2515", "客户端IP地址校验失败，IP：" + clientIp);
    }

    /**
     * 更新配置信息
     */
    private void updateConfig() throws FtpException {
        // With no auth response yet there is nothing to apply; this matters because doGetFile's
        // finally block calls here even when connect failed.
        if (this.authRspDto == null) {
            return;
        }
        this.config.updateConfig(this.authRspDto.getNodeList(), this.authRspDto.getServerNodelistVersion(), this.authRspDto.getVsysmap());
    }

    // 第二步 连接服务器
    private void connect() throws IOException, FtpException {
        log.info("开始建立传输连接{}:{}", this.config.getServerIp(), this.config.getPort());
        // Reloads the interval from config on each connect, overriding the SysConst default.
        this.timeOutInterval = this.config.getConnectTimeout();
        for (int i = 1; i <= timeOutRetryCount; i++) {
            try {
                currTimeOut = i * timeOutInterval;
                connect(currTimeOut);
                break;
            } catch (IOException e) {
                log.debug("nano:{}#connect failed#addr:{}:{}#超时次数:{}, 时间:{}",
                        nano, config.getServerIp(), config.getPort(), i, currTimeOut, e);
                if (i == timeOutRetryCount) {
                    throw e;
                }
            }
        }
        // 获得输入、输出流
        in = socket.getInputStream();
        out = socket.getOutputStream();
        // 初始化服务器传来的nano seq
        initDto = readDtoAndCheck(socket, in, InitDto.class);
        nano = initDto.getNano();
        seq = initDto.getSeq();
        this.fileStream.setNano(nano);
    }

    /**
     * 超时连接
     *
     * @param timeout
     * @throws IOException
     * @throws FtpException
     */
    private void connect(int timeout) throws IOException, FtpException {
        socket = new Socket();
        SocketAddress socketAddress = new InetSocketAddress(config.getServerIp(), config.getPort());
        socket.connect(socketAddress, timeout);
    }

    // 第四步 认证
    private void auth() throws IOException, FtpException {
        // 发送请求
        DtoStreamChunkHelper.writeAndFlushDto(out, authReqDto);
        authRspDto = readDtoAndCheck(socket, in, FileDownloadAuthRspDto.class);
        // A response with isAuth false becomes an FtpException carrying the server's code, nano
        // and message. On success the server's piece size and sleep time replace the local values,
        // and the file size and version are recorded on the output stream.
        if (!authRspDto.isAuth()) {
            throw new FtpException(authRspDto.getErrCode(), authRspDto.getNano(), authRspDto.getErrMsg());
        }
        this.nextPieceNum = this.authRspDto.getPieceNum();
        this.sleepTime = this.authRspDto.getSleepTime();
        this.pack = this.authRspDto.isPack();
        this.fileStream.setPropFileSize(this.authRspDto.getFileSize());
        this.fileStream.setPropFileVersion(this.authRspDto.getFileVersion());
    }

    // 第八步 下载文件
    private void getFile() throws IOException, FtpException {
        FileDownloadDataRspDto dataRspDto;
        // Each round trip requests data from position with the current piece size, then decodes
        // and writes whatever content came back; the loop runs at least once.
        do {
            if (forTest) ThreadSleepUtil.sleepSecondIgnoreEx(sleepSeconds);
            // The wait is the larger of the server's sleep and the global speed control's, e.g.
            // server 0 ms and control 200 ms gives 200 ms; a value of zero or less skips the
            // sleep.
            this.sleepTime = Math.max(this.sleepTime, NetworkSpeedCtrlHelper.getSleepTime());
            if (this.sleepTime > 0) ThreadSleepUtil.sleepIgnoreEx(this.sleepTime);
            // 封装数据请求对象
            FileDownloadDataReqDto dataReqDto = new FileDownloadDataReqDto(this.position);
            dataReqDto.setByClient(byClient);
            // 设置压缩模式
            dataReqDto.setCompressMode(this.compressMode);
            dataReqDto.setScrt(this.scrtFlag);
            dataReqDto.setSm4Code(this.config.getSM4Code());
            //设置下次读取数据时的片大小
            dataReqDto.setPieceNum(nextPieceNum);
            DtoStreamChunkHelper.writeAndFlushDto(out, dataReqDto);
            // 待读取返回需摘要信息的FileDownloadDataRsp对象
            dataRspDto = readDtoAndCheck(socket, in, FileDownloadDataRspDto.class);
            log.debug("nano:{}#完成分片下载#position:{},contLen:{},readLen:{}", nano, position, dataRspDto.getContLen(), dataRspDto.getReadLen());
            // 调整每片数据大小
            this.nextPieceNum = dataRspDto.getPieceNum();
            this.nextPieceNum = Math.min(this.nextPieceNum, NetworkSpeedCtrlHelper.getPieceNum());
            this.sleepTime = dataRspDto.getSleepTime();
            // 响应包含的的文件内容
            byte[] fileCont = dataRspDto.getFileCont();
            String SM4Code = "";
            // Null or empty content skips decryption, writing and the position update, but the end
            // flags below are still checked.
            if (fileCont != null && fileCont.length > 0) {
                // 是否需要解密
                log.debug("是否加密==={}", dataRspDto.isScrt());
                // Decryption follows the response's own isScrt flag, not the scrtFlag that was
                // requested.
                if (dataRspDto.isScrt()) {
                    SM4Code = dataRspDto.getSm4Code();
                    log.debug("获取到的SM4code");
                    // A null or empty key from the server falls back to Des.generateCode; a
                    // non-empty key must be exactly 16 characters or FtpException 9999 is thrown.
                    if ("".equals(SM4Code) || SM4Code == null) {
                        SM4Code = Des.generateCode();
                    } else {
                        if (SM4Code.length() != 16) {
                            log.error("秘钥长度非法，请检查····");
                            throw new FtpException("9999");
                        }
                    }
                    log.debug("客户端文件下载解密的SM4Key");
                    try {
                        //使用SM4秘钥解密文件内容
                        log.debug("秘钥信息····>");
                        // Any decryption failure is wrapped as FtpException FTSE2502.
                        fileCont = Des.decryptSM4(SM4Code, fileCont);
                    } catch (Exception e) {
                        throw new FtpException("FTSE2502", e);
                    }
                }
                // 是否需要解压
                String compressMode = dataRspDto.getCompressMode();
                // decompress is inherited; a null mode in the response means the content is
                // written as received.
                if (compressMode != null) {
                    fileCont = decompress(fileCont, compressMode);
                }
                //同步写
                this.fileStream.write(fileCont, fileCont.length);
                // 已下载文件长度
                position += fileCont.length;
            }
            // 已经是文件尾或者最后一块文件，结束循环
        } while (!(dataRspDto.isEnd() || dataRspDto.isLastChunk()));
        // targetReturn is true only when the loop ended on a last-chunk flag; ending on isEnd
        // alone leaves it false, and doGetFile returns that value.
        this.setFileBytes();
        this.targetReturn = dataRspDto.isLastChunk();
        this.fileMd5 = dataRspDto.getMd5();
    }

    /**
     * 关闭链接(外部调用)
     *
     * @throws FtpException
     */
    public void close() throws FtpException {
        // Each resource is set to null after closing, so a later call skips it; a socket close
        // failure raises FTSE0003 with the session nano.
        if (socket != null) {
            try {
                socket.close();
                socket = null;
            } catch (IOException e) {
                throw new FtpException("FTSE0003", nano);
            }
        }
        if (this.fileStream != null) {
            this.fileStream.close();
            this.fileStream = null;
        }
    }

    /**
     * 返回字节数组
     *
     * @return
     */
    public byte[] getFileBytes() {
        // Stays null until getFile has finished with an open stream.
        return this.fileBytes;
    }

    private void setFileBytes() {
        // Reads the bytes while the stream is still open; doGetFile's finally block later closes
        // it and sets fileStream to null.
        if (this.fileStream != null) {
            this.fileBytes = this.fileStream.getFileBytes();
        }
    }

    public String getSysname() {
        return sysname;
    }

    /**
     * 设置发起系统标识
     *
     * @param sysname
     */
    public void setSysname(String sysname) {
        // Sent as the originating system in the auth request, so it must be set before doGetFile.
        this.sysname = sysname;
    }

    /**
     * 获取交易代码
     */
    public String getTranCode() {
        return tranCode;
    }

    public void setTranCode(String tranCode) {
        this.tranCode = tranCode;
    }

    public String getRemoteFileName() {
        return remoteFileName;
    }

    public void setRemoteFileName(String remoteFileName) {
        this.remoteFileName = remoteFileName;
    }

    public String getLocalFileName() {
        return localFileName;
    }

    public void setLocalFileName(String localFilename) {
        this.localFileName = localFilename;
    }

    /**
     * 获取目标系统标识
     */
    public String getTargetSysname() {
        return targetSysname;
    }

    /**
     * targetSysname, targetFileName, mountNodeName and vsysmap are read when initAuth builds the
     * request, so changes after doGetFile starts have no effect on that download.
     */
    public void setTargetSysname(String targetSysname) {
        this.targetSysname = targetSysname;
    }

    /**
     * 获取长期保管的文件名
     */
    public String getTargetFileName() {
        return targetFileName;
    }

    public void setTargetFileName(String targetFileName) {
        this.targetFileName = targetFileName;
    }

    public String getVsysmap() {
        return vsysmap;
    }

    /**
     * Only this requested value goes into the auth request; the vsysmap returned by the server
     * goes to config through updateConfig instead.
     */
    public void setVsysmap(String vsysmap) {
        this.vsysmap = vsysmap;
    }

    /**
     * 是否是加密文件
     */
    public boolean isScrtFlag() {
        return scrtFlag;
    }

    /**
     * Sent on every data request, while decryption is decided by each response's isScrt flag.
     */
    public void setScrtFlag(boolean scrtFlag) {
        this.scrtFlag = scrtFlag;
    }

    /**
     * 获取压缩模式
     */
    public String getCompressMode() {
        return compressMode;
    }

    /**
     * Sent as the requested compression, while decompression uses the mode stated in each data
     * response.
     */
    public void setCompressMode(String compressMode) {
        this.compressMode = compressMode;
    }

    public String getMountNodeName() {
        return mountNodeName;
    }

    public void setMountNodeName(String mountNodeName) {
        this.mountNodeName = mountNodeName;
    }

    /**
     * Reflects the latest auth response and is false before authentication has succeeded.
     */
    public boolean isPack() {
        return pack;
    }
}
