/*
 * Encodes and decodes message bodies as big-endian binary in one byte array. The int constructor
 * builds a growing write buffer, and the array constructor wraps bytes for reading. writeIndex
 * marks the end of valid data, and readIndex advances as values are consumed. Strings and byte
 * arrays carry a length prefix, and a negative prefix decodes back to null. Nothing tags the
 * fields, so values must be read in exactly the order they were written.
 */
package com.renribex.fts.buffer;

import com.renribex.fts.constant.SysConst;

import java.util.Arrays;

/**
 * 报文体的读写缓冲：大端整数；字符串为 UTF-8，前缀长度（短串2字节，长串4字节），null 的长度为 -1
 */
public class ByteArrayBuf {

    private byte[] buf;
    private int writeIndex;
    private int readIndex;

    /**
     * 写缓冲，容量不足时自动扩展
     */
    public ByteArrayBuf(int initSize) {
        // The floor of 16 keeps ensure's doubling from starting at zero capacity; e.g. initSize 8
        // still allocates 16 bytes.
        this.buf = new byte[Math.max(initSize, 16)];
    }

    /**
     * 读缓冲
     */
    public ByteArrayBuf(byte[] bytes) {
        // The given array is used as-is, and setting writeIndex to its length makes every byte
        // readable through check.
        this.buf = bytes;
        this.writeIndex = bytes.length;
    }

    public byte[] toBytes() {
        // Returns a copy trimmed to the written length, so unused capacity is left out.
        return Arrays.copyOf(buf, writeIndex);
    }

    public void writeBoolean(boolean value) {
        ensure(1);
        buf[writeIndex++] = (byte) (value ? 1 : 0);
    }

    public boolean readBoolean() {
        check(1);
        return buf[readIndex++] != 0;
    }

    public void writeShort(int value) {
        ensure(2);
        buf[writeIndex++] = (byte) (value >>> 8);
        buf[writeIndex++] = (byte) value;
    }

    public short readShort() {
        check(2);
        // Masking each byte with 0xFF stops sign extension, and the left operand is read first, so
        // the high byte comes first; bytes FF FF read back as -1, the prefix of a null short
        // string.
        return (short) (((buf[readIndex++] & 0xFF) << 8) | (buf[readIndex++] & 0xFF));
    }

    public void writeInt(int value) {
        ensure(4);
        for (int shift = 24; shift >= 0; shift -= 8) {
            buf[writeIndex++] = (byte) (value >>> shift);
        }
    }

    public int readInt() {
        check(4);
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (buf[readIndex++] & 0xFF);
        }
        return value;
    }

    public void writeLong(long value) {
        writeInt((int) (value >>> 32));
        writeInt((int) value);
    }

    public long readLong() {
        // The left readInt runs first, which matches writeLong's high-then-low order; masking the
        // low half keeps a negative low int from setting the upper 32 bits.
        return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
    }

    public void writeShortString(String value) {
        if (null == value) {
            writeShort(-1);
            return;
        }
        byte[] bytes = value.getBytes(SysConst.DefCharset);
        // The limit counts UTF-8 bytes, not characters; a length of 32768 would read back through
        // readShort as negative and be decoded as null.
        if (bytes.length > Short.MAX_VALUE) {
            throw new IllegalArgumentException("字符串过长:" + bytes.length);
        }
        writeShort(bytes.length);
        writeRaw(bytes);
    }

    public String readShortString() {
        // readShort sign-extends, so any prefix of 0x8000 or higher yields len < 0 and returns
        // null.
        int len = readShort();
        return len < 0 ? null : new String(readRaw(len), SysConst.DefCharset);
    }

    public void writeLongString(String value) {
        writeBytes(null == value ? null : value.getBytes(SysConst.DefCharset));
    }

    public String readLongString() {
        byte[] bytes = readBytes();
        return null == bytes ? null : new String(bytes, SysConst.DefCharset);
    }

    public void writeBytes(byte[] bytes) {
        if (null == bytes) {
            writeInt(-1);
            return;
        }
        writeInt(bytes.length);
        writeRaw(bytes);
    }

    public byte[] readBytes() {
        int len = readInt();
        return len < 0 ? null : readRaw(len);
    }

    private void writeRaw(byte[] bytes) {
        ensure(bytes.length);
        System.arraycopy(bytes, 0, buf, writeIndex, bytes.length);
        writeIndex += bytes.length;
    }

    private byte[] readRaw(int len) {
        check(len);
        byte[] bytes = Arrays.copyOfRange(buf, readIndex, readIndex + len);
        readIndex += len;
        return bytes;
    }

    private void ensure(int len) {
        if (writeIndex + len > buf.length) {
            // Grows to twice the capacity or to the exact need, whichever is larger; with capacity
            // 16 and writeIndex 14, writing 4 bytes grows to 32, and writing 40 bytes grows to 54.
            buf = Arrays.copyOf(buf, Math.max(buf.length * 2, writeIndex + len));
        }
    }

    private void check(int len) {
        // The check throws before readIndex moves, so a short buffer consumes nothing from the
        // failed value.
        if (len < 0 || readIndex + len > writeIndex) {
            throw new IllegalStateException("报文长度不足: 需要" + len + "字节, 剩余" + (writeIndex - readIndex));
        }
    }
}
