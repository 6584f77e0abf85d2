/*
 * Turns the state of one file transfer into a JSON record and writes it, pretty-printed, to the
 * class logger. Each public method handles one stage. It starts the object with a banner from
 * PrintUtil.printHead built from a TransStatus description, adds the nano value through logNano,
 * and then copies stage-specific fields from the FtspCommonFile. Private helpers either return
 * nested objects (base info, IP, MD5) or write flat fields straight into the caller's object.
 * logTransError logs at error level and the other stages log at info level, and nothing is kept
 * between calls apart from the static logger.
 */
package com.renribex.ftsp.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.renribex.ftsp.constant.TransStatus;
import com.renribex.ftsp.constant.TransType;
import com.renribex.ftsp.entity.ChunkFile;
import com.renribex.ftsp.entity.FtspCommonFile;
import com.renribex.ftsp.entity.FtspFileConfig;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * 日志工具类
 *
 *
 */
public class LogUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(LogUtil.class);

    /**
     * 传输开始
     *
     * @param ftspCommonFile
     */
    public static void logTransBegin(FtspCommonFile ftspCommonFile) {
        // Start-of-transfer record. The nested baseInfo and ipInfo objects both read from
        // getFtspFileConfig(), so a null config ends in a NullPointerException before anything is
        // logged.
        JSONObject json = new JSONObject();
        json.put("head", PrintUtil.printHead(TransStatus.BEGIN.getDescription()));

        logNano(json, ftspCommonFile.getNano());

        json.put("baseInfo", logBaseInfo(ftspCommonFile.getFtspFileConfig()));

        // Here flowNo is left out when it is null or empty, whereas the error and finish records
        // always put it.
        if (StringUtils.isNotEmpty(ftspCommonFile.getFlowNo())) {
            json.put("flowNo", ftspCommonFile.getFlowNo());
        }

        // md5Info is added only when at least one of the two MD5 values is present; otherwise
        // logMD5 returns an empty object and nothing is added.
        JSONObject md5Json = logMD5(ftspCommonFile);
        if (null != md5Json && !md5Json.isEmpty()) {
            json.put("md5Info", md5Json);
        }

        json.put("ipInfo",
                logIp(
                        ftspCommonFile.getFtspFileConfig().getClientHost(),
                        ftspCommonFile.getFtspFileConfig().getServerHost()
                ));

        json.put("startTime", ftspCommonFile.getStartTime());

        LOGGER.info(JSON.toJSONString(json, SerializerFeature.PrettyFormat));
    }

    /**
     * 传输错误
     *
     * @param ftspCommonFile
     */
    public static void logTransError(FtspCommonFile ftspCommonFile) {
        // Error record with the same fields as the finish record, written at error level.
        // getFtspFileResult() is dereferenced without a check, so it must be set before this is
        // called.
        JSONObject json = new JSONObject();
        json.put("head", PrintUtil.printHead(TransStatus.ERROR.getDescription()));

        logNano(json, ftspCommonFile.getNano());

        json.put("baseInfo", logBaseInfo(ftspCommonFile.getFtspFileConfig()));

        JSONObject md5Json = logMD5(ftspCommonFile);
        if (null != md5Json && !md5Json.isEmpty()) {
            json.put("md5Info", md5Json);
        }

        json.put("flowNo", ftspCommonFile.getFlowNo());

        json.put("ipInfo",
                logIp(
                        ftspCommonFile.getFtspFileConfig().getClientHost(),
                        ftspCommonFile.getFtspFileConfig().getServerHost()
                ));

        if (StringUtils.isNotEmpty(ftspCommonFile.getNodeName())) {
            json.put("nodeName", ftspCommonFile.getNodeName());
        }

        json.put("startTime", ftspCommonFile.getStartTime());

        json.put("endTime", ftspCommonFile.getEndTime());

        json.put("responseCode", ftspCommonFile.getFtspFileResult().getResponseCode());

        json.put("responseMsg", ftspCommonFile.getFtspFileResult().getResponseMsg());

        // Only the JSON text is logged; no exception object is passed to the logger.
        LOGGER.error(JSON.toJSONString(json, SerializerFeature.PrettyFormat));
    }

    /**
     * 传输结束
     *
     * @param ftspCommonFile
     */
    public static void logTransFinish(FtspCommonFile ftspCommonFile) {
        // Finish record with the same content as logTransError, logged at info level; it too needs
        // a non-null file result.
        JSONObject json = new JSONObject();
        json.put("head", PrintUtil.printHead(TransStatus.FINISH.getDescription()));

        logNano(json, ftspCommonFile.getNano());

        json.put("baseInfo", logBaseInfo(ftspCommonFile.getFtspFileConfig()));

        JSONObject md5Json = logMD5(ftspCommonFile);
        if (null != md5Json && !md5Json.isEmpty()) {
            json.put("md5Info", md5Json);
        }

        json.put("flowNo", ftspCommonFile.getFlowNo());

        json.put("ipInfo",
                logIp(
                        ftspCommonFile.getFtspFileConfig().getClientHost(),
                        ftspCommonFile.getFtspFileConfig().getServerHost()
                ));

        if (StringUtils.isNotEmpty(ftspCommonFile.getNodeName())) {
            json.put("nodeName", ftspCommonFile.getNodeName());
        }

        json.put("startTime", ftspCommonFile.getStartTime());

        json.put("endTime", ftspCommonFile.getEndTime());

        json.put("responseCode", ftspCommonFile.getFtspFileResult().getResponseCode());

        json.put("responseMsg", ftspCommonFile.getFtspFileResult().getResponseMsg());

        LOGGER.info(JSON.toJSONString(json, SerializerFeature.PrettyFormat));
    }

    /**
     * 传输结束
     *
     * @param ftspCommonFile
     */
    public static void logTransEnd(FtspCommonFile ftspCommonFile) {
        // Closing record that carries only flowNo, the two times and the response. Unlike the
        // error and finish records, it tolerates a missing file result and a missing end time.
        JSONObject json = new JSONObject();
        json.put("head", PrintUtil.printHead(TransStatus.END.getDescription()));

        logNano(json, ftspCommonFile.getNano());

        json.put("flowNo", ftspCommonFile.getFlowNo());

        json.put("startTime", ftspCommonFile.getStartTime());

        // A null or empty end time is replaced by the current time formatted by
        // DateUtil.toDateString, so this record always carries an endTime.
        json.put("endTime", StringUtils.isEmpty(ftspCommonFile.getEndTime()) ? DateUtil.toDateString(new Date()) : ftspCommonFile.getEndTime());

        // Without a file result, responseCode is omitted and a fixed no-response text is logged as
        // responseMsg.
        if (null != ftspCommonFile.getFtspFileResult()) {
            json.put("responseCode", ftspCommonFile.getFtspFileResult().getResponseCode());
            json.put("responseMsg", ftspCommonFile.getFtspFileResult().getResponseMsg());
        } else {
            json.put("responseMsg", "请求无响应消息");
        }

        LOGGER.info(JSON.toJSONString(json, SerializerFeature.PrettyFormat));
    }

    /**
     * 鉴权
     *
     * @param ftspCommonFile
     */
    public static void logAuth(FtspCommonFile ftspCommonFile) {
        // Authentication record. Its base fields arrive flat through logBaseInfoProcessing rather
        // than as a nested baseInfo object, and getFtspAuthResult() must be non-null.
        JSONObject json = new JSONObject();
        json.put("head", PrintUtil.printHead(TransStatus.AUTH.getDescription()));
        logNano(json, ftspCommonFile.getNano());
        logBaseInfoProcessing(json, ftspCommonFile);
        json.put("authResult", ftspCommonFile.getFtspAuthResult().isAuthResult());
        json.put("authResponseCode", ftspCommonFile.getFtspAuthResult().getResponseCode());
        json.put("authResponseMsg", ftspCommonFile.getFtspAuthResult().getResponseMsg());
        LOGGER.info(JSON.toJSONString(json, SerializerFeature.PrettyFormat));
    }

    /**
     * 传输
     *
     * @param ftspCommonFile
     * @param chunkFile
     */
    public static void logTransProceeding(FtspCommonFile ftspCommonFile, ChunkFile chunkFile) {
        // Per-chunk progress record, written once for each ChunkFile passed in.
        JSONObject json = new JSONObject();
        json.put("head", PrintUtil.printHead(TransStatus.TRANS.getDescription()));

        logNano(json, ftspCommonFile.getNano());

        logBaseInfoProcessing(json, ftspCommonFile);

        // Download transfers report the temporary local file name and every other transfer type
        // reports the temporary remote name. A name that is empty or starts with "null_" is left
        // out.
        if (TransType.isDownload(ftspCommonFile.getFtspFileConfig().getTransType())) {
            String tmpFileName = ftspCommonFile.getTempLocalFileName();
            if (!StringUtils.isEmpty(tmpFileName) && !tmpFileName.startsWith("null_")) {
                json.put("tmpFileName", tmpFileName);
            }
        } else {
            String tmpFileName = ftspCommonFile.getTempRemoteFileNameReadOnly();
            if (!StringUtils.isEmpty(tmpFileName) && !tmpFileName.startsWith("null_")) {
                json.put("tmpFileName", tmpFileName);
            }
        }

        json.put("pieceIndex", chunkFile.getPieceIndex());

        // pieceSize is derived rather than stored: startPos 0 and endPos 1048576 give 1048576.
        json.put("pieceSize", chunkFile.getEndPos() - chunkFile.getStartPos());

        json.put("startPos", chunkFile.getStartPos());

        json.put("endPos", chunkFile.getEndPos());

        LOGGER.info(JSON.toJSONString(json, SerializerFeature.PrettyFormat));
    }

    /**
     * 文件校验
     *
     * @param ftspCommonFile
     */
    public static void logFileCheck(FtspCommonFile ftspCommonFile) {
        JSONObject json = new JSONObject();
        json.put("head", PrintUtil.printHead(TransStatus.FILE_CHECK.getDescription()));

        logNano(json, ftspCommonFile.getNano());

        logBaseInfoProcessing(json, ftspCommonFile);

        JSONObject md5Json = logMD5(ftspCommonFile);
        if (null != md5Json && !md5Json.isEmpty()) {
            json.put("md5Info", md5Json);
        }

        // fileCheckResult is written only when both MD5 strings are non-empty. It compares them
        // with case-sensitive String.equals, so "ab12" and "AB12" count as a mismatch.
        if (StringUtils.isNotEmpty(ftspCommonFile.getLocalFileMD5())
                && StringUtils.isNotEmpty(ftspCommonFile.getRemoteFileMD5())) {
            json.put("fileCheckResult", ftspCommonFile.getLocalFileMD5().equals(ftspCommonFile.getRemoteFileMD5()));
        }

        LOGGER.info(JSON.toJSONString(json, SerializerFeature.PrettyFormat));
    }

    /**
     * 基本信息日志
     *
     * @param ftspFileConfig
     * @return
     */
    private static JSONObject logBaseInfo(FtspFileConfig ftspFileConfig) {
        // Copies seven fields of the transfer configuration into a new nested object; the
        // configuration must be non-null.
        JSONObject json = new JSONObject();
        json.put("transType",ftspFileConfig.getTransType());
        json.put("localFileName",ftspFileConfig.getLocalFileName());
        json.put("remoteFileName",ftspFileConfig.getRemoteFileName());
        json.put("fileSize",ftspFileConfig.getFileSize());
        json.put("uid",ftspFileConfig.getUid());
        json.put("transCode",ftspFileConfig.getTransCode());
        json.put("transMode",ftspFileConfig.getTransMode());
        return json;
    }

    /**
     * Writes straight into the caller's object instead of returning a nested one. flowNo is added
     * only when non-empty. transType and the two file names are added only when a file result
     * exists, and the names come from the result, not from the configuration.
     */
    private static void logBaseInfoProcessing(JSONObject json,FtspCommonFile ftspCommonFile){
        if(StringUtils.isNotEmpty(ftspCommonFile.getFlowNo())){
            json.put("flowNo",ftspCommonFile.getFlowNo());
        }

        if(null != ftspCommonFile.getFtspFileResult()){
            json.put("transType",ftspCommonFile.getFtspFileConfig().getTransType());
            json.put("localFileName",ftspCommonFile.getFtspFileResult().getLocalFileName());
            json.put("remoteFileName",ftspCommonFile.getFtspFileResult().getRemoteFileName());
        }

    }

    /**
     * IP 信息日志
     *
     * @param clientIp
     * @param serverIp
     * @return
     */
    private static JSONObject logIp(String clientIp, String serverIp) {
        // Builds the nested ipInfo object. The keys differ in case (clientIP versus serverIp), so
        // log readers must match them exactly.
        JSONObject json = new JSONObject();
        json.put("clientIP", clientIp);
        json.put("serverIp", serverIp);
        return json;
    }

    /**
     * MD5 信息日志
     *
     * @param ftspCommonFile
     * @return
     */
    private static JSONObject logMD5(FtspCommonFile ftspCommonFile) {
        // Never returns null: with neither MD5 set it returns an empty object, which the callers
        // test with isEmpty() to skip md5Info.
        JSONObject jsonObject = new JSONObject();

        if (StringUtils.isNotEmpty(ftspCommonFile.getLocalFileMD5())) {
            jsonObject.put("localFileMD5", ftspCommonFile.getLocalFileMD5());
        }

        if (StringUtils.isNotEmpty(ftspCommonFile.getRemoteFileMD5())) {
            jsonObject.put("remoteFileMD5", ftspCommonFile.getRemoteFileMD5());
        }

        return jsonObject;
    }

    /**
     * 纳秒信息
     *
     * @param json
     */
    private static void logNano(JSONObject json, Long nano) {
        // A null nano leaves the object without a nano key rather than writing null.
        if (null != nano) {
            json.put("nano", nano);
        }
    }

}
