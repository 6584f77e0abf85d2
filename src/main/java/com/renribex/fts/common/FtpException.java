/*
 * Checked exception carrying a string code, a message and an optional nano. The message is the
 * explicit message when it is non-null, otherwise the FtpErrCode text for the code, otherwise the
 * code itself. The static factories take code and text from an FtspResponseConstant and append an
 * optional detail after a colon.
 */
package com.renribex.fts.common;

import com.renribex.ftsp.constant.FtspResponseConstant;

/**
 * 传输异常：携带返回码与交易时间戳(nano)
 */
public class FtpException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String code;

    /**
     * Not final because the nano constructors assign it after delegating through this(...); it
     * stays 0 when no nano is given.
     */
    private long nano;

    public FtpException(String code) {
        // e.g. code "FTSE0502" gets message "文件不存在", and an unmapped code "X" gets message "X"
        // through the next constructor's null fallback.
        this(code, FtpErrCode.getCodeMsg(code));
    }

    public FtpException(String code, String message) {
        super(null == message ? code : message);
        this.code = code;
    }

    public FtpException(String code, long nano) {
        this(code);
        this.nano = nano;
    }

    public FtpException(String code, long nano, String message) {
        this(code, message);
        this.nano = nano;
    }

    public FtpException(String code, Throwable cause) {
        // Cannot delegate to this(code, message) because the cause must reach super, so the lookup
        // and the fallback to the code are repeated here.
        super(null == FtpErrCode.getCodeMsg(code) ? code : FtpErrCode.getCodeMsg(code), cause);
        this.code = code;
    }

    public FtpException(String code, long nano, Throwable cause) {
        this(code, cause);
        this.nano = nano;
    }

    public static FtpException paramException(String message) {
        return of(FtspResponseConstant.PARAM_ERROR, message);
    }

    public static FtpException connectException(String message) {
        return of(FtspResponseConstant.CONNECT_ERROR, message);
    }

    public static FtpException coverNameRepeatException(String remoteFileName) {
        return of(FtspResponseConstant.COVER_NAME_REPEAT, remoteFileName);
    }

    public static FtpException compressException(String message) {
        return of(FtspResponseConstant.FILE_COMPRESS_FAIL, message);
    }

    public static FtpException decompressException(String message) {
        return of(FtspResponseConstant.FILE_DECOMPRESS_FAIL, message);
    }

    private static FtpException of(FtspResponseConstant response, String message) {
        // The code always comes from the constant; e.g. PARAM_ERROR with detail "uid" gives its
        // message followed by ":uid", and a null detail leaves the constant's message alone.
        return new FtpException(response.getCode(),
                null == message ? response.getMessage() : response.getMessage() + ":" + message);
    }

    public String getCode() {
        return code;
    }

    public long getNano() {
        return nano;
    }
}
