/*
 * Small Gson helpers sharing one Gson instance for typed parsing, plus tree-based access to arrays
 * and string fields.
 */
package com.renribex.fts.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

/**
 * Gson 工具
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    /**
     * 解析 JSON 数组，空串或 null 得到空数组
     */
    public static JsonArray toJsonArray(String json) {
        if (StringTool.isEmpty(json)) {
            return new JsonArray();
        }
        // Non-empty text that is not a JSON array makes getAsJsonArray throw.
        return JsonParser.parseString(json).getAsJsonArray();
    }

    /**
     * 取字符串属性，属性不存在或为 JSON null 时返回 null
     */
    public static String getAsStringByNullSafe(JsonObject jsonObject, String key) {
        JsonElement element = jsonObject.get(key);
        if (null == element || element.isJsonNull()) {
            return null;
        }
        // A JSON object value makes getAsString throw.
        return element.getAsString();
    }

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        // The TypeToken carries generic arguments, e.g. new TypeToken<List<Node>>(){} yields a
        // typed list.
        return GSON.fromJson(json, typeToken.getType());
    }
}
