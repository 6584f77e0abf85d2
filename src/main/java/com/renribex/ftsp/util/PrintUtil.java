/*
 * Static helpers that build text fragments for log and error messages: status prefixes, dashed
 * banners and bracketed key='value' pieces. Nothing is stored besides the constant strings. Most
 * methods join their arguments by plain concatenation, so a null argument appears as the text
 * "null".
 */
package com.renribex.ftsp.util;

import org.apache.commons.lang3.StringUtils;

/**
 * 打印工具类
 *
 *
 */
public class PrintUtil {

    private static final String COMMON_LINE = "------------------------------";

    private static final String COMMON_LINE_HALF = "----------";

    private static final String SPACE = " ";

    /**
     * 不能为空
     */
    private static final String NOT_NULL = "不能为空";

    /**
     * 成功信息
     *
     * @param message
     * @return
     */
    public static String printSuccess(String message) {
        return "【✔】 " + message;
    }

    /**
     * 失败信息
     *
     * @param message
     * @return
     */
    public static String printFail(String message) {
        return "【✘】 " + message;
    }

    /**
     * 错误信息
     *
     * @param message
     * @return
     */
    public static String printError(String message) {
        return "【ERROR】 " + message;
    }

    /**
     * 分隔线
     *
     * @return
     */
    public static String printLine() {
        return COMMON_LINE;
    }

    public static String printHead(String head) {
        // Centres the title between two half lines: printHead("X") gives "---------- X
        // ----------".
        return COMMON_LINE_HALF + SPACE + head + SPACE + COMMON_LINE_HALF;
    }

    public static String getMessage(String originMessage, String extMessage) {
        // The extra text is appended after a ':' only when it is non-empty; otherwise the original
        // message comes back unchanged.
        if (StringUtils.isNotEmpty(extMessage)) {
            return originMessage + ":" + extMessage;
        }

        return originMessage;
    }

    public static String codeAndMsg(String code, String message) {
        return code + ":" + message;
    }

    public static String notNull(String str) {
        return str + NOT_NULL;
    }

    public static String localAndRemoteFileMd5(String localFileMd5, String remoteFileMd5) {
        return " localFileMd5:" + localFileMd5 + ", remoteFileMd5:" + remoteFileMd5;
    }

    public static String breakContinue(String tmpFileName, long pieceIndex) {
        return "临时文件[" + tmpFileName + "]存在，开始断点续传，" + " 起始pieceIndex：" + pieceIndex;
    }

    public static String breakContinueFileExist(String tmpFileName) {
        return "临时文件[" + tmpFileName + "]存在，并且是完整文件";
    }

    public static String loadFileSuccess(String fileName, String extMsg) {
        // A null extMsg adds nothing, but an empty one still adds a trailing ", ".
        return printSuccess("[" + fileName + "] 加载成功" + (null != extMsg ? ", " + extMsg : ""));
    }

    public static String loadFileFail(String fileName, String extMsg) {
        return printFail("[" + fileName + "] 加载失败" + (null != extMsg ? ", " + extMsg : ""));
    }

    public static String transCodeAndUid(String transCode, String uid) {
        // Example: transCode "T1" and uid "u9" give "[transCode='T1'][uid='u9']". Values are not
        // escaped, so a quote inside one is printed as is.
        return "[" + "transCode" + "='" + transCode + "']" + "[" + "uid" + "='" + uid + "']";
    }

    public static String transCodeAndRemoteFileName(String transCode, String remoteFileName) {
        return "[" + "transCode" + "='" + transCode + "']" + "[" + "remoteFileName" + "='" + remoteFileName + "']";
    }

    /**
     * Uses the same bracket format as the two methods above, with a key chosen by the caller.
     */
    public static String keyValue(String key, String value) {
        return "[" + key + "='" + value + "']";
    }

}
