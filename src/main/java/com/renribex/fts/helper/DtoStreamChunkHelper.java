/*
 * Frames messages on a byte stream: writeAndFlushDto builds one array holding header and body and
 * sends it with a single write plus flush, and readDto reads the header, then exactly the body,
 * and rebuilds the message from the type code. The one-argument write takes the flags from the
 * message itself; the three-argument form lets a non-null ChunkConfig override them.
 */
package com.renribex.fts.helper;

import com.renribex.fts.chunk.ChunkConfig;
import com.renribex.fts.chunk.ChunkType;
import com.renribex.fts.dto.BaseDto;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 报文的帧格式：4字节长度(其后的字节数) + 1字节类型码 + 1字节标志(bit0 end, bit1 lastChunk) + 报文体
 */
public class DtoStreamChunkHelper {

    private static final int FLAG_END = 1;
    private static final int FLAG_LAST_CHUNK = 2;

    /**
     * 发送报文，标志取自报文本身
     */
    public static void writeAndFlushDto(OutputStream out, BaseDto dto) throws IOException {
        writeAndFlushDto(out, dto, null);
    }

    /**
     * 发送报文，chunkConfig 不为 null 时标志取自它
     */
    public static void writeAndFlushDto(OutputStream out, BaseDto dto, ChunkConfig chunkConfig) throws IOException {
        boolean end = null == chunkConfig ? dto.isEnd() : chunkConfig.isEnd();
        boolean lastChunk = null == chunkConfig ? dto.isLastChunk() : chunkConfig.isLastChunk();
        byte[] body = dto.toBytes();
        // The length counts the type and flag bytes too: a 10-byte body gives len 12 and a 16-byte
        // frame, with the length written big-endian first.
        int len = body.length + 2;
        byte[] frame = new byte[4 + len];
        frame[0] = (byte) (len >>> 24);
        frame[1] = (byte) (len >>> 16);
        frame[2] = (byte) (len >>> 8);
        frame[3] = (byte) len;
        frame[4] = dto.getChunkType().getCode();
        frame[5] = (byte) ((end ? FLAG_END : 0) | (lastChunk ? FLAG_LAST_CHUNK : 0));
        System.arraycopy(body, 0, frame, 6, body.length);
        out.write(frame);
        out.flush();
    }

    /**
     * 读取一个报文，按类型码生成报文对象
     */
    public static BaseDto readDto(InputStream in) throws IOException {
        DataInputStream dataIn = new DataInputStream(in);
        int len = dataIn.readInt();
        // A length under 2 cannot hold type and flags; the check also catches negative values
        // before the array allocation.
        if (len < 2) {
            throw new IOException("报文长度错误:" + len);
        }
        byte type = dataIn.readByte();
        int flags = dataIn.readByte();
        byte[] body = new byte[len - 2];
        dataIn.readFully(body);
        BaseDto dto;
        try {
            dto = ChunkType.fromCode(type).newDto();
            dto.fromBytes(body);
        } catch (RuntimeException e) {
            throw new IOException("报文解析失败:" + e.getMessage(), e);
        }
        // Flags are applied after fromBytes, so the header's bits are what the caller sees.
        dto.setEnd((flags & FLAG_END) != 0);
        dto.setLastChunk((flags & FLAG_LAST_CHUNK) != 0);
        return dto;
    }
}
