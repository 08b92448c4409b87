/*
 * Working replacement of the thinkive framework's JsonParseUtil: a JSONObject to a bean through
 * Jackson 1, unknown keys ignored. Hands on to the app's own utils.JsonParseUtil, which does just that.
 */
package com.android.thinkive.framework.util;

import org.json.JSONObject;

public class JsonParseUtil {

    public static <T> T parseJsonToObject(JSONObject jsonObject, Class<T> valueType) {
        return com.norlara.yiqikan.utils.JsonParseUtil.parseJsonToObject(jsonObject, valueType);
    }
}
