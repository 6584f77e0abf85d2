/*
 * Static lookup from FTSE error codes to their Chinese messages, filled once in the static
 * initializer and not changed afterwards by this class. getCodeMsg returns null for a null or
 * unknown code, which FtpException uses to fall back to the code itself.
 */
package com.renribex.fts.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 错误码与错误信息
 */
public class FtpErrCode {

    /**
     * Written only during class initialization, which the JVM completes before any thread can call
     * getCodeMsg.
     */
    private static final Map<String, String> CODE_MSG = new HashMap<>();

    static {
        CODE_MSG.put("FTSE0003", "关闭连接失败");
        CODE_MSG.put("FTSE0502", "文件不存在");
        CODE_MSG.put("FTSE0505", "关闭文件失败");
        CODE_MSG.put("FTSE0506", "删除文件失败");
        CODE_MSG.put("FTSE0507", "文件重命名失败");
        CODE_MSG.put("FTSE0508", "文件内容MD5校验失败");
        CODE_MSG.put("FTSE0509", "读取文件失败");
        CODE_MSG.put("FTSE0510", "写入文件失败");
        CODE_MSG.put("FTSE0511", "文件操作异常");
        CODE_MSG.put("FTSE0513", "删除配置文件失败");
        CODE_MSG.put("FTSE0516", "配置文件加载失败");
        CODE_MSG.put("FTSE0517", "配置文件保存失败");
        CODE_MSG.put("FTSE0518", "目标文件已存在");
        CODE_MSG.put("FTSE1003", "文件加锁失败");
        CODE_MSG.put("FTSE1004", "文件解锁失败");
        CODE_MSG.put("FTSE2009", "api版本不同");
        CODE_MSG.put("FTSE2502", "文件解密失败");
        CODE_MSG.put("FTSE2503", "读取文件配置失败");
        CODE_MSG.put("FTSE2504", "保存文件配置失败");
        CODE_MSG.put("FTSE2515", "客户端IP地址校验失败");
        CODE_MSG.put("FTSE3011", "无可用的数据节点");
        CODE_MSG.put("FTSE3012", "连接数据节点失败");
    }

    /**
     * 返回码对应的信息，未知返回码为 null
     */
    public static String getCodeMsg(String code) {
        // e.g. "FTSE0502" returns "文件不存在", while "FTSE9999" or null returns null.
        return null == code ? null : CODE_MSG.get(code);
    }
}
