/*
 * Names the extensions used for files created during a transfer, such as the completion marker,
 * temporary and lock files. Each includes its leading dot, so it can be appended straight to a
 * file name.
 */
package com.renribex.ftsp.constant;

/**
 * @Title: FileSuffix
 * @ProjectName ftsu
 * @Description: 文件后缀类型
 */
public enum  FileSuffix {
    CFG(".dcfscfg","传输完成说明文件"),
    TMP(".dcfstmp","传输过程临时文件"),
    TMP_ZIP(".dcfstmpzip","传输过程临时文件,文件夹传输"),
    LOCK(".dcfslock","传输过程锁文件"),
    ;

    private String suffix;

    private String description;

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    FileSuffix(String suffix, String description) {

        this.suffix = suffix;
        this.description = description;
    }

}
