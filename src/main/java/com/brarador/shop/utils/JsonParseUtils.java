/*
 * Wraps one parsed server reply: getInstance parses the string once, and the accessors read its
 * code and data fields from that object.
 */
package com.brarador.shop.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 解析服务器返回：{"code":200,"data":{...}}
 */
public class JsonParseUtils {
    private final JSONObject object;

    private JsonParseUtils(String json) {
        object = JSON.parseObject(json);
    }

    public static JsonParseUtils getInstance(String json) {
        return new JsonParseUtils(json);
    }

    public boolean parseStatus() {
        // getIntValue gives 0 for a missing code, so a reply such as {"code":400}, or one with no
        // code at all, reports false.
        return object.getIntValue("code") == 200;
    }

    public JSONObject parseData() {
        // Null when the reply has no data object.
        return object.getJSONObject("data");
    }

    public JSONObject getObject() {
        return object;
    }
}
