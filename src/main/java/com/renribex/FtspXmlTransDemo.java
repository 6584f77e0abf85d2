/*
 * Builds XML-style FTSP requests for broadcast, subscription, upload and download, each for a
 * single file or a whole directory, and returns the string each FtspXmlTransRequest call produces.
 * Every method creates its own request object, holds the listening address and paths in local
 * variables, and passes them in a single call, so the methods share nothing. main has an empty
 * body, so running the class performs no request.
 */
package com.renribex;

import com.renribex.fts.client.FtspXmlTransRequest;

public class FtspXmlTransDemo {
    public static void main(String[] args) {
    }

    /**
     * Broadcast takes no uid or trancode, only the address, the source and receiver paths, a
     * broadcast id and the async flag.
     */
    public static String broadcastFileTest() {
        // 文件广播xml方式数据请求
        FtspXmlTransRequest ftspXmlTransRequest = new FtspXmlTransRequest();
        String address = "203.0.113.12"; // ftsp监听地址
        // 以下路径源于FTP(S)服务的主目录(可在FTP(S)服务中查看到)，非程序服务部署路径
        String clientFileName = "/home/nas/fileDir/FTSP/FTSP0000000009901/broadcastSource/broadcast.txt";
        String targetFileName = "/brocastTarget/broadcast.txt"; // 接收方接收的文件路径名
        String castId = "B001"; // 广播id
        boolean async = false; // 是否异步
        return ftspXmlTransRequest.broadcastFile(address, clientFileName, targetFileName, castId, async);
    }

    public static String broadcastDirTest() {
        // 目录广播xml方式数据请求
        FtspXmlTransRequest ftspXmlTransRequest = new FtspXmlTransRequest();
        String address = "203.0.113.12"; // ftsp监听地址
        // 以下路径源于FTP(S)服务的主目录(可在FTP(S)服务中查看到)，非程序服务部署路径
        String clientFileName = "/home/nas/fileDir/FTSP/FTSP0000000009901/broadcastSource/dir";
        String targetFileName = "/brocastTarget/dir"; // 接收方接收的文件路径名
        // This is the same castId as the file broadcast demo.
        String castId = "B001"; // 广播id
        boolean async = false; // 是否异步
        boolean subDir = true; // 是否递归子目录
        // broadcastDir takes the same arguments as broadcastFile, with subDir added at the end.
        return ftspXmlTransRequest.broadcastDir(address, clientFileName, targetFileName, castId, async, subDir);
    }

    /**
     * Subscription names the subscriber's uid and trancode and has no async flag. Both of its
     * paths start at /FTSP rather than under /home/nas/fileDir.
     */
    public static String subscribeFileTest() {
        // 文件订阅xml方式数据请求
        FtspXmlTransRequest ftspXmlTransRequest = new FtspXmlTransRequest();
        String address = "203.0.113.12"; // 订阅方ftsp监听地址
        String uid = "FTSE"; // 订阅方FTSP配置的uid
        String tranCode = "FTSE0000000009901"; // 订阅方FTSP配置的trancode
        // 以下路径源于FTP(S)服务的主目录(可在FTP(S)服务中查看到)，非程序服务部署路径
        String clientFileName = "/FTSP/FTSP0000000009901/subscribeTarget/subscribe.txt";
        // The subscriber's trancode appears as a folder in the target path, while the client path
        // sits under the FTSP0000000009901 folder.
        String targetFileName = "/FTSP/FTSE0000000009901/subscribeSource/subscribe.txt";
        String subscribeId = "SUB001";
        return ftspXmlTransRequest.subscribeFile(address, uid, tranCode
                , clientFileName, targetFileName, subscribeId);
    }

    public static String subscribeDirTest() {
        // 目录订阅xml方式数据请求
        FtspXmlTransRequest ftspXmlTransRequest = new FtspXmlTransRequest();
        String address = "203.0.113.12"; // 订阅方ftsp监听地址
        String uid = "FTSE"; // 订阅方FTSP配置的uid
        String tranCode = "FTSE0000000009901"; // 订阅方FTSP配置的trancode
        // 以下路径源于FTP(S)服务的主目录(可在FTP(S)服务中查看到)，非程序服务部署路径
        String clientFileName = "/FTSP/FTSP0000000009901/subscribeTarget/dir";
        String targetFileName = "/FTSP/FTSE0000000009901/subscribeSource/dir";
        String subscribeId = "SUB001";
        // subDir is the last argument, after subscribeId.
        boolean subDir = true; // 是否递归子目录
        return ftspXmlTransRequest.subscribeDir(address, uid, tranCode
                , clientFileName, targetFileName, subscribeId, subDir);
    }

    /**
     * Unlike broadcast, upload passes this side's uid and trancode, and it keeps the async flag.
     */
    public static String uploadFileTest() {
        // 文件上传xml方式数据请求
        FtspXmlTransRequest ftspXmlTransRequest = new FtspXmlTransRequest();
        String address = "203.0.113.12"; // ftsp监听地址
        String uid = "FTSP"; // FTSP配置的uid
        String tranCode = "FTSP0000000009901"; // FTSP配置的trancode
        // 以下路径源于FTP(S)服务的主目录(可在FTP(S)服务中查看到)，非程序服务部署路径
        String clientFileName = "/home/nas/fileDir/FTSP/FTSP0000000009901/uploadSource/uploadFile.txt";
        String targetFileName = "/uploadTarget/uploadFile.txt";
        boolean async = false; // 是否异步
        return ftspXmlTransRequest.uploadFile(address, uid, tranCode
                , clientFileName, targetFileName, async);
    }

    public static String uploadDirTest() {
        // 目录上传xml方式数据请求
        FtspXmlTransRequest ftspXmlTransRequest = new FtspXmlTransRequest();
        String address = "203.0.113.12"; // ftsp监听地址
        String uid = "FTSP"; // FTSP配置的uid
        String tranCode = "FTSP0000000009901"; // FTSP配置的trancode
        // 以下路径源于FTP(S)服务的主目录(可在FTP(S)服务中查看到)，非程序服务部署路径
        String clientFileName = "/home/nas/fileDir/FTSP/FTSP0000000009901/uploadSource/dir";
        String targetFileName = "/uploadTarget/dir";
        boolean async = false; // 是否异步
        boolean subDir = true; // 是否递归子目录
        // subDir comes after async, in the same position as in broadcastDir and downloadDir.
        return ftspXmlTransRequest.uploadDir(address, uid, tranCode
                , clientFileName, targetFileName, async, subDir);
    }

    /**
     * For downloads, the client path points into downloadTarget and the target path into
     * downloadSource, so targetFileName names the source folder here, the reverse of the upload
     * demos.
     */
    public static String downloadFileTest() {
        // 文件下载xml方式数据请求
        FtspXmlTransRequest ftspXmlTransRequest = new FtspXmlTransRequest();
        String address = "203.0.113.12"; // ftsp监听地址
        String uid = "FTSP"; // FTSP配置的uid
        String tranCode = "FTSP0000000009901"; // FTSP配置的trancode
        // 以下路径源于FTP(S)服务的主目录(可在FTP(S)服务中查看到)，非程序服务部署路径
        String clientFileName = "/home/nas/fileDir/FTSP/FTSP0000000009901/downloadTarget/downloadFile.txt";
        String targetFileName = "/FTSP/FTSP0000000009901/downloadSource/downloadFile.txt";
        boolean async = false; // 是否异步
        return ftspXmlTransRequest.downloadFile(address, uid, tranCode
                , clientFileName, targetFileName, async);
    }

    public static String downloadDirTest() {
        // 目录下载xml方式数据请求
        FtspXmlTransRequest ftspXmlTransRequest = new FtspXmlTransRequest();
        String address = "203.0.113.12"; // ftsp监听地址
        String uid = "FTSP"; // FTSP配置的uid
        String tranCode = "FTSP0000000009901"; // FTSP配置的trancode
        // 以下路径源于FTP(S)服务的主目录(可在FTP(S)服务中查看到)，非程序服务部署路径
        String clientFileName = "/home/nas/fileDir/FTSP/FTSP0000000009901/downloadTarget/dir";
        String targetFileName = "/FTSP/FTSP0000000009901/downloadSource/dir";
        boolean async = false; // 是否异步
        boolean subDir = true; // 是否递归子目录
        // The argument order matches uploadDir: async, then subDir.
        return ftspXmlTransRequest.downloadDir(address, uid, tranCode
                , clientFileName, targetFileName, async, subDir);
    }
}
