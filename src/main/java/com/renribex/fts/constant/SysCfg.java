package com.renribex.fts.constant;

/**
 * 系统配置参数，可以通过参数或配置文件设置
 *
 */
public class SysCfg {

    /**
     * 是否打印序列化的dto
     */
    public static boolean printDtoJson = false;

    /**
     * 默认分片大小
     */
    public static int defPieceNum = SysConst.DefPieceNum;
}
