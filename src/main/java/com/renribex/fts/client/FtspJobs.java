/*
 * Shared by the client wrappers: it turns a failed transfer result into an FtpException carrying
 * that result's response code and message. A successful result is returned unchanged so the caller
 * can chain a getter.
 */
package com.renribex.fts.client;

import com.renribex.fts.common.FtpException;
import com.renribex.ftsp.entity.FtspFileResult;

/**
 * FtpPut/FtpGet/FtpPutStream/FtpPutDir/FtpGetDir 共用：传输失败时以返回码和返回信息抛出异常
 */
final class FtspJobs {

    private FtspJobs() {
    }

    static FtspFileResult check(FtspFileResult result) throws FtpException {
        if (!result.isTransResult()) {
            throw new FtpException(result.getResponseCode(), result.getResponseMsg());
        }
        return result;
    }
}
