/*
 * Sends file transfer requests to a server as XML messages over a plain socket. Each public
 * request method picks a transaction type code, builds the message with getXml and hands it to
 * send. send opens a new connection per message, writes a six-digit length header followed by the
 * UTF-8 body, then reads a reply in the same framing and prints it. The class keeps no state
 * between calls, so the methods can run from many threads at once, as main does with 50 concurrent
 * downloads.
 */
package com.renribex.fts;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransByXML {

    private static final Logger log = LoggerFactory.getLogger(TransByXML.class);

    // system property fts.xml.address, read once when the class loads
    private static final String address = System.getProperty("fts.xml.address", "203.0.113.40");
    /**
     * Fixed port; unlike the address, it cannot be changed by a system property.
     */
    private static final int port = 6005;
    /**
     * opFlag, subDir and isDispatcher are written into every message by getXml, whatever the
     * request type.
     */
    private static final String opFlag = "0";
    private static final String subDir = "true";
    private static final String isDispatcher = "true";
    /**
     * Socket read timeout in milliseconds: 60 * 1000 = 60,000, so a reply that stalls for a minute
     * ends the call with a timeout logged as an error.
     */
    private static final int timeOut = 60 * 1000;


    public static void main(String[] args) throws Exception {
        long pre = System.currentTimeMillis();

        // Starts 50 threads, 10 ms apart, each downloading the same remote file to the same local
        // path over its own connection.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            new Thread(() -> {
                downloadFile("/home/ftsp/fileDir/FTSUser01/FTSPTEST00000001/fts-client.zip", "/FTSUser01/FTSPTEST00000001/fts-client.zip", "601", "FTSPTEST00000001","FTSUser01");
            })
                    .
                            start();
        }


        // Nothing waits for the threads, so the printed seconds cover only starting them, e.g.
        // about 50 × 10 ms ≈ 0.500 plus thread start-up.
        long time = System.currentTimeMillis() - pre;
        DecimalFormat df = new DecimalFormat("0.000");
        String costTime = df.format((float) time / 1000);
        System.out.println(costTime);

    }


    public static void uploadFile(String clientFileName, String fileName, String fileMsgFlag, String tranCode, String uid) {
        // Each request method differs only in the type code it passes: upload 201, download 202,
        // broadcast 501.
        String xml = getXml(clientFileName, fileName, fileMsgFlag, "201", tranCode, uid);
        send(xml);
    }

    public static void downloadFile(String clientFileName, String fileName, String fileMsgFlag, String tranCode, String uid) {
        String xml = getXml(clientFileName, fileName, fileMsgFlag, "202", tranCode, uid);
        send(xml);
    }

    public static void broadcastFile(String clientFileName, String fileName, String fileMsgFlag, String tranCode, String uid) {
        String xml = getXml(clientFileName, fileName, fileMsgFlag, "501", tranCode, uid);
        send(xml);
    }

    public static void subscribeFile(String clientFileName, String fileName, String transType, String tranCode, String uid) {
        // Here "801" fills the fileMsgFlag position and the caller's value becomes transType, so
        // the argument roles differ from the upload and download methods.
        String xml = getXml(clientFileName, fileName, "801", transType, tranCode, uid);
        send(xml);
    }

    public static void subscribePath(String fileName, String transType, String tranCode, String uid) {
        // Passing an empty client file name makes getXml leave out the ClientFileName tag
        // entirely.
        String xml = getXml("", fileName, "804", transType, tranCode, uid);
        send(xml);
    }


    /**
     * Null or empty optional values are omitted rather than sent as empty tags, and castId is
     * added only for type 501. The tags always appear in this fixed order, and the fixed flags and
     * closing tags are always present.
     */
    private static String getXml(String clientFileName, String fileName, String fileMsgFlag, String transType, String tranCode, String uid) {

        StringBuilder sb = new StringBuilder();

        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><FileRoot>");
        if ("501".equals(transType)) {
            appendTag(sb, "castId", tranCode);
        }
        if (StringUtils.isNotEmpty(clientFileName)) {
            appendTag(sb, "ClientFileName", clientFileName);
        }

        if (StringUtils.isNotEmpty(fileName)) {
            appendTag(sb, "FileName", fileName);
        }
        if (StringUtils.isNotEmpty(fileMsgFlag)) {
            appendTag(sb, "FileMsgFlag", fileMsgFlag);
        }
        if (StringUtils.isNotEmpty(transType)) {
            appendTag(sb, "transType", transType);
        }
        if (StringUtils.isNotEmpty(tranCode)) {
            appendTag(sb, "tranCode", tranCode);
        }
        if (StringUtils.isNotEmpty(uid)) {
            appendTag(sb, "Uid", uid);
        }
        appendTag(sb, "opFlag", opFlag);
        appendTag(sb, "subDir", subDir);
        appendTag(sb, "isDispatcher", isDispatcher);
        sb.append("<absolutePath>true</absolutePath><msgType>0</msgType></FileRoot>");
        return sb.toString();
    }

    /**
     * 发送报文：6位长度头 + XML，读取同样格式的应答并打印
     */
    public static void send(String xml) {

        Socket sc = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            System.out.println(xml);
            sc = new Socket(address, port);
            sc.setSoTimeout(timeOut);
            out = new DataOutputStream(sc.getOutputStream());

            byte[] body = xml.getBytes(StandardCharsets.UTF_8);
            // The length counts UTF-8 bytes, not characters, so each Chinese character adds three;
            // a 250-byte body is sent with the header "000250".
            String lenPrefix = String.format("%06d", body.length);
            out.write(lenPrefix.getBytes(StandardCharsets.UTF_8));
            out.write(body);


            byte[] headLen = new byte[6];
            in = new DataInputStream(sc.getInputStream());
            // 应答可能分多个报文段到达，读满为止
            IOUtils.read(in, headLen, 0, 6);
            System.out.println("返回 len str：[" + new String(headLen, StandardCharsets.UTF_8) + "]");

            // The reply header is trimmed and parsed as a decimal length; a non-numeric header
            // throws NumberFormatException, which the IOException handler below does not catch, so
            // it reaches the caller.
            int len = Integer.parseInt(new String(headLen, StandardCharsets.UTF_8).trim());
            byte[] tmpBuf = new byte[len];
            IOUtils.read(in, tmpBuf, 0, len);

            String str = new String(tmpBuf, StandardCharsets.UTF_8);
            System.out.println("传输结果：" + str);
        } catch (IOException e) {
            log.error(e.getMessage());
        } finally {
            // Each resource is closed quietly and only if it was created, so a failure part way
            // through still releases whatever was opened.
            if (null != in) {
                IOUtils.closeQuietly(in);
            }
            if (null != out) {
                IOUtils.closeQuietly(out);
            }
            if (null != sc) {
                IOUtils.closeQuietly(sc);
            }
        }
    }


    private static StringBuilder appendTag(StringBuilder sb, String tag, String value) {
        // Only the value is escaped, e.g. "a&b" becomes "a&amp;b", so file names cannot break the
        // XML; tag names are inserted as given.
        return sb.append("<").append(tag).append(">").append(StringEscapeUtils.escapeXml10(value)).append("</").append(tag).append(">");
    }
}
