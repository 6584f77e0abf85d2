/*
 * Path string helpers that normalize separators through PathUtil and take name or directory parts
 * with commons-io FilenameUtils.
 */
package com.renribex.fts.utils;

import com.renribex.ftsp.util.PathUtil;

import org.apache.commons.io.FilenameUtils;

/**
 * 文件名工具
 */
public class FileNameUtils {

    /**
     * 反斜杠统一为"/"，并合并连续的分隔符
     */
    public static String removeRepeatFileSeparator(String fileName) {
        return PathUtil.removeRepeatFileSeparator(fileName);
    }

    /**
     * 合并连续分隔符并去掉结尾的分隔符（根目录"/"保留）
     */
    public static String removeLastFileSeparator(String fileName) {
        fileName = removeRepeatFileSeparator(fileName);
        // The length check keeps a lone "/" intact; only one trailing character is dropped, so
        // "a/b/" becomes "a/b".
        if (fileName.length() > 1 && fileName.endsWith("/")) {
            fileName = fileName.substring(0, fileName.length() - 1);
        }
        return fileName;
    }

    /**
     * 文件名（不含目录）
     */
    public static String getName(String fileName) {
        return FilenameUtils.getName(fileName);
    }

    /**
     * 所在目录（不含结尾分隔符）
     */
    public static String getPath(String fileName) {
        // Normalizing first lets the parent of "a//b/c.txt" come out as "a/b"; a bare name such as
        // "c.txt" gives an empty string.
        return FilenameUtils.getFullPathNoEndSeparator(removeRepeatFileSeparator(fileName));
    }
}
