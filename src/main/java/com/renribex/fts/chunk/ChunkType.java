/*
 * Maps each one-byte header type code to a message kind and to a factory for an empty DTO of that
 * kind. A reader turns the header byte into a constant with fromCode, then calls newDto to get an
 * object to fill. Codes are grouped by tens: 1 and 2 for init and exception, 11–14 for download
 * auth and data, 21–22 for node lists and 31–33 for file lists.
 */
package com.renribex.fts.chunk;

import com.renribex.fts.dto.BaseDto;
import com.renribex.fts.dto.ExceptionDto;
import com.renribex.fts.dto.FileDownloadAuthReqDto;
import com.renribex.fts.dto.FileDownloadAuthRspDto;
import com.renribex.fts.dto.FileDownloadDataReqDto;
import com.renribex.fts.dto.FileDownloadDataRspDto;
import com.renribex.fts.dto.FileListAuthRspDto;
import com.renribex.fts.dto.FileListReqDto;
import com.renribex.fts.dto.FileListRspDto;
import com.renribex.fts.dto.InitDto;
import com.renribex.fts.dto.NodeListReqDto;
import com.renribex.fts.dto.NodeListRspDto;

import java.util.function.Supplier;

/**
 * 报文类型：报文头中的类型码与报文对象的对应关系
 */
public enum ChunkType {
    Init(1, InitDto::new),
    Exception(2, ExceptionDto::new),
    FileDownloadAuthReq(11, FileDownloadAuthReqDto::new),
    FileDownloadAuthRsp(12, FileDownloadAuthRspDto::new),
    FileDownloadDataReq(13, FileDownloadDataReqDto::new),
    FileDownloadDataRsp(14, FileDownloadDataRspDto::new),
    NodeListReq(21, NodeListReqDto::new),
    NodeListRsp(22, NodeListRspDto::new),
    FileListReq(31, FileListReqDto::new),
    FileListRsp(32, FileListRspDto::new),
    FileListAuthRsp(33, FileListAuthRspDto::new),
    ;

    private final byte code;
    private final Supplier<BaseDto> creator;

    ChunkType(int code, Supplier<BaseDto> creator) {
        // The int is cast to a byte; every listed code fits in 1–33, so none wraps to a negative
        // value. Codes must stay unique because fromCode returns the first match.
        this.code = (byte) code;
        this.creator = creator;
    }

    public byte getCode() {
        return code;
    }

    public BaseDto newDto() {
        // Each call builds a fresh instance through the constructor reference, so decoded messages
        // never share an object.
        return creator.get();
    }

    public static ChunkType fromCode(byte code) {
        // Scans all 11 constants in declaration order; an unknown code throws
        // IllegalArgumentException rather than returning null.
        for (ChunkType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        throw new IllegalArgumentException("未知的报文类型:" + code);
    }
}
