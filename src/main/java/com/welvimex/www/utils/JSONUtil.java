/*
 * Converts between JSON text and lists for the Unity bridge and normalises key names.
 * convertUnityJsonList accepts either a bare array or one wrapped in target, and list2JSONArray
 * serialises payment results. lineToHump rewrites snake_case keys to camelCase through
 * convertValue, which recurses into nested objects and arrays.
 */
package com.welvimex.www.utils;

import android.text.TextUtils;

import com.jalmenex.www.utils.LogUtil;
import com.welvimex.www.logical.PaymentResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

    /**
     * Unity 传来的ID列表：JSON 数组 ["a","b"]，或 {"target": ["a","b"]}。空或无法解析时为空列表。
     */
    public static List<String> convertUnityJsonList(String json) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            String text = json.trim();
            // Trimming lets text with leading whitespace still select the object form; a missing
            // target key or malformed text throws, and the list stays empty, e.g. {"ids":["a"]}
            // gives [].
            JSONArray array = text.startsWith("{") ? new JSONObject(text).getJSONArray("target") : new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                // getString coerces non-string elements, so [1, true] gives "1" and "true".
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            LogUtil.print("convertUnityJsonList error: " + json);
        }
        return list;
    }

    public static JSONArray list2JSONArray(List<PaymentResult> list) {
        JSONArray array = new JSONArray();
        // A null list gives an empty array, never null.
        if (list != null) {
            for (PaymentResult result : list) {
                array.put(result.toJSONObject());
            }
        }
        return array;
    }

    /**
     * 下划线键名转驼峰（expiry_time -> expiryTime），嵌套的对象和数组一并转换。
     */
    public static JSONArray lineToHump(JSONArray array) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            result.put(convertValue(array.get(i)));
        }
        return result;
    }

    private static Object convertValue(Object value) throws JSONException {
        if (value instanceof JSONArray) {
            return lineToHump((JSONArray) value);
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            JSONObject result = new JSONObject();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                // Only keys change, never values; if two keys map to the same name, such as a_b
                // and aB, the one iterated later wins.
                result.put(lineToHump(key), convertValue(object.get(key)));
            }
            return result;
        }
        return value;
    }

    private static String lineToHump(String key) {
        StringBuilder sb = new StringBuilder();
        boolean upper = false;
        for (char c : key.toCharArray()) {
            if (c == '_') {
                // An underscore at the start uppercases nothing, so _id gives id; a__b gives aB,
                // and a trailing underscore is dropped, so a_ gives a.
                upper = sb.length() > 0;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }
}
