/*
 * Query outcome created only through its two factories: fail leaves data null and success fixes
 * the message text, so callers check isSuccess before using data.
 */
package com.renribex.ftsp.request.dto;

import com.alibaba.fastjson.JSONArray;

/**
 * 文件查询结果：成功时data为查到的文件属性列表，失败时msg为原因
 */
public class FtspFileQueryDto {
    private final boolean success;
    private final String msg;
    private final JSONArray data;

    /**
     * Private, so every instance comes from fail or success.
     */
    private FtspFileQueryDto(boolean success, String msg, JSONArray data) {
        this.success = success;
        this.msg = msg;
        this.data = data;
    }

    public static FtspFileQueryDto fail(String msg) {
        return new FtspFileQueryDto(false, msg, null);
    }

    public static FtspFileQueryDto success(JSONArray data) {
        return new FtspFileQueryDto(true, "查询成功", data);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public JSONArray getData() {
        return data;
    }
}
