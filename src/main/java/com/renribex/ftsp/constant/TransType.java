/*
 * Identifies six transfer kinds by a string name such as "uploadFile" and a description: upload or
 * download of a file, a stream or a directory. Each static helper first resolves the name with
 * getByName. It then classifies the result as a directory, upload or download transfer, or maps it
 * to a message flag. An unknown or null name makes the helpers return null or false.
 */
package com.renribex.ftsp.constant;

import org.apache.commons.lang3.StringUtils;

/**
 * @Title: TransType
 * @ProjectName ftsp
 * @Description: 传输类型
 */
public enum  TransType {
    /** 上传文件 */
    UPLOAD_FILE("uploadFile" , "上传文件"),
    /** 上传文件流 */
    UPLOAD_STREAM("uploadStream" , "上传文件流"),
    /** 上传文件夹 */
    UPLOAD_DIR("uploadDir" , "上传文件夹"),
    /** 下载文件 */
    DOWNLOAD_FILE("downloadFile", "下载文件"),
    /** 下载文件流 */
    DOWNLOAD_STREAM("downloadStream", "下载文件流"),
    /** 下载文件夹 */
    DOWNLOAD_DIR("downloadDir", "下载文件夹");


    /**
     * 根据名称获取描述
     * @param name 传输类型名称
     * @return 描述，名称未知时为 null
     */
    public static String getDescriptionByName(String name) {
        // Empty input is rejected before the lookup, though getByName would also return null for
        // it.
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        TransType transType = getByName(name);
        if (null == transType) {
            return null;
        }
        return transType.getDescription();
    }
    /**
     * Matches by exact, case-sensitive comparison against each constant's name, so "UploadFile"
     * returns null. A null name also returns null, because equals(null) is false.
     */
    public static TransType getByName(String name) {
        TransType[] values = values();
        if (null == values || values.length <= 0) {
            return null;
        } else {
            for (TransType transType : values) {
                if (transType.getName().equals(name)) {
                    return transType;
                }
            }
        }
        return null;
    }

    /**
     * 根据名称判断是否为文件夹
     * @param name 传输类型名称
     * @return 是否为文件夹传输
     */
    public static boolean isDir(String name){
        // For example, isDir("downloadDir") is true and isDir("downloadStream") is false.
        final TransType transType = getByName(name);
        if (null == transType) {
            return false;
        }
        if (transType.equals(DOWNLOAD_DIR) || transType.equals(UPLOAD_DIR)) {
            return true;
        }

        return false;
    }

    /**
     * 根据名称判断是否为上传
     * @param name 传输类型名称
     * @return 是否为上传
     */
    public static boolean isUpload(String name){
        // Covers the file, stream and directory variants, so isUpload("uploadDir") is true.
        final TransType transType = getByName(name);
        if (null == transType) {
            return false;
        }
        if (transType.equals(UPLOAD_FILE) || transType.equals(UPLOAD_STREAM) || transType.equals(UPLOAD_DIR)) {
            return true;
        }

        return false;
    }

    /**
     * 根据名称判断是否为下载
     * @param name 传输类型名称
     * @return 是否为下载
     */
    public static boolean isDownload(String name){
        final TransType transType = getByName(name);
        if (null == transType) {
            return false;
        }
        if (transType.equals(DOWNLOAD_FILE) || transType.equals(DOWNLOAD_STREAM) || transType.equals(DOWNLOAD_DIR)) {
            return true;
        }

        return false;
    }

    /**
     * 根据交易代码获取报文标识
     * @param name 交易代码
     * @return 报文标识
     */
    public static String getFileMsgFlagByName(String name) {
        final TransType transType = getByName(name);
        if (null == transType) {
            return null;
        }
        // Files and streams share a flag: "uploadStream" gives "201" like "uploadFile", both
        // download kinds give "202", and directory transfers use the separate flags "401" and
        // "402".
        if (transType.equals(UPLOAD_FILE) || transType.equals(UPLOAD_STREAM)) {
            return "201";
        }
        if (transType.equals(DOWNLOAD_FILE) || transType.equals(DOWNLOAD_STREAM)) {
            return "202";
        }
        if (transType.equals(UPLOAD_DIR)) {
            return "401";
        }
        if (transType.equals(DOWNLOAD_DIR)) {
            return "402";
        }
        return null;
    }
    /** 传输类型名称 */
    private String name;
    /** 描述 */
    private String description;

    public String getName() {
        return name;
    }

    /**
     * Renaming a constant changes what getByName matches, and so how every helper here classifies
     * incoming names.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    TransType(String name, String description) {
        this.name = name;
        this.description = description;
    }
}
