/*
 * Queries an FTSP server over TCP for the metadata of one remote file. The JSON query message from
 * FtFileMsgGen.getQuery is sent through a TCPAdapter, and the reply is turned into a
 * FtspFileQueryDto. An empty reply, a non-positive total, or a missing or empty data array each
 * give a fail result. Only IOException is caught, and it is reported as a fail carrying the
 * exception message.
 */
package com.renribex.ftsp.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renribex.ftsp.entity.dto.ResultDto;
import com.renribex.ftsp.request.dto.FtspFileQueryDto;
import com.renribex.ftsp.request.msggen.FtFileMsgGen;
import com.renribex.ftsp.util.PrintUtil;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ftspServer查询
 */
public class FtspFileQueryRequest {
    private static final Logger LOGGER = LoggerFactory.getLogger(FtspFileQueryRequest.class);

    public static void main(String[] args) throws IOException {
        // Manual entry point that runs one query against a fixed address and prints the result as
        // JSON.
        FtspFileQueryDto ftspFileQueryDto = queryByRemoteFileName("203.0.113.74", 6001, "/FTSP/FTSP0000000009901/10mb.txt");
        System.out.println(JSON.toJSONString(ftspFileQueryDto));
    }


    /**
     * Returns success with the reply's data array, or fail with a reason; it does not throw for
     * IOException.
     */
    public static FtspFileQueryDto queryByRemoteFileName(String ip, int port, String remoteFileName) {
        String queryStr = FtFileMsgGen.getQuery(remoteFileName);
        TCPAdapter tcpAdapter = null;
        try {
            tcpAdapter = new TCPAdapter(ip, port);
            ResultDto<String> resultDto = tcpAdapter.invoke(queryStr, String.class);
            // A null result and a blank data string are treated alike, before any JSON parsing.
            if (null == resultDto || StringUtils.isEmpty(resultDto.getData())) {
                return FtspFileQueryDto.fail("查询返回空");
            }
            JSONObject dataJson = JSONObject.parseObject(resultDto.getData());
            int total = dataJson.getInteger("total");
            // Total is checked before the array, so a reply with total 0 is a failure even if it
            // carries data.
            if (total <= 0) {
                return FtspFileQueryDto.fail("查询无数据");
            }
            JSONArray fileDataJson = dataJson.getJSONArray("data");
            if (null == fileDataJson || fileDataJson.size() <= 0) {
                return FtspFileQueryDto.fail("查询无数据");
            }
            return FtspFileQueryDto.success(fileDataJson);
        } catch (IOException e) {
            LOGGER.error(PrintUtil.printError(e.getMessage()), e);
            return FtspFileQueryDto.fail("系统异常：" + e.getMessage());
        }
    }
}
