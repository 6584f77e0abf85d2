/*
 * Logs a message's chunk type and its fastjson serialization as type#json at info level, while the
 * static SysCfg.printDtoJson switch is on.
 */
package com.renribex.fts.helper;

import com.alibaba.fastjson.JSON;
import com.renribex.fts.constant.SysCfg;
import com.renribex.fts.dto.BaseDto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 按 SysCfg.printDtoJson 打印收到的报文
 */
public class DtoPrintHelper {
    private static final Logger log = LoggerFactory.getLogger(DtoPrintHelper.class);

    public static void print(BaseDto dto) {
        if (SysCfg.printDtoJson) {
            log.info("{}#{}", dto.getChunkType(), JSON.toJSONString(dto));
        }
    }
}
