/*
 * Runs the same sample transfers as Demo against a different user and transaction code. In this
 * class, remote paths are built by appending realName or a directory name to REMOTE_BASE_DIR, and
 * local paths use Windows backslashes. main sets the FTPConfig fields plus deleteCFG, then runs
 * only the file upload. The directory tests upload and download a folder named path004, and the
 * download goes into a sibling folder ending in -download.
 */
package com.renribex.fts;

import com.renribex.fts.client.FtpClientConfig;
import com.renribex.fts.client.FtpGet;
import com.renribex.fts.client.FtpGetDir;
import com.renribex.fts.client.FtpGetStream;
import com.renribex.fts.client.FtpPut;
import com.renribex.fts.client.FtpPutDir;
import com.renribex.fts.client.FtpPutStream;
import com.renribex.fts.common.FtpException;
import com.renribex.fts.constant.FTPConfig;
import com.renribex.fts.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 客户端操作指引
 * 1、创建FtpClientConfig类实例，其为全局唯一变量，一次初始化即可，需与之关联对象应设置为其属性
 * 2、创建FtpPut/FtpGet/FtpPutStream/FtpGetStream等相关类实例，说明上传下载的相关参数
 * 3、通过doFile方法进行获取相关处理结果，doFile方法可重复执行，具体可看demo
 *
 */
public class Demo2 {
    /**
     * Sent as the transaction code by every test; it is also the last folder of REMOTE_BASE_DIR,
     * so uploads and downloads meet in the same remote folder.
     */
    private static final String TRANS_CODE = "NDBT0000000000010";
    /**
     * Passed unchanged as the mode argument to every client constructor.
     */
    private static final int MODE = 0;
    // 待上传 在本地存放文件的路径
    private static final String TEST_FILE_DIR = "C:\\Users\\Administrator\\Desktop\\";
    // 服务器文件存放根路径
    private static final String REMOTE_BASE_DIR = "/FTSUser01/NDBT0000000000010/";
    // 上传后的文件名
    private static final String realName = "homeweblogicmediafileServergm_350346-开立账号凭证（联名）_T0283000276.txt";

    public static void main(String[] args) throws FtpException, IOException {
        FTPConfig.config = false;
        FTPConfig.serverConnect = "203.0.113.20:6002";
        FTPConfig.uid = "FTSUser01";
        FTPConfig.passwd = "${SM4}<ENCRYPTED_PASSWORD>";
        // deleteCFG is set in addition to the three connection fields Demo sets, before any client
        // object is built.
        FTPConfig.deleteCFG = false;
        uploadFileTest();
    }


    /**
     * 上传文件流测试
     *
     * @throws IOException
     * @throws FtpException
     */
    public static void uploadStreamTest()
            throws IOException, FtpException {
        String localFileName = TEST_FILE_DIR + realName;
        File localFile = new File(localFileName);
        byte[] localFileStream;
        // Unlike Demo, the reader is built without a charset, so the file is decoded with the
        // platform default; IOUtils here is the project's own com.renribex.fts.utils.IOUtils, not
        // the commons-io one.
        try (InputStreamReader reader = new InputStreamReader(new BufferedInputStream(new FileInputStream(localFile)))) {
            localFileStream = IOUtils.toByteArray(reader);
        }

        FtpPutStream ftpPutStream = new FtpPutStream(localFileStream, realName, TRANS_CODE, MODE, FtpClientConfig.getInstance());
        String path = ftpPutStream.doPutFile();

        /*等待获取返回结果*/
        System.out.println("path:\n" + path);
    }

    /**
     * 流下载测试
     *
     */
    public static void downloadStreamTest() throws FtpException, IOException {
        String remoteFileName = REMOTE_BASE_DIR + realName;

        FtpGetStream ftpGetStream = new FtpGetStream(remoteFileName, TRANS_CODE, MODE, FtpClientConfig.getInstance());
        if (ftpGetStream.doGetFile()) {
            // Success is reported only as the current thread id plus a message; the downloaded
            // bytes are not read.
            System.out.println(Thread.currentThread().getId() + "---下载成功" );
        } else {
            System.out.println("获取异常");
        }
    }


    /**
     * 上传文件测试   OK
     *
     * @throws IOException
     * @throws FtpException
     */
    public static void uploadFileTest() throws FtpException, IOException {
        // This literal is the same path as TEST_FILE_DIR + realName.
        String localFileName = "C:\\Users\\Administrator\\Desktop\\homeweblogicmediafileServergm_350346-开立账号凭证（联名）_T0283000276.txt";

        FtpPut ftpPut = new FtpPut(localFileName, realName, TRANS_CODE, MODE, FtpClientConfig.getInstance());
        String path = ftpPut.doPutFile();
        /*等待获取返回结果*/
        System.out.println("path:\n" + path);
    }

    /**
     * 下载文件测试
     *
     */
    public static void downloadFileTest() throws IOException, FtpException {
        String remoteFileName = REMOTE_BASE_DIR + realName;
        // The download goes into a download subfolder under the same file name, so it does not
        // overwrite the file that was uploaded.
        String localFileName = "C:\\Users\\Administrator\\Desktop\\download\\" + realName;

        FtpGet ftpGet = new FtpGet(remoteFileName, localFileName, TRANS_CODE, MODE, FtpClientConfig.getInstance());
        boolean res = ftpGet.doGetFile();
        System.out.println("result:" + res);
    }

    /**
     * 上传目录测试
     *
     * @throws FtpException
     */
    public static void uploadDirTest() throws FtpException {
        // Used both as the local sub-path under the desktop and as the remote directory name, so
        // local and remote layouts match.
        String dirName = "FTSUser01/FTSPTEST00000002/path004";
        // Yields a path mixing backslashes from TEST_FILE_DIR with the forward slashes in dirName.
        String localFilePath = TEST_FILE_DIR + dirName;
        FtpPutDir ftpPutDir = new FtpPutDir(localFilePath, dirName, TRANS_CODE, true, MODE, FtpClientConfig.getInstance());
        ftpPutDir.doPutFileDir();
    }


    /**
     * 下载目录测试   OK
     *
     * @throws FtpException
     */
    public static void downloadDirTest() throws FtpException {
        // Only the last directory name is used here, so the remote side is REMOTE_BASE_DIR +
        // "path004", while the local side is the desktop folder "path004-download".
        String dirName = "path004";
        /*本地目录或文件名*/
        String localFilePath = TEST_FILE_DIR + dirName + "-download";
        /*远端服务器存储目录或文件名*/
        String remoteFilePath = REMOTE_BASE_DIR + dirName;
        /*
         * 当localFilePath='C:/Use/test' remoteFilePath='/path'时
         * localFilePath为不存在的目录或文件
         *          则需要从/path的相对路径开始，在localFilePath这个目录下面创建一个test的目录，最终的目录结构为:
         *           /C:/Use/test/path1/test21.txt 等等文件
         *
         *
         *
         * localFilePath为存在的目录
         *      则/path下的所有文件直接拷贝到localFilePath目录下
         *      /C:/Use/test/test21.txt 等等文件
         * localFilePath为文件名时，我们只只能下载/path目录下的一个文件到此文件名下
         *      则/path/test21.txt 会下载到C:/Use/test/path下面为/C:/Use/test
         *
         * */

        FtpGetDir ftpGetDir = new FtpGetDir(remoteFilePath, localFilePath, TRANS_CODE, true, MODE, FtpClientConfig.getInstance());
        boolean res = ftpGetDir.doGetFileDir();
        System.out.println("result:" + res);
    }
}
