/*
 * Holds connection settings as static fields, so a value set anywhere is seen by every later
 * reader in the same process. Each setter simply overwrites its field with no checks; uid, passwd
 * and SM4Code start empty and must be set by the caller before use. config starts true, and
 * apiVersion carries a fixed default unless setApiVersion replaces it.
 */
package com.renribex.fts.constant;

/**
 * FPT 业务流水 制单码常量管理类
 */
public class FTPConfig {
    //是否进行配置
    public static boolean config = true;
    //FPT 服务端连接地址
    public static String serverConnect = "";
    /**
     * Kept as text, so any caller that needs a number must parse it; the default is "10".
     */
    public static String timeout = "10";
    //客户端IP
    public static String clientIp = "";
    // 用户ID
    public static String uid = "";
    // 用户密码
    public static String passwd = "";
    // 制单码(国密码)，不内置密钥，由 setSM4Code 设置
    public static String SM4Code = "";
    // 是否删除传输配置文件；仅保存设置，现有代码未读取
    public static boolean deleteCFG = true;

    //FPT 接口版本信息
    public static String apiVersion = "201809101526";

    public static boolean isConfig() {
        return config;
    }

    public static void setConfig(boolean config) {
        FTPConfig.config = config;
    }

    public static String getServerConnect() {
        return serverConnect;
    }

    public static void setServerConnect(String serverConnect) {
        FTPConfig.serverConnect = serverConnect;
    }

    public static String getTimeout() {
        return timeout;
    }

    public static void setTimeout(String timeout) {
        FTPConfig.timeout = timeout;
    }

    public static String getClientIp() {
        return clientIp;
    }

    public static void setClientIp(String clientIp) {
        FTPConfig.clientIp = clientIp;
    }

    public static String getUid() {
        return uid;
    }

    public static void setUid(String uid) {
        FTPConfig.uid = uid;
    }

    public static String getPasswd() {
        return passwd;
    }

    public static void setPasswd(String passwd) {
        FTPConfig.passwd = passwd;
    }

    public static String getSM4Code() {
        return SM4Code;
    }

    public static void setSM4Code(String SM4Code) {
        FTPConfig.SM4Code = SM4Code;
    }

    public static String getApiVersion() {
        return apiVersion;
    }

    public static void setApiVersion(String apiVersion) {
        FTPConfig.apiVersion = apiVersion;
    }
}
