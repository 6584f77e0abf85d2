/*
 * Builds and normalises transfer paths. Each combine method first rejects a file name that
 * contains a ".." segment. It then joins root, optional directory and name with File.separator and
 * passes the result to removeRepeatFileSeparator, which turns backslashes into '/' and collapses
 * runs. absolutePathToDownloadRelativePath reverses the join by stripping a normalised root
 * prefix, and renameRepeat makes numbered names for duplicates.
 */
package com.renribex.ftsp.util;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 *
 * 路径工具
 *
 *
 *
 */
public class PathUtil {

    /**
     * 组合文件上传服务端文件地址
     *
     * @param fileRootPath
     * @param uploadPutAuthDirectory
     * @param remoteFileName
     * @return
     */
    public static String combineUploadRemoteFileName(String fileRootPath, String uploadPutAuthDirectory, String remoteFileName) {
        // A null remoteFileName passes this check but then fails with a NullPointerException at
        // startsWith, so callers must supply a name.
        checkNoParentSegment(remoteFileName);

        if (null == uploadPutAuthDirectory) {
            uploadPutAuthDirectory = "";
        }

        if (null == fileRootPath) {
            fileRootPath = "";
        }

        String separator = File.separator;

        if (!fileRootPath.endsWith(separator)) {
            fileRootPath = fileRootPath + separator;
        }

        if (!remoteFileName.startsWith(separator)) {
            remoteFileName = separator + remoteFileName;
        }

        // The directory is not added again when the name already begins with it, and an empty or
        // null directory always matches. Example with '/': root "/data", directory "/up" and name
        // "up/a.txt" turns the name into "/up/a.txt", which matches and gives "/data/up/a.txt".
        if (remoteFileName.startsWith(uploadPutAuthDirectory)) {
            return removeRepeatFileSeparator(fileRootPath + remoteFileName);
        }

        return removeRepeatFileSeparator(fileRootPath + uploadPutAuthDirectory + remoteFileName);
    }

    /**
     *
     * 组合相对的上传文件地址
     *
     * @param uploadDirectory
     * @param remoteFileName
     * @return
     */
    public static String combineRelativeUploadRemoteFileName(String uploadDirectory, String remoteFileName) {
        checkNoParentSegment(remoteFileName);

        if (null == uploadDirectory) {
            uploadDirectory = "";
        }

        String separator = File.separator;

        if (!remoteFileName.startsWith(separator)) {
            remoteFileName = separator + remoteFileName;
        }

        if (remoteFileName.startsWith(uploadDirectory)) {
            return removeRepeatFileSeparator(remoteFileName);
        }

        // Unlike the upload variant no root is prefixed, so directory "/up" and name "a.txt" give
        // "/up/a.txt".
        return removeRepeatFileSeparator(uploadDirectory + remoteFileName);
    }


    public static String combineDownloadRemoteFileName(String fileRootPath, String remoteFileName) {
        checkNoParentSegment(remoteFileName);

        if (null == fileRootPath) {
            fileRootPath = "";
        }

        String separator = File.separator;

        if (!fileRootPath.endsWith(separator)) {
            fileRootPath = fileRootPath + separator;
        }

        // The name is appended as given: root "/data" and name "x/a.txt" give "/data/x/a.txt".
        return removeRepeatFileSeparator(fileRootPath + remoteFileName);
    }

    /**
     * 文件名中不允许出现上级目录（..）
     *
     * @param fileName
     */
    private static void checkNoParentSegment(String fileName) {
        if (null == fileName) {
            return;
        }
        // Splits on both '/' and '\', so "a/../b" and "a\..\b" are rejected while names such as
        // "a..b" or "..." pass.
        for (String part : fileName.split("[/\\\\]")) {
            if ("..".equals(part)) {
                throw new IllegalArgumentException("非法的文件路径: " + fileName);
            }
        }
    }

    public static String removeRepeat(String str, String[] separator) {
        if (StringUtils.isEmpty(str)) {
            return str;
        }

        for (String se : separator) {
            if (str.contains(se)) {
                // The separator is used as a regex and {2,} repeats its last character, so "/{2,}"
                // folds a run of slashes into one. With the escaped backslash pattern, the
                // replacement also reads as a single backslash.
                str = str.replaceAll(se + "{2,}", se);
            }
        }

        return str;
    }

    public static String removeRepeatFileSeparator(String fileName) {
        // Backslashes become '/' before collapsing, so results always use '/' whatever the
        // platform.
        fileName = fileName.replace("\\", "/");
        fileName = removeRepeat(fileName, new String[]{"/", "\\\\"});
        return fileName;
    }

    public static String absolutePathToDownloadRelativePath(String fileRootPath, String fileAbsolutePath) {
        if (null == fileRootPath) {
            fileRootPath = "";
        }

        // Both sides are normalised the same way, so the prefix test works with either separator
        // style and with doubled separators. Example: root "/data/" and path "/data//f/a.txt" give
        // "f/a.txt". A path outside the root comes back normalised but whole.
        fileRootPath = removeRepeatFileSeparator(FilenameUtils.separatorsToSystem(fileRootPath));
        fileAbsolutePath = removeRepeatFileSeparator(fileAbsolutePath);

        if (fileAbsolutePath.startsWith(fileRootPath)) {
            return fileAbsolutePath.substring(fileRootPath.length());
        }

        return fileAbsolutePath;
    }

    /**
     * 重命名文件名字
     *
     * @param remoteFileName
     * @param count
     * @return
     */
    public static String renameRepeat(String remoteFileName, int count) {
        if (remoteFileName.contains(".")) {
            // The count goes before the last extension only: "a.tar.gz" with 2 gives
            // "a.tar(2).gz", and "readme" with 1 gives "readme(1)".
            String baseName = remoteFileName.substring(0, remoteFileName.lastIndexOf("."));
            String extension = FilenameUtils.getExtension(remoteFileName);
            return baseName + "(" + count + ")" + "." + extension;
        } else {
            return remoteFileName + "(" + count + ")";
        }
    }

}
