/*
 * Runs sample transfers against an FTSP server with six request types: upload and download of a
 * single file by path, upload and download of in-memory bytes, and upload and download of a whole
 * directory. Every demo follows the same sequence. It builds the request with a remote path, a
 * local path or bytes where the transfer has one, and a transfer mode. It then calls config with
 * host, port, uid, password and trancode, calls configExt with seven extension values (plus
 * configExtForDir for directories), runs the transfer and prints the FtspFileResult as JSON. Each
 * demo builds its own request, so no state is shared between them.
 */
package com.renribex;

import com.alibaba.fastjson.JSON;
import com.renribex.fts.common.FtpException;
import com.renribex.ftsp.constant.TransMode;
import com.renribex.ftsp.entity.FtspDownloadDir;
import com.renribex.ftsp.entity.FtspDownloadFile;
import com.renribex.ftsp.entity.FtspDownloadStream;
import com.renribex.ftsp.entity.FtspFileResult;
import com.renribex.ftsp.entity.FtspUploadDir;
import com.renribex.ftsp.entity.FtspUploadFile;
import com.renribex.ftsp.entity.FtspUploadStream;
import com.renribex.ftsp.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FtspDemo {
    /**
     * Only the directory upload runs. IOException is declared so that main can also call the
     * stream demos, which throw it.
     */
    public static void main(String[] args) throws FtpException, IOException {
        uploadDirTest();
    }

    /**
     * Sends a local file by path. The remote name sits directly under "/", with no uid or trancode
     * folders, unlike the paths the download demos read from.
     */
    private static void uploadTest() throws FtpException {
        // 上传文件请求实例化
        String remoteFileName = "/testUploadFile.txt";
        String localFileName = "C:\\workspace\\test-file\\testUploadFile.txt";
        // Every demo uses TransMode.NORMAL. The request constructors take the int from getMode,
        // not the enum itself.
        int transMode = TransMode.NORMAL.getMode();
        FtspUploadFile ftspUploadFile = new FtspUploadFile(remoteFileName, localFileName, transMode);
        // 配置ftsp信息
        String serverHost = "203.0.113.10";
        Integer serverPort = 6002;
        String uid = "FTSP";
        String passwd = "${SM4}ENCRYPTED_PASSWORD_PLACEHOLDER";
        String trancode = "FTSP0000000009901";
        // config sets host, port, identity and trancode on this one request object. Each demo
        // repeats it because no request object is shared between demos.
        ftspUploadFile.config(serverHost, serverPort, uid, passwd, trancode);
        // 扩展参数配置
        Boolean writeCfg = null;
        Boolean repeatCheck = null;
        Integer pieceSize = null;
        Integer retryCount = null;
        Long retryInterval = null;
        Integer connectTimeOutMill = null;
        Boolean parallel = null;
        // All seven extension values are passed as null, so retry, piece size, timeout and
        // parallelism are left to configExt. To set one, give it a value here, keeping this
        // argument order.
        ftspUploadFile.configExt(writeCfg, repeatCheck, pieceSize, retryCount, retryInterval
                , connectTimeOutMill, parallel);
        // 通讯并处理应答数据
        FtspFileResult ftspFileResult = ftspUploadFile.doUploadFile();
        // 查看处理结果
        System.out.println("传输结果：" + ftspFileResult.isTransResult());
        System.out.println("uploadFileResult:" + JSON.toJSONString(ftspFileResult));
    }

    private static void downloadTest() throws FtpException {
        // 下载文件请求实例化
        String remoteFileName = "/FTSP/FTSP0000000009901/testUploadFile.txt";
        String localFileName = "C:\\workspace\\test-file\\download\\testUploadFile.txt";
        int transMode = TransMode.NORMAL.getMode();
        FtspDownloadFile ftspDownloadFile = new FtspDownloadFile(remoteFileName, localFileName, transMode);
        // 配置ftsp信息
        String serverHost = "203.0.113.10";
        Integer serverPort = 6002;
        String uid = "FTSP";
        String passwd = "${SM4}ENCRYPTED_PASSWORD_PLACEHOLDER";
        String trancode = "FTSP0000000009901";
        ftspDownloadFile.config(serverHost, serverPort, uid, passwd, trancode);
        // 扩展参数配置
        Boolean writeCfg = null;
        Boolean repeatCheck = null;
        Integer pieceSize = null;
        Integer retryCount = null;
        Long retryInterval = null;
        Integer connectTimeOutMill = null;
        Boolean parallel = null;
        ftspDownloadFile.configExt(writeCfg, repeatCheck, pieceSize, retryCount, retryInterval
                , connectTimeOutMill, parallel);
        // 通讯并处理应答数据
        FtspFileResult ftspFileResult = ftspDownloadFile.doDownloadFile();
        // 查看处理结果
        System.out.println("传输结果：" + ftspFileResult.isTransResult());
        System.out.println("downloadFileResult:" + JSON.toJSONString(ftspFileResult));
    }

    private static void uploadStreamTest() throws FtpException, IOException {
        // 上传流请求实例化
        String remoteFileName = "/testUploadStream.txt";
        String localFileName = "C:\\workspace\\test-file\\testUploadStream.txt";

        // The stream request receives these bytes rather than a path. FileUtil.fileToBytes
        // declares IOException, which is why this demo throws it.
        byte[] fileData = FileUtil.fileToBytes(new File(localFileName));

        int transMode = TransMode.NORMAL.getMode();
        FtspUploadStream ftspUploadStream = new FtspUploadStream(remoteFileName, fileData, transMode);
        // 配置ftsp信息
        String serverHost = "203.0.113.10";
        Integer serverPort = 6002;
        String uid = "FTSP";
        String passwd = "${SM4}ENCRYPTED_PASSWORD_PLACEHOLDER";
        String trancode = "FTSP0000000009901";
        ftspUploadStream.config(serverHost, serverPort, uid, passwd, trancode);
        // 扩展参数配置
        Boolean writeCfg = null;
        Boolean repeatCheck = null;
        Integer pieceSize = null;
        Integer retryCount = null;
        Long retryInterval = null;
        Integer connectTimeOutMill = null;
        Boolean parallel = null;
        ftspUploadStream.configExt(writeCfg, repeatCheck, pieceSize, retryCount, retryInterval
                , connectTimeOutMill, parallel);
        // 通讯并处理应答数据
        FtspFileResult ftspFileResult = ftspUploadStream.doUploadStream();
        // 查看处理结果
        System.out.println("传输结果：" + ftspFileResult.isTransResult());
        System.out.println("uploadStreamResult:" + JSON.toJSONString(ftspFileResult));
    }

    private static void downloadStreamTest() throws FtpException, IOException {
        // 下载流请求实例化
        String remoteFileName = "/FTSP/FTSP0000000009901/testUploadStream.txt";
        byte[] fileData = null;

        int transMode = TransMode.NORMAL.getMode();
        // There is no local path. The downloaded content is read from the request object with
        // getFileData once doDownloadStream has returned.
        FtspDownloadStream ftspDownloadStream = new FtspDownloadStream(remoteFileName, transMode);
        // 配置ftsp信息
        String serverHost = "203.0.113.10";
        Integer serverPort = 6002;
        String uid = "FTSP";
        String passwd = "${SM4}ENCRYPTED_PASSWORD_PLACEHOLDER";
        String trancode = "FTSP0000000009901";
        ftspDownloadStream.config(serverHost, serverPort, uid, passwd, trancode);
        // 扩展参数配置
        Boolean writeCfg = null;
        Boolean repeatCheck = null;
        Integer pieceSize = null;
        Integer retryCount = null;
        Long retryInterval = null;
        Integer connectTimeOutMill = null;
        Boolean parallel = null;
        ftspDownloadStream.configExt(writeCfg, repeatCheck, pieceSize, retryCount, retryInterval
                , connectTimeOutMill, parallel);
        // 通讯并处理应答数据
        FtspFileResult ftspFileResult = ftspDownloadStream.doDownloadStream();
        // 查看处理结果
        System.out.println("传输结果：" + ftspFileResult.isTransResult());
        System.out.println("downloadStreamResult:" + JSON.toJSONString(ftspFileResult));
        // new String(byte[], String) throws UnsupportedEncodingException, an IOException, if the
        // named charset is unsupported. Bytes that are not valid GBK decode to replacement
        // characters.
        String charset = "GBK";
        System.out.println("fileData:" + new String(ftspDownloadStream.getFileData(), charset));
    }

    private static void uploadDirTest() throws FtpException {
        // 上传目录请求实例化
        String remoteFileName = "/cupclear/20220627/dir";
        String localFileName = "C:\\workspace\\test-file\\dir";
        int transMode = TransMode.NORMAL.getMode();
        // Both paths name folders rather than files. The directory-specific options are set
        // separately through configExtForDir below.
        FtspUploadDir ftspUploadDir = new FtspUploadDir(remoteFileName, localFileName, transMode);
        // 配置ftsp信息
        String serverHost = "203.0.113.11";
        Integer serverPort = 6002;
        String uid = "CCBS";
        String passwd = "${SM4}ENCRYPTED_PASSWORD_PLACEHOLDER";
        String trancode = "CCBR0000000000010";
        ftspUploadDir.config(serverHost, serverPort, uid, passwd, trancode);
        // 扩展参数配置
        Boolean writeCfg = null;
        Boolean repeatCheck = null;
        Integer pieceSize = null;
        Integer retryCount = null;
        Long retryInterval = null;
        Integer connectTimeOutMill = null;
        Boolean parallel = null;
        ftspUploadDir.configExt(writeCfg, repeatCheck, pieceSize, retryCount, retryInterval
                , connectTimeOutMill, parallel);
        // 目录参数配置
        Boolean subDir = null;
        Boolean isAllInSameDir = null;
        Integer coverMode = null;
        List<String> targetFileNameList = null;
        // configExtForDir is called only on the directory requests, always after configExt. All
        // four values, including the target file name list, are null here.
        ftspUploadDir.configExtForDir(subDir, isAllInSameDir, coverMode, targetFileNameList);
        // 通讯并处理应答数据
        FtspFileResult ftspFileResult = ftspUploadDir.doUploadDir();
        // 查看处理结果
        System.out.println("传输结果：" + ftspFileResult.isTransResult());
        System.out.println("uploadDirResult:" + JSON.toJSONString(ftspFileResult));
    }

    private static void downloadDirTest() throws FtpException {
        // 下载目录请求实例化
        String remoteFileName = "/FTSP/FTSP0000000009901/dir";
        String localFileName = "C:\\workspace\\test-file\\download\\dir";
        int transMode = TransMode.NORMAL.getMode();
        // The local folder sits under "download", apart from the folder uploadDirTest sends from,
        // so downloaded files do not land on the upload demo's source files.
        FtspDownloadDir ftspDownloadDir = new FtspDownloadDir(remoteFileName, localFileName, transMode);
        // 配置ftsp信息
        String serverHost = "203.0.113.10";
        Integer serverPort = 6002;
        String uid = "FTSP";
        String passwd = "${SM4}ENCRYPTED_PASSWORD_PLACEHOLDER";
        String trancode = "FTSP0000000009901";
        ftspDownloadDir.config(serverHost, serverPort, uid, passwd, trancode);
        // 扩展参数配置
        Boolean writeCfg = null;
        Boolean repeatCheck = null;
        Integer pieceSize = null;
        Integer retryCount = null;
        Long retryInterval = null;
        Integer connectTimeOutMill = null;
        Boolean parallel = null;
        ftspDownloadDir.configExt(writeCfg, repeatCheck, pieceSize, retryCount, retryInterval
                , connectTimeOutMill, parallel);
        // 目录参数配置
        Boolean subDir = null;
        Boolean isAllInSameDir = null;
        Integer coverMode = null;
        List<String> targetFileNameList = null;
        ftspDownloadDir.configExtForDir(subDir, isAllInSameDir, coverMode, targetFileNameList);
        // 通讯并处理应答数据
        FtspFileResult ftspFileResult = ftspDownloadDir.doDownloadDir();
        // 查看处理结果
        System.out.println("传输结果：" + ftspFileResult.isTransResult());
        System.out.println("downloadDirResult:" + JSON.toJSONString(ftspFileResult));
    }
}
