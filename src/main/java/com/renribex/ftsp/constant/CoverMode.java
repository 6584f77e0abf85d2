/*
 * Lists the three ways to handle a file whose name already exists, each with a numeric mode from 0
 * to 2 and a description; the setters change the shared constant for all users.
 */
package com.renribex.ftsp.constant;

/**
 * 文件同名时，处理模式
 * 0:强制覆盖  1:重命文件添加后缀  2:重名文件抛异常
 */
public enum CoverMode {
    COVER_FORCE(0, "强制覆盖"),
    COVER_RENAME(1, "重命文件添加后缀"),
    COVER_THROW(2, "重名文件抛异常"),
    ;
    private int mode;
    private String description;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    CoverMode(int mode, String description) {
        this.mode = mode;
        this.description = description;
    }
}
