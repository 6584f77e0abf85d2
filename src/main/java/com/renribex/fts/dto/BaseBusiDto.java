/*
 * Adds an error code, an error message and an ordered string tag map to business message bodies,
 * after the nano that BaseDto writes. Subclasses call super first, so the body reads nano,
 * errCode, errMsg, tag count, the key/value pairs, and then the subclass fields.
 */
package com.renribex.fts.dto;

import com.renribex.fts.buffer.ByteArrayBuf;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 业务报文基类：错误码、错误信息与扩展标签
 */
public abstract class BaseBusiDto extends BaseDto {

    private String errCode;
    private String errMsg;
    private Map<String, String> tags;

    @Override
    protected void selfToBytes(ByteArrayBuf byteArrayBuf) {
        super.selfToBytes(byteArrayBuf);
        byteArrayBuf.writeShortString(errCode);
        byteArrayBuf.writeShortString(errMsg);
        Map<String, String> tagMap = getTags();
        // getTags is used instead of the field so the map is never null; an empty map writes only
        // the 4-byte count 0.
        byteArrayBuf.writeInt(tagMap.size());
        for (Map.Entry<String, String> tag : tagMap.entrySet()) {
            byteArrayBuf.writeShortString(tag.getKey());
            byteArrayBuf.writeShortString(tag.getValue());
        }
    }

    @Override
    protected void selfFromBytes(ByteArrayBuf byteArrayBuf) {
        super.selfFromBytes(byteArrayBuf);
        errCode = byteArrayBuf.readShortString();
        errMsg = byteArrayBuf.readShortString();
        Map<String, String> tagMap = getTags();
        // Clearing first makes decoding into a reused object replace old tags rather than merge
        // them. Arguments are evaluated left to right, so each key is read before its value, and a
        // repeated key keeps the last value.
        tagMap.clear();
        int size = byteArrayBuf.readInt();
        for (int i = 0; i < size; i++) {
            tagMap.put(byteArrayBuf.readShortString(), byteArrayBuf.readShortString());
        }
    }

    @Override
    protected int objBytesLen() {
        // 100 is only an initial capacity estimate; ByteArrayBuf grows when it is exceeded.
        return super.objBytesLen() + 100;
    }

    /**
     * 扩展标签，首次访问时创建
     */
    public Map<String, String> getTags() {
        if (null == tags) {
            // LinkedHashMap keeps insertion order, so tags are written, and then read back, in the
            // order they were added.
            tags = new LinkedHashMap<>();
        }
        return tags;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
