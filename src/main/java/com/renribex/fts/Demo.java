/*
 * Runs sample transfers against a file transfer server through the client classes. main fills the
 * static FTPConfig connection fields, then runs one test method. Each test builds one client
 * object (FtpPut, FtpGet, a stream variant or a directory variant) with the same transaction code,
 * mode and shared FtpClientConfig.getInstance(). It then calls that object's do method and prints
 * the returned path or boolean. Uploads send a desktop file under the name realName, and downloads
 * fetch that name from the transaction code's remote folder.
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;

/**
 * 客户端操作指引
 * 1、创建FtpClientConfig类实例，其为全局唯一变量，一次初始化即可，需与之关联对象应设置为其属性
 * 2、创建FtpPut/FtpGet/FtpPutStream/FtpGetStream等相关类实例，说明上传下载的相关参数
 * 3、通过doFile方法进行获取相关处理结果，doFile方法可重复执行，具体可看demo
 *
 */
public class Demo {
    /**
     * Passed to every client object as the transaction code; the remote paths used by the download
     * tests contain this same value as their folder.
     */
    private static final String TRANS_CODE = "TEST0000000000009";
    /**
     * Passed unchanged as the mode argument to every client constructor in this class.
     */
    private static final int MODE = 0;
    // 待上传 在本地存放文件的路径
    private static final String TEST_FILE_DIR = "C:/Users/Administrator/Desktop/";
    // 上传后的文件名
    private static final String realName = "test002.txt";
    // 服务器文件存放根路径
    private static final String REMOTE_BASE_DIR = "/EcifUser/TEST0000000000009/";

    /**
     * The static FTPConfig fields are assigned before any transfer object is built; only
     * uploadFileTest runs, so trying another transfer means calling that method here instead.
     */
    public static void main(String[] args) throws FtpException, IOException {
        FTPConfig.config = false;
        FTPConfig.serverConnect = "203.0.113.10:6002";
        FTPConfig.uid = "EcifUser";
        FTPConfig.passwd = "<PASSWORD>";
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
        // Resolves to the same desktop path that uploadFileTest and downloadFileTest write out in
        // full.
        String localFileName = TEST_FILE_DIR + realName;
        File localFile = new File(localFileName);
        // The file is decoded as GBK and the characters are encoded as GBK again, so the bytes
        // sent equal the file's bytes whatever the platform default charset is.
        byte[] localFileStream;
        // The whole file is held in memory as one byte array before upload, and try-with-resources
        // closes the reader and file stream even when reading throws.
        try (InputStreamReader reader = new InputStreamReader(new BufferedInputStream(new FileInputStream(localFile)),"gbk")) {
            localFileStream = IOUtils.toByteArray(reader, "gbk");
        }

        FtpPutStream ftpPutStream = new FtpPutStream(localFileStream, realName, TRANS_CODE, MODE, FtpClientConfig.getInstance());
        // doPutFile returns the server-side path as a string, which is printed as the result.
        String path = ftpPutStream.doPutFile();

        /*等待获取返回结果*/
        System.out.println("path:\n" + path);
    }

    /**
     * 流下载测试
     *
     */
    public static void downloadStreamTest() throws FtpException, IOException {
        String remoteFileName = "/EcifUser/TEST0000000000009/test002.txt";

        FtpGetStream ftpGetStream = new FtpGetStream(remoteFileName, TRANS_CODE, MODE, FtpClientConfig.getInstance());
        // getFileBytes is read only after doGetFile returns true; new String without a charset
        // decodes the bytes with the platform default charset.
        if (ftpGetStream.doGetFile()) {
            System.out.println(new String(ftpGetStream.getFileBytes()));
        } else {
            System.out.println("获取异常");
        }
    }


    /**
     * 上传文件测试
     *
     * @throws IOException
     * @throws FtpException
     */
    public static void uploadFileTest() throws FtpException, IOException {
        String localFileName = "C:/Users/Administrator/Desktop/test002.txt";

        // The local file name and the upload name are separate arguments, so the file may be
        // stored on the server under a different name than on disk.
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
        String remoteFileName = "/EcifUser/TEST0000000000009/test002.txt";
        String localFileName = "C:/Users/Administrator/Desktop/test002.txt";
        // Remote path comes first and local target second, the opposite order to FtpPut's
        // local-then-name arguments.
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
        String localFilePath = "C:/Users/Administrator/Desktop/test002.txt";
        /*文件上传名（相对路径）*/
        // Local path comes first, then the remote name; FtpGetDir below takes them the other way
        // round.
        FtpPutDir ftpPutDir = new FtpPutDir(localFilePath, "test002.txt", TRANS_CODE, true, MODE, FtpClientConfig.getInstance());
        ftpPutDir.doPutFileDir();
    }


    /**
     * 下载目录测试
     *
     * @throws FtpException
     */
    public static void downloadDirTest() throws FtpException {
        /*本地目录或文件名*/
        String localFilePath = "C:/Users/Administrator/Desktop/test002.txt";
        /*远端服务器存储目录或文件名*/
        String remoteFilePath = "/EcifUser/TEST0000000000009/test002.txt";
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
        // The directory download reports its outcome as a boolean, printed as true or false.
        boolean res = ftpGetDir.doGetFileDir();
        System.out.println("result:" + res);
    }
}
