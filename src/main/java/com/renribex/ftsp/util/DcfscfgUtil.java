/*
 * Writes and updates the transfer config (".cfg"-suffixed properties) files kept next to each
 * transferred file, and reads the temp-file path back from them. writeUploadCfg builds the full
 * upload record and returns it. writeUploadCfgEndTime later rewrites the fields that change once a
 * transfer ends, reusing that returned object or reloading the file. writeDownloadCfg does the
 * same on the local side for downloads. The directory variants loop over each member file and, for
 * uploads, carry the per-file properties between the two phases in a map keyed by remote file
 * name.
 */
package com.renribex.ftsp.util;

import com.renribex.fts.security.ScrtUtil;
import com.renribex.fts.utils.PropertiesTool;
import com.renribex.ftsp.constant.FileSuffix;
import com.renribex.ftsp.constant.TransType;
import com.renribex.ftsp.entity.FtspCommonFile;
import com.renribex.ftsp.entity.FtspDownloadDir;
import com.renribex.ftsp.entity.FtspDownloadFile;
import com.renribex.ftsp.entity.FtspFileConfig;
import com.renribex.ftsp.entity.FtspUploadDir;
import com.renribex.ftsp.entity.FtspUploadFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DcfscfgUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(DcfscfgUtil.class);

    /**
     * @Description: 写入上传文件的配置信息
     * @Param: [ftspCommonFile, ftspTempDirPath]
     * @Return: java.util.Properties
     */
    public static Properties writeUploadCfg(FtspCommonFile ftspCommonFile, String ftspTempDirPath) {
        // Returns null when there is no file config, when writing is disabled, or when an
        // IOException occurs, so callers must accept a null result.
        if (null == ftspCommonFile.getFtspFileConfig()) {
            return null;
        }

        // 不需要写配置文件时直接返回
        if (!ftspCommonFile.getFtspFileConfig().isWriteCfg()) {
            return null;
        }

        RandomAccessFile cfgRaf = null;
        ByteArrayOutputStream bos = null;
        try {
            FtspFileConfig ftspFileConfig = ftspCommonFile.getFtspFileConfig();
            String absoluteRemoteFileName = ftspCommonFile.getAbsoluteRemoteFileName();
            // The config sits beside the server-side copy, named as the absolute remote name plus
            // the CFG suffix.
            String dcfscfgFileName = absoluteRemoteFileName + FileSuffix.CFG.getSuffix();
            // Mode "rws" creates the file if it is absent and writes content and metadata
            // synchronously to storage on each write.
            cfgRaf = new RandomAccessFile(new File(dcfscfgFileName), "rws");
            Properties fileProperties = new Properties();
            cfgRaf.seek(0);
            // The properties are serialized into memory first so the byte count is known before
            // the file is overwritten.
            bos = new ByteArrayOutputStream();

            PropertiesTool.setByNullSafe(fileProperties, "CreateTime",
                    DateUtil.toDateString(new Date(), DateUtil.YMD_HMS));
            PropertiesTool.setByNullSafe(fileProperties, "ClientFileName", ftspFileConfig.getLocalFileName());
            PropertiesTool.setByNullSafe(fileProperties, "localFile", ftspFileConfig.getLocalFileName());
            PropertiesTool.setByNullSafe(fileProperties, "tmpFile",
                    ftspCommonFile.getTempRemoteFileName(ftspTempDirPath, true));
            PropertiesTool.setByNullSafe(fileProperties, "nano",
                    null == ftspCommonFile.getNano() ? "0" : String.valueOf(ftspCommonFile.getNano()));
            // "version" and "fileVersion" always carry the same value, with "0" when the version
            // is null.
            PropertiesTool.setByNullSafe(fileProperties, "version",
                    null == ftspCommonFile.getFileVersion() ? "0" : String.valueOf(ftspCommonFile.getFileVersion()));
            PropertiesTool.setByNullSafe(fileProperties, "User", ftspFileConfig.getUid());
            PropertiesTool.setByNullSafe(fileProperties, "fileVersion",
                    null == ftspCommonFile.getFileVersion() ? "0" : String.valueOf(ftspCommonFile.getFileVersion()));
            // Start and end times are parsed and reformatted to DateUtil.YMD_HMS; an empty source
            // time becomes an empty string rather than a missing key.
            PropertiesTool.setByNullSafe(fileProperties, "UploadStartTime",
                    StringUtils.isNotEmpty(ftspCommonFile.getStartTime()) ? DateUtil.toDateString(
                            DateUtil.parseDate(ftspCommonFile.getStartTime()), DateUtil.YMD_HMS) : "");
            PropertiesTool.setByNullSafe(fileProperties, "addr", ftspFileConfig.getServerHost() + ":"
                    + ftspFileConfig.getServerPort());

            String propLocalFileMTime = "0";
            // The mtime recorded as "localFileMTime" is taken from the file at the absolute remote
            // path, with "0" when that file does not exist.
            File localFile = new File(absoluteRemoteFileName);
            if (localFile.exists()) {
                propLocalFileMTime = String.valueOf(localFile.lastModified());
            }
            PropertiesTool.setByNullSafe(fileProperties, "localFileMTime", propLocalFileMTime);

            PropertiesTool.setByNullSafe(fileProperties, "orgiFileName", absoluteRemoteFileName);
            PropertiesTool.setByNullSafe(fileProperties, "fileSize",
                    null != ftspFileConfig.getFileSize() ? String.valueOf(ftspFileConfig.getFileSize()) : "0");
            PropertiesTool.setByNullSafe(fileProperties, "flowNo", ftspCommonFile.getFlowNo());
            PropertiesTool.setByNullSafe(fileProperties, "ClientIp", ftspFileConfig.getClientHost());
            PropertiesTool.setByNullSafe(fileProperties, "ClientFileMd5", ftspCommonFile.getLocalFileMD5());
            PropertiesTool.setByNullSafe(fileProperties, "UploadEndTime",
                    StringUtils.isNotEmpty(ftspCommonFile.getEndTime()) ? DateUtil.toDateString(
                            DateUtil.parseDate(ftspCommonFile.getEndTime()), DateUtil.YMD_HMS) : "");
            // On upload "position" is set to the full file size, the same value as "fileSize".
            PropertiesTool.setByNullSafe(fileProperties, "position",
                    null != ftspFileConfig.getFileSize() ? String.valueOf(ftspFileConfig.getFileSize()) : "0");
            PropertiesTool.setByNullSafe(fileProperties, "FileName", ftspFileConfig.getRemoteFileName());

            // Properties.store prefixes the entries with the given comment line and a timestamp
            // comment line.
            fileProperties.store(bos, "file properties");

            // Overwrites from offset 0, then the length is cut to the new size. For example, if
            // the old file held 300 bytes and the new content is 250, setLength(250) removes the
            // 50 stale trailing bytes.
            cfgRaf.write(bos.toByteArray());
            // 截断旧内容中超出新内容长度的部分
            cfgRaf.setLength(bos.size());
            LOGGER.info("写入配置文件[{}]成功", dcfscfgFileName);
            // The returned object is meant to be passed to writeUploadCfgEndTime so the file need
            // not be re-read.
            return fileProperties;
        } catch (IOException e) {
            LOGGER.error("保存文件的配置信息出错, fileName:{}", ftspCommonFile.getFtspFileConfig().getLocalFileName(), e);
            return null;
        } finally {
            CloseUtil.safeClose(bos);
            CloseUtil.safeClose(cfgRaf);
        }
    }

    /**
     * @Description: 更新上传文件配置中的临时文件、版本、起止时间和流水号
     * @Param: [fileProperties, ftspCommonFile, ftspTempDirPath]
     * @Return: void
     */
    public static void writeUploadCfgEndTime(Properties fileProperties, FtspCommonFile ftspCommonFile,
            String ftspTempDirPath) {
        // Uses the same gating as writeUploadCfg, so when no config was written nothing is updated
        // either.
        if (null == ftspCommonFile.getFtspFileConfig()) {
            return;
        }

        // 不需要写配置文件时直接返回
        if (!ftspCommonFile.getFtspFileConfig().isWriteCfg()) {
            return;
        }

        RandomAccessFile cfgRaf = null;
        ByteArrayOutputStream bos = null;
        try {
            String absoluteRemoteFileName = ftspCommonFile.getAbsoluteRemoteFileName();
            String dcfscfgFileName = absoluteRemoteFileName + FileSuffix.CFG.getSuffix();
            // Opening in "rws" mode creates an empty cfg file if none exists, before the load
            // below reads it.
            cfgRaf = new RandomAccessFile(new File(dcfscfgFileName), "rws");
            // A null argument means no cached properties exist (for example, a missing map entry),
            // so the current file contents are loaded. Otherwise the passed object is changed in
            // place, which also updates any map that holds it.
            if (null == fileProperties) {
                fileProperties = new Properties();
                PropertiesTool.load(fileProperties, dcfscfgFileName);
            }
            cfgRaf.seek(0);
            bos = new ByteArrayOutputStream();

            // Only the temp file, end and start times, version fields and flow number are
            // overwritten; every other key keeps its loaded or cached value.
            PropertiesTool.setByNullSafe(fileProperties, "tmpFile",
                    ftspCommonFile.getTempRemoteFileName(ftspTempDirPath, true));
            PropertiesTool.setByNullSafe(fileProperties, "UploadEndTime",
                    StringUtils.isNotEmpty(ftspCommonFile.getEndTime()) ? DateUtil.toDateString(
                            DateUtil.parseDate(ftspCommonFile.getEndTime()), DateUtil.YMD_HMS) : "");
            PropertiesTool.setByNullSafe(fileProperties, "version",
                    null == ftspCommonFile.getFileVersion() ? "0" : String.valueOf(ftspCommonFile.getFileVersion()));
            PropertiesTool.setByNullSafe(fileProperties, "fileVersion",
                    null == ftspCommonFile.getFileVersion() ? "0" : String.valueOf(ftspCommonFile.getFileVersion()));
            PropertiesTool.setByNullSafe(fileProperties, "UploadStartTime",
                    StringUtils.isNotEmpty(ftspCommonFile.getStartTime()) ? DateUtil.toDateString(
                            DateUtil.parseDate(ftspCommonFile.getStartTime()), DateUtil.YMD_HMS) : "");
            PropertiesTool.setByNullSafe(fileProperties, "flowNo", ftspCommonFile.getFlowNo());

            // Serializing the whole set and truncating afterwards keeps the file free of leftover
            // bytes when the new content is shorter.
            fileProperties.store(bos, "file properties");

            cfgRaf.write(bos.toByteArray());
            // 截断旧内容中超出新内容长度的部分
            cfgRaf.setLength(bos.size());
            LOGGER.info("写入配置文件[{}]成功", dcfscfgFileName);
        } catch (IOException e) {
            LOGGER.error("保存文件的配置信息出错, fileName:{}", ftspCommonFile.getFtspFileConfig().getLocalFileName(), e);
            return;
        } finally {
            CloseUtil.safeClose(bos);
            CloseUtil.safeClose(cfgRaf);
        }
    }

    /**
     * @Description: 写入下载文件的配置信息
     * @Param: [ftspCommonFile]
     * @Return: void
     */
    public static void writeDownloadCfg(FtspCommonFile ftspCommonFile) {
        if (null == ftspCommonFile.getFtspFileConfig()) {
            return;
        }

        // 不需要写配置文件时直接返回
        if (!ftspCommonFile.getFtspFileConfig().isWriteCfg()) {
            return;
        }

        RandomAccessFile cfgRaf = null;
        ByteArrayOutputStream bos = null;
        try {
            FtspFileConfig ftspFileConfig = ftspCommonFile.getFtspFileConfig();

            String localFileName = ftspFileConfig.getLocalFileName();
            // Download configs are named after the local target file, unlike upload configs, which
            // follow the remote path.
            String dcfscfgFileName = localFileName + FileSuffix.CFG.getSuffix();
            cfgRaf = new RandomAccessFile(new File(dcfscfgFileName), "rws");
            Properties fileProperties = new Properties();
            cfgRaf.seek(0);
            bos = new ByteArrayOutputStream();

            // The remote MD5 is passed through ScrtUtil.encryptEsb before being stored under
            // "ClientFileMd5".
            PropertiesTool.setByNullSafe(fileProperties, "ClientFileMd5",
                    ScrtUtil.encryptEsb(ftspCommonFile.getRemoteFileMD5()));
            PropertiesTool.setByNullSafe(fileProperties, "localFile", localFileName);

            String propLocalFileMTime = "0";
            // Uses the local file's last-modified time, or "0" if the download target does not
            // exist yet.
            File localFile = new File(ftspFileConfig.getLocalFileName());
            if (localFile.exists()) {
                propLocalFileMTime = String.valueOf(localFile.lastModified());
            }
            PropertiesTool.setByNullSafe(fileProperties, "localFileMTime", propLocalFileMTime);
            PropertiesTool.setByNullSafe(fileProperties, "tmpFile", ftspCommonFile.getTempLocalFileName());
            PropertiesTool.setByNullSafe(fileProperties, "addr", ftspFileConfig.getServerHost() + ":"
                    + ftspFileConfig.getServerPort());

            // 已下载文件大小,默认写入文件总大小
            PropertiesTool.setByNullSafe(fileProperties, "position",
                    null != ftspFileConfig.getFileSize() ? String.valueOf(ftspFileConfig.getFileSize()) : "0");
            PropertiesTool.setByNullSafe(fileProperties, "fileSize",
                    null != ftspFileConfig.getFileSize() ? String.valueOf(ftspFileConfig.getFileSize()) : "0");
            PropertiesTool.setByNullSafe(fileProperties, "fileVersion",
                    null == ftspCommonFile.getFileVersion() ? "0" : String.valueOf(ftspCommonFile.getFileVersion()));
            // The fixed "GET" optType marks this record as a download.
            PropertiesTool.setByNullSafe(fileProperties, "optType", "GET");
            PropertiesTool.setByNullSafe(fileProperties, "nano",
                    null == ftspCommonFile.getNano() ? "0" : String.valueOf(ftspCommonFile.getNano()));
            PropertiesTool.setByNullSafe(fileProperties, "flowNo", ftspCommonFile.getFlowNo());

            fileProperties.store(bos, "file properties");

            cfgRaf.write(bos.toByteArray());
            // 截断旧内容中超出新内容长度的部分
            cfgRaf.setLength(bos.size());
            LOGGER.info("写入配置文件[{}]成功", dcfscfgFileName);
        } catch (IOException e) {
            LOGGER.error("保存文件的配置信息出错, fileName:{}", ftspCommonFile.getFtspFileConfig().getLocalFileName(), e);
            return;
        } finally {
            CloseUtil.safeClose(bos);
            CloseUtil.safeClose(cfgRaf);
        }
    }

    /**
     * @Description: 更新上传文件夹内文件的配置文件信息
     * @Param: [ftspUploadDir, ftspTempDirPath]
     * @Return: java.util.Map<java.lang.String, java.util.Properties>
     */
    public static Map<String, Properties> writeUploadDirCfg(FtspUploadDir ftspUploadDir, String ftspTempDirPath) {
        // Returns null, not an empty map, when CollectionUtils reports the list empty.
        if (CollectionUtils.isEmpty(ftspUploadDir.getFtspUploadFileList())) {
            return null;
        }

        Map<String, Properties> map = new HashMap<>();
        for (FtspUploadFile ftspUploadFile : ftspUploadDir.getFtspUploadFileList()) {
            // A file whose config was skipped or failed maps to a null value. Two files with the
            // same remote name keep only the later entry.
            Properties fileProperties = writeUploadCfg(ftspUploadFile, ftspTempDirPath);
            map.put(ftspUploadFile.getFtspFileConfig().getRemoteFileName(), fileProperties);
        }

        return map;
    }

    /**
     * @Description: 更新下载文件的配置文件信息
     * @Param: [ftspDownloadDir]
     * @Return: void
     */
    public static void writeDownloadDirCfg(FtspDownloadDir ftspDownloadDir) {
        if (CollectionUtils.isEmpty(ftspDownloadDir.getFtspDownloadFileList())) {
            return;
        }

        for (FtspDownloadFile ftspDownloadFile : ftspDownloadDir.getFtspDownloadFileList()) {
            writeDownloadCfg(ftspDownloadFile);
        }
    }

    // 获取临时文件地址
    public static String getTempFileName(FtspCommonFile ftspCommonFile) {
        String cfgFileName = null;

        // Uploads read the cfg beside the remote file and every other transfer type reads the
        // local one, matching where the writers above place it.
        if (TransType.isUpload(ftspCommonFile.getFtspFileConfig().getTransType())) {
            cfgFileName = ftspCommonFile.getCfgRemoteFileName();
        } else {
            cfgFileName = ftspCommonFile.getCfgLocalFileName();
        }

        if (StringUtils.isEmpty(cfgFileName)) {
            return null;
        }

        // cfg文件不存在
        File cfgFile = new File(cfgFileName);
        if (!cfgFile.exists()) {
            return null;
        }

        Properties cfgProperties = new Properties();
        try {
            PropertiesTool.load(cfgProperties, cfgFile);
        } catch (IOException e) {
            // A read failure is logged at info level and treated the same as a missing entry.
            LOGGER.info("读取cfg配置文件失败：" + PrintUtil.printError(e.getMessage()), e);
            return null;
        }

        // cfg配置文件中没有临时文件的key
        if (!cfgProperties.containsKey("tmpFile")) {
            return null;
        }

        return cfgProperties.getProperty("tmpFile");
    }

    /**
     * Second phase of a directory upload: it takes the map returned by writeUploadDirCfg and
     * rewrites each file's end-of-transfer fields.
     */
    public static void writeUploadDirCfgEndTime(Map<String, Properties> filePropertiesMap, FtspUploadDir ftspUploadDir,
            String ftspTempDirPath) {
        if (CollectionUtils.isEmpty(ftspUploadDir.getFtspUploadFileList())) {
            return;
        }

        for (FtspUploadFile ftspUploadFile : ftspUploadDir.getFtspUploadFileList()) {
            Properties fileProperties = null;
            // A null map or an absent key leaves fileProperties null, so writeUploadCfgEndTime
            // reloads that file's cfg from disk.
            if (null != filePropertiesMap) {
                fileProperties = filePropertiesMap.get(ftspUploadFile.getFtspFileConfig().getRemoteFileName());
            }
            writeUploadCfgEndTime(fileProperties, ftspUploadFile, ftspTempDirPath);
        }
    }
}
