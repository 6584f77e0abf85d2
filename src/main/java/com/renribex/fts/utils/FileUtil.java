/*
 * Deletes a file or a whole directory through commons-io, reporting the outcome as a boolean
 * rather than throwing.
 */
package com.renribex.fts.utils;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 删除文件或目录，null 或失败时不抛异常
     */
    public static boolean deleteQuietly(File file) {
        return FileUtils.deleteQuietly(file);
    }
}
