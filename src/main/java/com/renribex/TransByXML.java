/*
 * Builds a small XML request for a file transfer, broadcast or subscription, sends it to a server
 * over a plain socket, and prints both the request and the server's reply. A caller first stores
 * connection and file settings with config, then calls one operation method. That method picks the
 * message codes, has getXml assemble the document from the stored settings plus fixed defaults,
 * and passes the result to send. The instance fields are the only state shared between config and
 * later calls, so one instance reuses its last configuration for every request.
 */
package com.renribex;

import com.renribex.fts.security.LogSecurityHelper;
import com.renribex.ftsp.util.CloseUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 使用Xml协议传输文件
 */
public class TransByXML {
    /**
     * Used only in send, to record I/O failures; the request and the reply go to standard output
     * instead.
     */
    private static final Logger log = LoggerFactory.getLogger(TransByXML.class);
    /**
     * The same charset encodes the XML body and the six-digit length header, so the declared
     * length matches the bytes actually written.
     */
    private final String charset = "UTF-8";

    private String address = "";
    /**
     * config never changes port or timeOut, so every instance connects to 6005 and waits up to
     * 60000 ms for each read.
     */
    private int port = 6005;
    /**
     * No method of this class assigns opFlag or isDispatcher after construction, so every request
     * carries these initial values.
     */
    private String opFlag = "0";
    private int timeOut = 60000;
    private String isDispatcher = "false";
    private String uid = "";
    private String tranCode = "";
    private String clientFileName = "";
    private String fileName = "";
    /**
     * Sent as the subDir element. If config stores null here, escapeXml10 returns null and
     * StringBuilder appends the text null.
     */
    private String subDir = "true";

    public static void main(String[] args) {
    }

    /**
     * 广播文件测试代码
     */
    public static void broadcastFileTest() {
        // Each test builds a fresh instance, so settings from one test never carry into another.
        TransByXML transByXML = new TransByXML();
        String address = "203.0.113.10";
        String uid = "FTSM";
        String tranCode = "FTSM0000000009901";
        String clientFileName = "/home/nas/fileDir/FTSP/FTSP0000000009901/broadcastSource/broadcast.txt";
        String fileName = "/brocastTarget/broadcast.txt";
        String subDir = "true";
        transByXML.config(address, uid, tranCode, clientFileName, fileName, subDir);
        String castId = "B001";
        boolean async = false;
        transByXML.broadcastFile(castId, async);
    }

    /**
     * 广播目录测试代码
     */
    public static void broadcastDirTest() {
        TransByXML transByXML = new TransByXML();
        String address = "203.0.113.10";
        String uid = "FTSM";
        String tranCode = "FTSM0000000009901";
        String clientFileName = "/home/nas/fileDir/FTSP/FTSP0000000009901/broadcastSource/dir";
        String fileName = "/brocastTarget/dir";
        String subDir = "true";
        transByXML.config(address, uid, tranCode, clientFileName, fileName, subDir);
        String castId = "B001";
        boolean async = false;
        transByXML.broadcastDir(castId, async);
    }

    /**
     * 订阅文件测试代码
     */
    public static void subscribeFileTest() {
        TransByXML transByXML = new TransByXML();
        String address = "203.0.113.10";
        String uid = "FTSM";
        String tranCode = "FTSM0000000009901";
        String clientFileName = "/FTSP/FTSP0000000009901/subscribeTarget/subscribe.txt";
        String fileName = "/FTSP/FTSM0000000009901/subscribeSource/subscribe.txt";
        String subDir = "true";
        transByXML.config(address, uid, tranCode, clientFileName, fileName, subDir);
        String subscribeId = "SUB001";
        // The subscription id ends up in the transType element, not in a tag of its own.
        transByXML.subscribeFile(subscribeId);
    }

    /**
     * 订阅目录文件测试代码
     */
    public static void subscribeDirTest() {
        TransByXML transByXML = new TransByXML();
        String address = "203.0.113.10";
        String uid = "FTSM";
        String tranCode = "FTSM0000000009901";
        String clientFileName = "/FTSP/FTSP0000000009901/subscribeTarget/dir";
        String fileName = "/FTSP/FTSM0000000009901/subscribeSource/dir";
        String subDir = "true";
        transByXML.config(address, uid, tranCode, clientFileName, fileName, subDir);
        String subscribeId = "SUB001";
        transByXML.subscribeDir(subscribeId);
    }

    /**
     * 上传文件测试代码
     */
    public static void uploadFileTest() {
        TransByXML transByXML = new TransByXML();
        String address = "203.0.113.10";
        String uid = "FTSM";
        String tranCode = "FTSM0000000009901";
        String clientFileName = "/home/nas/fileDir/FTSP/FTSP0000000009901/uploadSource/uploadFile.txt";
        String fileName = "/uploadTarget/uploadFile.txt";
        String subDir = "true";
        transByXML.config(address, uid, tranCode, clientFileName, fileName, subDir);
        boolean async = false;
        transByXML.uploadFile(async);
    }

    /**
     * 上传目录测试代码
     */
    public static void uploadDirTest() {
        TransByXML transByXML = new TransByXML();
        String address = "203.0.113.10";
        String uid = "FTSM";
        String tranCode = "FTSM0000000009901";
        String clientFileName = "/home/nas/fileDir/FTSP/FTSP0000000009901/uploadSource/dir";
        String fileName = "/uploadTarget/dir";
        String subDir = "true";
        transByXML.config(address, uid, tranCode, clientFileName, fileName, subDir);
        boolean async = false;
        // This sends the same kind of request as uploadFileTest; only the two paths differ.
        transByXML.uploadFile(async);
    }

    /**
     * 下载文件测试代码
     */
    public static void downloadFileTest() {
        TransByXML transByXML = new TransByXML();
        String address = "203.0.113.10";
        String uid = "FTSM";
        String tranCode = "FTSM0000000009901";
        String clientFileName = "/home/nas/fileDir/FTSP/FTSP0000000009901/downloadTarget/downloadFile.txt";
        String fileName = "/FTSP/FTSM0000000009901/downloadSource/downloadFile.txt";
        String subDir = "true";
        transByXML.config(address, uid, tranCode, clientFileName, fileName, subDir);
        boolean async = false;
        transByXML.downloadFile(async);
    }

    /**
     * 下载目录测试代码
     */
    public static void downloadDirTest() {
        TransByXML transByXML = new TransByXML();
        String address = "203.0.113.10";
        String uid = "FTSM";
        String tranCode = "FTSM0000000009901";
        String clientFileName = "/home/nas/fileDir/FTSP/FTSP0000000009901/downloadTarget/dir";
        String fileName = "/FTSP/FTSM0000000009901/downloadSource/dir";
        String subDir = "true";
        transByXML.config(address, uid, tranCode, clientFileName, fileName, subDir);
        boolean async = false;
        transByXML.downloadFile(async);
    }

    /**
     * 配置传文件的地址，组织机构，处理流水，客户端本地文件名，服务端文件名及是否包含子目录。
     */
    public void config(String address, String uid,
                       String tranCode, String clientFileName, String fileName,
                       String subDir) {
        // Only these six fields change; port, timeOut, opFlag and isDispatcher keep their initial
        // values.
        this.address = address;
        this.uid = uid;
        this.tranCode = tranCode;
        this.clientFileName = clientFileName;
        this.fileName = fileName;
        this.subDir = subDir;
    }

    public void uploadFile(boolean async) {
        // async selects FileMsgFlag 701, otherwise 601. The transType value, 201 here and 202 in
        // downloadFile, is the only difference between the two requests.
        String xml = this.getXml(clientFileName, fileName, async ? "701" : "601", "201", tranCode, uid);
        this.send(xml);
    }

    public void downloadFile(boolean async) {
        String xml = this.getXml(clientFileName, fileName, async ? "701" : "601", "202", tranCode, uid);
        this.send(xml);
    }

    public void broadcastFile(String castId, boolean async) {
        String fileMsgFlag = "601";
        if (async) {
            fileMsgFlag = "701";
        }
        // The broadcast id is passed in the tranCode argument and uid is null. For castId B001,
        // getXml therefore writes castId and tranCode elements that both hold B001 and omits Uid;
        // the configured tranCode and uid are not sent.
        String xml = this.getXml(clientFileName, fileName, fileMsgFlag, "501", castId, null);
        this.send(xml);
    }

    public void broadcastDir(String castId, boolean async) {
        String fileMsgFlag = "601";
        if (async) {
            fileMsgFlag = "701";
        }
        // For the same settings this produces exactly the same XML as broadcastFile.
        String xml = this.getXml(clientFileName, fileName, fileMsgFlag, "501", castId, null);
        this.send(xml);
    }

    public void subscribeFile(String subscribeId) {
        // subscribeId is passed as transType. FileMsgFlag is 801 here and 804 in subscribeDir, and
        // the configured tranCode and uid are both sent.
        String xml = this.getXml(clientFileName, fileName, "801", subscribeId, tranCode, uid);
        this.send(xml);
    }

    public void subscribeDir(String subscribeId) {
        String xml = this.getXml(clientFileName, fileName, "804", subscribeId, tranCode, uid);
        this.send(xml);
    }

    private String getXml(String clientFileName, String fileName,
                          String fileMsgFlag, String transType, String tranCode, String uid) {

        StringBuilder sb = new StringBuilder();
        // Tags are written in a fixed order. Each optional tag is skipped when its value is null
        // or empty, since isNotEmpty rejects both.
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><FileRoot>");
        if (StringUtils.isNotEmpty(clientFileName)) {
            this.appendTag(sb, "ClientFileName", clientFileName);
        }
        if (StringUtils.isNotEmpty(fileName)) {
            this.appendTag(sb, "FileName", fileName);
        }

        if (StringUtils.isNotEmpty(fileMsgFlag)) {
            this.appendTag(sb, "FileMsgFlag", fileMsgFlag);
            // A castId element is added only for the values 501 or 504, and it takes its value
            // from the tranCode argument.
            if (fileMsgFlag.equals("501") || fileMsgFlag.equals("504")) {
                this.appendTag(sb, "castId", tranCode);
            }
        }

        if (StringUtils.isNotEmpty(transType)) {
            this.appendTag(sb, "transType", transType);
            // The broadcast methods pass transType 501, so this branch adds castId for them.
            if (transType.equals("501") || transType.equals("504")) {
                this.appendTag(sb, "castId", tranCode);
            }
        }

        if (StringUtils.isNotEmpty(tranCode)) {
            this.appendTag(sb, "tranCode", tranCode);
        }

        if (StringUtils.isNotEmpty(uid)) {
            this.appendTag(sb, "Uid", uid);
        }

        // These three tags are always present, unlike the optional tags above.
        this.appendTag(sb, "opFlag", opFlag);
        this.appendTag(sb, "subDir", subDir);
        this.appendTag(sb, "isDispatcher", isDispatcher);
        // absolutePath and msgType have the same fixed values in every request.
        sb.append("<absolutePath>true</absolutePath><msgType>0</msgType></FileRoot>");

        return sb.toString();
    }

    public void send(String xml) {
        Socket sc = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            System.out.println("----- 请求报文 开始-----");
            System.out.println(xml);
            System.out.println("----- 请求报文 结束-----");

            // Each call opens its own connection; nothing is pooled or reused between requests.
            sc = new Socket(address, port);
            // 读取超时时间，单位毫秒
            sc.setSoTimeout(timeOut);
            out = new DataOutputStream(sc.getOutputStream());

            byte[] body = xml.getBytes(charset);
            // The prefix counts bytes, not characters: a 250-byte body gives 000250, and each
            // multibyte UTF-8 character adds more than one to the count.
            String lenPrefix = String.format("%06d", body.length);
            out.write(lenPrefix.getBytes(charset));
            out.write(body);
            //读取返回的消息头，格式为000001（6个代表字节长度的数字）
            byte[] headLen = new byte[6];

            in = new DataInputStream(sc.getInputStream());
            // 应答可能分多个报文段到达，读满为止
            IOUtils.read(in, headLen, 0, 6);
            // IOUtils.read stops at end of stream and leaves unfilled slots as zero bytes, which
            // trim removes. A connection closed before any reply therefore gives an empty string
            // and takes the no-response branch.
            String resStr = new String(headLen, charset).trim();
            if (StringUtils.isNotEmpty(resStr)) {
                // A header of 000042 parses to 42, and exactly that many bytes are then read and
                // decoded as the reply.
                int len = Integer.parseInt(resStr);
                byte[] tmpBuf = new byte[len];
                IOUtils.read(in, tmpBuf, 0, len);
                String str = new String(tmpBuf, charset);
                System.out.println("----- 传输结果 开始-----");
                System.out.println(str);
                System.out.println("----- 传输结果 结束-----");
            } else {
                System.out.println("无响应数据");
            }
        } catch (IOException ex) {
            // Catches connect, timeout and read or write failures, since SocketTimeoutException is
            // an IOException. The message passes through LogSecurityHelper before it is logged.
            log.error(LogSecurityHelper.getSafeLogParam(ex.getMessage()), ex);
        } finally {
            // Runs on success and failure alike, closing both streams before the socket.
            CloseUtil.safeClose(in);
            CloseUtil.safeClose(out);
            CloseUtil.safeClose(sc);
        }
    }

    /**
     * Returns the same builder so calls can chain, though getXml ignores it. Escaping changes an
     * ampersand in a path into &amp; so the document stays well-formed.
     */
    private StringBuilder appendTag(StringBuilder sb, String tag, String value) {
        // Only the value is escaped. Tag names are literals supplied by getXml.
        sb.append("<").append(tag).append(">").append(StringEscapeUtils.escapeXml10(value)).append("</").append(tag).append(">");
        return sb;
    }


}
