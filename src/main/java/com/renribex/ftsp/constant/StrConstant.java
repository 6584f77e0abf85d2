package com.renribex.ftsp.constant;

/**
 * 字符串常量类
 */
public class StrConstant {
    /** SM4加密前缀  */
    public static final String SM4_PREFIX = "${SM4}";
    /** 字符编码  */
    public static final String DEFAULT_CHARSET = "UTF-8";
    /** 后缀分隔符  */
    public static final String SUFFIX_SEPARATOR = ".";
}
