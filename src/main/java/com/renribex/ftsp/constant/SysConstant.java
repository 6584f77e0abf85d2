package com.renribex.ftsp.constant;

/**
 * @Title: SysConstant
 * @ProjectName ftsp
 * @Description: 系统参数类
 */
public class SysConstant {
    /** 默认分片大小 */
    public static final Integer DEFAULT_PIECE_SIZE = 1024 * 1024;
    /** 最小分片大小 */
    public static final Integer MIN_PIECE_SIZE = 1024 * 1024 / 2;
    /** 最大分片大小 */
    public static final Integer MAX_PIECE_SIZE = 1024 * 1024 * 100;
    /** 默认重连间隔时间 */
    public static final Long DEFAULT_RETRY_INTERVAL = 3000L;
    /** 默认连接超时时间 */
    public static final Integer DEFAULT_CONNECT_TIME_OUT = 10 * 1000;
    /** 通讯默认字符编码 */
    public static final String DEFAULT_CHARSET = "UTF-8";
    /** 是否使用channel方式读写文件 */
    public static final boolean BY_CHANNEL = false;
    /** 是否允许直接发送报文加密的密码 */
    public static final boolean ALLOW_ORIGIN_PWD = false;
    /** 下载文件使用字节数组传递  */
    public static final boolean DOWNLOAD_USE_BYTE_ARRAY = false;
    /**  默认支持下载流传递最大值  */
    public static final long DOWNLOAD_USE_BYTE_ARRAY_THRESHOLD = 1024 * 1024;
    /** 性能测试 */
    public static final boolean PERFORMANCE_TEST = false;
    /** 临时文件夹名 */
    public static final String FTSP_TMP_DIR_NAME = "ftspTempDir";
}
