/*
 * Checks the argument rules of config, configExt and the file constructors. A missing or
 * out-of-range value raises FtpException carrying PARAM_ERROR. A plain password is stored as its
 * MD5 hash, while one carrying the ${SM4} prefix is kept as given. Configuring from an
 * FtpClientConfig copies its host and connect timeout, and a timeout of 0 falls back to
 * DEFAULT_CONNECT_TIME_OUT.
 */
package com.renribex.ftsp.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renribex.fts.client.FtpClientConfig;
import com.renribex.fts.common.FtpException;
import com.renribex.fts.utils.MD5Util;
import com.renribex.ftsp.constant.FtspResponseConstant;
import com.renribex.ftsp.constant.SysConstant;

import org.junit.jupiter.api.Test;

class FtspConfigTest {

    /**
     * Checks the code as well as the exception type, so a failure raised for some other reason
     * does not pass.
     */
    private static void assertParamError(org.junit.jupiter.api.function.Executable call) {
        FtpException e = assertThrows(FtpException.class, call);
        assertEquals(FtspResponseConstant.PARAM_ERROR.getCode(), e.getCode());
    }

    @Test
    void configRejectsMissingOrOutOfRangeValues() throws FtpException {
        FtspUploadFile f = new FtspUploadFile("/a.txt", "a.txt", 0);
        // Each call leaves out one value; an empty host is refused just like a null one.
        assertParamError(() -> f.config("", 6002, "u", "p", "T"));
        assertParamError(() -> f.config("h", null, "u", "p", "T"));
        assertParamError(() -> f.config("h", 6002, null, "p", "T"));
        assertParamError(() -> f.config("h", 6002, "u", null, "T"));
        assertParamError(() -> f.config("h", 6002, "u", "p", null));
        // 65536 is one past the highest TCP port.
        assertParamError(() -> f.config("h", 65536, "u", "p", "T"));
        // This valid call must succeed first, so the configExt failure below can only come from
        // the piece size.
        f.config("h", 6002, "u", "p", "T");
        assertParamError(() -> f.configExt(null, null, SysConstant.MIN_PIECE_SIZE - 1, null, null, null, null));
        // The constructor itself refuses trans mode 4.
        assertParamError(() -> new FtspUploadFile("/a.txt", "a.txt", 4));
    }

    @Test
    void configHashesPlainPasswordsAndKeepsSm4Ones() throws FtpException {
        // A null trans mode is accepted by the download constructor.
        FtspDownloadFile f = new FtspDownloadFile("/a.txt", "a.txt", null);
        f.config("h", 6002, "u", "secret", "T");
        assertEquals(MD5Util.md5("secret"), f.getFtspFileConfig().getPassword());
        assertFalse(f.getFtspFileConfig().isWriteCfg());
        // The prefixed value is stored verbatim and is not hashed again.
        f.config("h", 6002, "u", "${SM4}abcd", "T");
        assertEquals("${SM4}abcd", f.getFtspFileConfig().getPassword());
    }

    @Test
    void configFromClientConfigKeepsItsTimeout() throws FtpException {
        FtpClientConfig config = new FtpClientConfig();
        config.setServerIp("127.0.0.1");
        config.setPort(6002);
        config.setUid("u");
        config.setPasswd("p");
        config.setConnectTimeout(7000);
        FtspUploadFile f = new FtspUploadFile("/a.txt", "a.txt", 0);
        f.config(config, "T");
        assertEquals("127.0.0.1", f.getFtspFileConfig().getServerHost());
        assertEquals(7000, f.getFtspFileConfig().getConnectTimeOutMill());
        // 0 counts as unset, so the default timeout applies.
        config.setConnectTimeout(0);
        f.config(config, "T");
        assertEquals(SysConstant.DEFAULT_CONNECT_TIME_OUT, f.getFtspFileConfig().getConnectTimeOutMill());
    }
}
