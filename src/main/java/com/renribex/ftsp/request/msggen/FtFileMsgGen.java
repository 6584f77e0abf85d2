/*
 * Builds the JSON request text for a file query.
 */
package com.renribex.ftsp.request.msggen;

import com.alibaba.fastjson.JSONObject;
import com.renribex.fts.utils.FileNameUtils;

public class FtFileMsgGen {

    /**
     * Splits the path with FileNameUtils into name and parent, giving {target:file,
     * operateType:query, data:{key:{fileName, parentPath}, describe, text}}, with describe and
     * text left blank.
     */
    public static String getQuery(String fileName) {
        JSONObject obj = new JSONObject();
        String realFileName = FileNameUtils.getName(fileName);
        String filePath = FileNameUtils.getPath(fileName);
        obj.put("fileName", realFileName);
        obj.put("parentPath", filePath);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("target", "file");
        jsonObject.put("operateType", "query");
        JSONObject dataJson = new JSONObject();
        dataJson.put("key", obj);
        dataJson.put("describe","");
        dataJson.put("text","");
        jsonObject.put("data", dataJson);
        return jsonObject.toString();
    }

}
