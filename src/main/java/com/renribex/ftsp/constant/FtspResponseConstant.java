/*
 * Defines the response codes used during a transfer, each pairing a code string with a message,
 * and offers lookups between codes and constants. The success codes run from "0000" to "0003". The
 * failure codes are "9999" or start with "FTSE_" followed by a group letter (S, A or F, matching
 * the system, authentication and file messages) and a number. toErrCode maps a response to an
 * error code or null, getCodeMsg finds a message by its code, and getCode finds the constant and
 * falls back to FAIL.
 */
package com.renribex.ftsp.constant;

import org.apache.commons.lang3.StringUtils;

/**
 * @Title: FtspResponseConstant
 * @ProjectName ftsp
 * @Description: 响应码
 */
public enum FtspResponseConstant {
    /** 处理成功 */
    SUCCESS("0000", "成功"),
    /** 认证成功 */
    AUTH_SUCCESS("0001", "认证成功"),
    /** 文件校验成功 */
    FILE_CHECK_SUCCESS("0002","文件校验成功"),
    /**
     * 文件已存在，无需传输
     */
    FILE_REPEAT_SUCCESS("0003", "文件已存在，无需传输"),
    /** 处理失败 */
    FAIL("9999", "失败"),
    /**
     * System error handler fail
     */
    SYSTEM_ERROR("FTSE_S001", "系统异常"),
    /**
     * Connect error handler fail
     */
    CONNECT_ERROR("FTSE_S002", "连接异常"),
    /**
     * Parameter error
     */
    PARAM_ERROR("FTSE_S003", "参数错误"),
    /** 远程主机强迫关闭连接 */
    CONNECT_BREAK("FTSE_S004", "远程主机强迫关闭了一个现有的连接。"),
    /**
     * Authority fail
     */
    AUTH_FAIL("FTSE_A001", "认证失败"),
    /**
     * 用户不存在
     */
    AUTH_FAIL_USER_NOT_EXIST("FTSE_A002", "认证失败，用户不存在"),
    /**
     * 用户密码校验失败
     */
    AUTH_FAIL_USER_PASSWD_NOT_MATCH("FTSE_A003", "认证失败，用户密码校验失败"),
    /**
     * 用户密码加解密失败
     */
    AUTH_FAIL_USER_PASSWD_ENCRYPT_FAIL("FTSE_A004", "认证失败，用户密码加解密失败"),
    /**
     * 传输代码不存在
     */
    AUTH_FAIL_TRANSCODE_NOT_EXIST("FTSE_A005", "认证失败，传输代码不存在"),
    /**
     * 传输代码无上传权限
     */
    AUTH_FAIL_TRANSCODE_NO_PUT_AUTH("FTSE_A006", "认证失败，传输代码无该用户的上传权限"),
    /**
     * 传输代码无下载权限
     */
    AUTH_FAIL_TRANSCODE_NO_GET_AUTH("FTSE_A007", "认证失败，传输代码无该用户的下载权限"),
    /**
     * 下载路径错误，传输代码无该路径权限
     */
    AUTH_FAIL_TRANSCODE_GET_AUTH_PATH_WRONG("FTSE_A008", "认证失败，下载路径错误，传输代码无该路径权限"),
    /**
     * 当前传输代码所属节点组下无可用节点
     */
    AUTH_FAIL_TRANSCODE_NODE_NOT_EXIST("FTSE_A009", "认证失败,当前传输代码所属节点组下无可用节点"),
    /**
     * 传输代码不在该节点组下，切换连接
     */
    AUTH_FAIL_TRANSCODE_NODE_CHANGE("FTSE_A010", "认证失败,传输代码不在该节点组下，切换连接"),
    /**
     * 配置有误
     */
    AUTH_FAIL_NODE_PARAM_WRONG("FTSE_A011", "认证失败,当前节点配置有误"),
    /**
     * 验证失败，参数有误
     */
    AUTH_FAIL_PARAMETER_WRONG("FTSE_A012", "认证失败，参数有误"),
    /**
     * token无可用资源
     */
    AUTH_FAIL_TOKEN_EMPTY("FTSE_A013", "认证失败，token令牌无资源可用"),
    /**
     * 用户密码非SM4加密
     */
    AUTH_FAIL_USER_PASSWD_NOT_SM4("FTSE_A014", "认证失败，用户密码非国密加密"),
    /**
     * 用户ip禁止
     */
    AUTH_FAIL_USER_IP_NOT_ALLOW("FTSE_A015", "认证失败，用户ip被禁止"),
    /**
     * 文件校验失败
     */
    FILE_CHECK_FAIL("FTSE_F001","文件MD5校验失败"),
    /**
     * Local file not exist
     */
    LOCAL_FILE_NOT_EXIST("FTSE_F002","本地文件不存在"),
    /**
     * Remote file not exist
     */
    REMOTE_FILE_NOT_EXIST("FTSE_F003","远程文件不存在"),
    /**
     * Calculate file md5 fail
     */
    FILE_MD5_FAIL("FTSE_F004","文件MD5计算失败"),
    /**
     * Encrypt file fail
     */
    FILE_ENCRYPT_FAIL("FTSE_F005","文件加密失败"),
    /**
     * Decrypt file fail
     */
    FILE_DECRYPT_FAIL("FTSE_F006","文件解密失败"),
    /**
     * Compress file fail
     */
    FILE_COMPRESS_FAIL("FTSE_F007","文件压缩失败"),
    /**
     * Decompress file fail
     */
    FILE_DECOMPRESS_FAIL("FTSE_F008","文件解压缩失败"),
    /**
     * NOT FILE
     */
    NOT_FILE("FTSE_F009","路径非文件"),
    /**
     * NOT DIRECTORY
     */
    NOT_DIRECTORY("FTSE_F010","路径非文件夹"),
    /**
     * 覆盖模式为重名文件抛异常时存在重名文件
     */
    COVER_NAME_REPEAT("FTSE_F011","覆盖模式为重名文件抛异常，文件夹内有重名文件"),
    /**
     * create directory fail
     */
    CREATE_DIR_FAIL("FTSE_F012","创建文件夹失败"),
    /**
     * 临时文件重命名失败
     */
    TMP_FILE_RENAME_FAIL("FTSE_F013","临时文件重命名失败"),
    /**
     * 远程文件被其他进程占用
     */
    REMOTE_FILE_OCCUPIED("FTSE_F014","远程文件被其他进程占用"),
    /**
     * 本地文件被其他进程占用
     */
    LOCAL_FILE_OCCUPIED("FTSE_F015","本地文件被其他进程占用"),
    /**
     * Codes need to stay unique, since each lookup below returns the first constant in declaration
     * order whose code matches.
     */
    ;


    private String code;

    private String message;

    /**
     * 若为成功码，则修改为 null；为空时返回失败码
     * @param responseCode 原返回码
     * @return 转换后的返回码
     */
    public static String toErrCode(String responseCode) {
        // An empty or null code counts as failure: toErrCode("") returns "9999".
        if (StringUtils.isEmpty(responseCode)) {
            return FtspResponseConstant.FAIL.getCode();
        }

        // Only "0000" becomes null; the other success codes are returned unchanged, e.g.
        // toErrCode("0001") returns "0001", and so does any failure code such as "FTSE_F001".
        if (responseCode.equals(FtspResponseConstant.SUCCESS.getCode())) {
            return null;
        } else {
            return responseCode;
        }
    }

    /**
     * Scans the constants in order and returns the message of the first match. A null or empty
     * code, or one not declared here, gives null; for example getCodeMsg("FTSE_F001") returns the
     * MD5 check failure message.
     */
    public static String getCodeMsg(String code){
        if (StringUtils.isEmpty(code)){
            return null;
        }
        for (FtspResponseConstant ftspResponseConstant : values()){
            if (ftspResponseConstant.getCode().equals(code)){
                return ftspResponseConstant.getMessage();
            }
        }
        return null;
    }

    /**
     * Unlike getCodeMsg, this returns a constant in every case: empty input and an unknown code
     * both yield FAIL, so an unrecognised code cannot be told apart from a plain "9999" failure.
     */
    public static FtspResponseConstant getCode(String code) {
        if (StringUtils.isEmpty(code)){
            return FtspResponseConstant.FAIL;
        }
        for (FtspResponseConstant ftspResponseConstant : values()) {
            if (ftspResponseConstant.getCode().equals(code)) {
                return ftspResponseConstant;
            }
        }
        return FtspResponseConstant.FAIL;
    }

    public String getCode() {
        return code;
    }

    /**
     * Changing a code here also changes what toErrCode, getCodeMsg and getCode match, for every
     * caller.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    FtspResponseConstant(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
