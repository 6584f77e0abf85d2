/*
 * Drains a Reader into an in-memory byte array, re-encoding with the platform default charset, so
 * the bytes depend on the machine.
 */
package com.renribex.fts.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * 流工具
 */
public class IOUtils {

    /**
     * 读出全部字符，按平台默认字符集编码为字节
     */
    public static byte[] toByteArray(Reader reader) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputStreamWriter writer = new OutputStreamWriter(out, Charset.defaultCharset());
        reader.transferTo(writer);
        // flush pushes the writer's buffered encoder output into the array before it is read.
        writer.flush();
        return out.toByteArray();
    }
}
