/*
 * Computes MD5 request signatures from parameter values: values are collected, sorted as strings,
 * joined with "|" and hashed, and keys are left out of the hash. The JSONObject path (getSign1
 * with an api name) skips sign, ext and device, and for api names ending in "check" also skips
 * user_ids and payment_type. Of the Map paths, getSignmap (used by getSign(Map)) signs every
 * value, while getSign1(Map) skips all five keys.
 */
package com.talbezo.www.http;

import android.text.TextUtils;

import com.jalmenex.www.utils.LogUtil;
import com.ftcomm.www.http.ISignWayExt;
import com.ftcomm.www.utils.MD5Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * sign其他处理。
 */

public class HeaderSignWay implements ISignWayExt {

    @Override
    public String getSignName() {
        return "sign";
    }

    @Override
    public String getSign(org.json.JSONObject jsonObject) {
        // A null api name means the shorter three-key skip list applies.
        return getSign(null, jsonObject);
    }

    //payments/check
    @Override
    public String getSign(String api, org.json.JSONObject map) {

        return getSign1(api, map);
    }

    public String getSign(Map map) {

        return getSignmap(map);
    }

    public static String getSign1(String api, org.json.JSONObject map) {
        LogUtil.i("TAG", "getSign1: " + api);
        //签名不处理的key
        String[] nosign = new String[3];
        nosign[0] = "sign";
        nosign[1] = "ext";
        nosign[2] = "device";
        // Key matching below ignores case, so "SIGN" or "Ext" is skipped too.
        if (api != null && api.endsWith("check")) {
            nosign = new String[5];
            nosign[0] = "sign";
            nosign[1] = "ext";
            nosign[2] = "device";
            nosign[3] = "user_ids";
            nosign[4] = "payment_type";
        }
        ArrayList list = new ArrayList();
        Iterator iter = map.keys();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            boolean isnosign = false;
            for (String s : nosign) {
                if (s.equalsIgnoreCase(key)) {
                    isnosign = true;
                    break;
                }
            }
            if (isnosign) continue;
            try {
                // Array values are flattened by concatenating their non-empty elements with no
                // separator, e.g. ["a","","b"] becomes "ab". An array with no non-empty element
                // adds nothing.
                if (map.get(key) instanceof JSONArray) {
                    //JSONArray是list
                    JSONArray objs = map.getJSONArray(key);
                    StringBuilder id = new StringBuilder();
                    for (int i = 0; i < objs.length(); i++) {
                        if (!TextUtils.isEmpty(objs.getString(i))) {
                            id.append(objs.getString(i));
                        }
                    }
                    if (id.length() > 0) {
                        list.add("" + id);
                    }
                } else if (map.get(key) != null) {
                    // Values are turned into strings, so numbers are later sorted by their text.
                    list.add("" + map.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


//获取列表排序
        Object[] objes_arr = list.toArray();
        // Sorting uses string order, not numeric order: values "2" and "10" sort to "10","2" and
        // hash "10|2". The order of keys in the object therefore does not change the sign.
        Arrays.sort(objes_arr);

        //列表参数拼接不同参数更换不同符号
        String signstring = TextUtils.join("|", objes_arr);
        return MD5Util.toMD5(signstring);
    }

    public static String getSignmap(Map<String, String> map) {
        ArrayList list = new ArrayList();
        // Every value is signed here with no skip list, so a sign key present in the map enters
        // its own hash.
        for (String v : map.values()) {
            list.add(v);
        }
//获取列表排序
        Object[] objes_arr = list.toArray();
        Arrays.sort(objes_arr);

        //列表参数拼接不同参数更换不同符号
        String signString = TextUtils.join("|", objes_arr);
        return MD5Util.toMD5(signString);
    }

    public static String getSign1(Map<String, String> map) {
        //签名不处理的key
        String[] nosign = new String[5];
        nosign[0] = "sign";
        nosign[1] = "ext";
        nosign[2] = "device";
        nosign[3] = "user_ids";
        nosign[4] = "payment_type";
        ArrayList list = new ArrayList();
        for (String key : map.keySet()) {

            boolean isnosign = false;
            for (int i = 0; i < nosign.length; i++) {
                if (nosign[i].equalsIgnoreCase(key)) {
                    isnosign = true;
                    break;
                }
            }
            if (isnosign) continue;
            try {
                list.add(map.get(key));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

//获取列表排序
        Object[] objes_arr = list.toArray();
        Arrays.sort(objes_arr);

        StringBuilder sb = new StringBuilder();
        // This joins by hand, giving the same "|"-separated result as TextUtils.join.
        for (int x = 0; x < objes_arr.length; x++) {
            sb.append(objes_arr[x]);
            sb.append("|");
        }
        // Drops the trailing separator; Math.max keeps an empty map from producing a negative
        // start index.
        sb.replace(Math.max(sb.length() - 1, 0), sb.length(), "");
        return MD5Util.toMD5(sb.toString());
    }


    public static void main(String[] args) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("app_id", "100009");
            map.put("user_id", "123");
            map.put("product_id", "1001");
            map.put("price", "200");
            map.put("base_price", "180");
            map.put("currency", "PSU");
            map.put("time", "123456789");
            map.put("system", "1");
            map.put("sign", "111111");
            map.put("ext", "222222");
            map.put("device", "555");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
