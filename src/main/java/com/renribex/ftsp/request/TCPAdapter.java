/*
 * Performs one blocking request-reply exchange per call over a new socket that try-with-resources
 * closes afterwards.
 */
package com.renribex.ftsp.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renribex.ftsp.entity.dto.ResultDto;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * 向ftspServer查询端口发送一个请求并读取应答（每次请求一个连接）。
 * 双向报文格式与xml传输请求相同：6位十进制数字（报文体的UTF-8字节数），后接报文体。
 * 请求报文体为查询json，应答报文体为json对象，其data成员按所给类型读取；长度为0的应答返回null。
 */
public class TCPAdapter {
    // socket读超时时间，60秒
    private static final int TIME_OUT = 60 * 1000;

    private final String ip;
    private final int port;

    public TCPAdapter(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public <T> ResultDto<T> invoke(String request, Class<T> type) throws IOException {
        try (Socket sc = new Socket(ip, port)) {
            sc.setSoTimeout(TIME_OUT);
            byte[] body = request.getBytes(StandardCharsets.UTF_8);
            OutputStream out = sc.getOutputStream();
            // The length header is zero-padded to six digits, e.g. a 123-byte body is sent as
            // "000123"; the count is of UTF-8 bytes, not characters.
            out.write(String.format("%06d", body.length).getBytes(StandardCharsets.UTF_8));
            out.write(body);
            out.flush();

            DataInputStream in = new DataInputStream(sc.getInputStream());
            byte[] head = new byte[6];
            in.readFully(head);
            // Trim tolerates space padding around the digits, while the regex rejects an empty or
            // signed value before parseInt.
            String lenStr = new String(head, StandardCharsets.UTF_8).trim();
            if (!lenStr.matches("\\d+")) {
                throw new IOException("应答长度头错误：" + lenStr);
            }
            byte[] reply = new byte[Integer.parseInt(lenStr)];
            // readFully waits for exactly the announced length, failing with EOFException if the
            // peer closes early.
            in.readFully(reply);
            if (reply.length == 0) {
                return null;
            }
            JSONObject json = JSON.parseObject(new String(reply, StandardCharsets.UTF_8));
            // If the object has no data member, getObject returns null and the ResultDto wraps
            // null.
            return new ResultDto<>(json.getObject("data", type));
        }
    }
}
