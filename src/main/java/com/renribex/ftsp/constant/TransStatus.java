/*
 * Lists the stages of a transfer, numbered 0 to 6 in declaration order. The stages run from the
 * start through authentication, transfer and file check, then to finish, failure and end. The
 * setters rewrite the shared constant, so a changed code affects every user.
 */
package com.renribex.ftsp.constant;

/**
 * @Title: TransStatus
 * @ProjectName ftsp
 * @Description: 传输状态
 */
public enum TransStatus {
    /** 开始传输 */
    BEGIN(0,"开始传输"),
    /** 认证阶段 */
    AUTH(1,"认证阶段"),
    /** 传输阶段 */
    TRANS(2,"传输阶段"),
    /** 校验文件 */
    FILE_CHECK(3,"校验文件阶段"),
    /** 传输完成 */
    FINISH(4,"传输完成"),
    /** 传输失败 */
    ERROR(5,"传输失败"),
    /** 传输结束 */
    END(6,"传输结束");

    /** 状态码 */
    private Integer status;
    /** 状态描述 */
    private String description;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    TransStatus(Integer status, String description) {
        this.status = status;
        this.description = description;
    }
}
