/*
 * Builds the request signature: it drops the excluded keys from the parameters, turns each
 * remaining value into a string, sorts those strings, joins them with "|" and returns the MD5 of
 * the result through MD5Util. Both ISignWayExt getSign methods end in the JSONObject form of
 * getSign1, and the one-argument form passes a null method. getSignName reports "sign" as the
 * parameter the result belongs in. The HashMap form of getSign1 applies the same scheme to string
 * maps with the longer exclusion list, and main runs it on a fixed sample map.
 */
package com.welvimex.www.http;

import android.text.TextUtils;

import com.ftcomm.www.http.ISignWayExt;
import com.jalmenex.www.utils.LogUtil;
import com.ftcomm.www.utils.MD5Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeaderSignWay implements ISignWayExt{
    @Override
    public String getSign(JSONObject params) {
        return getSign(null, params);
    }

    public static String getSign1(String method, JSONObject params) {
        LogUtil.i("TAG", "getSign1: "+method);
        // 排除sign,ext,device
        String[] invalidKeyset;
        // A method name ending in "check" also leaves out user_ids and payment_type; a null
        // method, as from getSign(params), gets only the three base exclusions.
        if(method != null && method.endsWith("check")) {
            invalidKeyset = new String[]{ "sign", "ext", "device", "user_ids", "payment_type"};
        } else {
            invalidKeyset = new String[]{ "sign", "ext", "device"};
        }
        ArrayList<String> valueList = new ArrayList<String>();
        for (Iterator<String> it = params.keys(); it.hasNext(); ) {
            String key = it.next();

            boolean isInvalid = false;
            for (int i = 0; i < invalidKeyset.length; i++) {
                // Keys are compared ignoring case, so "Sign" or "DEVICE" are skipped too; only
                // values enter the sign string, never the key names.
                if (invalidKeyset[i].equalsIgnoreCase(key)) {
                    isInvalid = true;
                    break;
                }
            }
            if (isInvalid) {
                continue;
            }
            try {
                // Plain values are turned into strings with + ""; arrays are flattened by joining
                // their non-empty elements with no separator, and an array that yields nothing
                // adds no entry at all.
                if( !(params.get(key) instanceof JSONArray)) {
                    if( params.get(key) != null) {
                        valueList.add(params.get(key) + "");
                    }
                    continue;
                }
                JSONArray array = params.getJSONArray(key);
                StringBuilder sb = new StringBuilder();
                for(int i = 0; i< array.length(); i++) {
                    if(!TextUtils.isEmpty(array.getString(i)))
                        sb.append(array.getString(i));
                }
                if(sb.length() >0) {
                    valueList.add(sb + "");
                }
            } catch (JSONException e) {
                // A JSONException on one key is printed and that key is left out, so signing goes
                // on with the rest.
                e.printStackTrace();
            }
        }
        Object[]values = valueList.toArray();
        // Sorting follows String order, which makes the result independent of key iteration order;
        // for example the values 200, 1001 and PSU join as "1001|200|PSU".
        Arrays.sort(values);
        String signString = TextUtils.join("|", values);
        LogUtil.print("signString>>>>" + signString);
        return MD5Util.toMD5(signString);
    }

    public static String getSign1(HashMap<String,String> params) {
        // 不参与签名的key
        String[] invalidKeyset = new String[]{ "sign", "ext", "device", "user_ids", "payment_type"};
        ArrayList<String> valueList = new ArrayList<String>();
        for(Iterator<String> it = params.keySet().iterator(); it.hasNext();){
            String key = it.next();

            boolean isInvalid = false;
            for (int i = 0; i < invalidKeyset.length; i++) {
                if (invalidKeyset[i].equalsIgnoreCase(key)) {
                    isInvalid = true;
                    break;
                }
            }
            if (isInvalid) {
                continue;
            }

            try {
                valueList.add(params.get(key));
            } catch(Exception e){
                e.printStackTrace();
            }
        }
        Object[]arr = valueList.toArray();
        Arrays.sort(arr);
        StringBuilder sb = new StringBuilder();
        for(int index = 0; index < arr.length; index ++) {
            // Each value is followed by "|" and the last one is cut off afterwards; Math.max keeps
            // the range valid for an empty map, where nothing is removed.
            sb.append(arr[index]).append("|");
        }
        System.out.println("before signString>>>>" + sb);
        sb.replace(Math.max(sb.length() - 1, 0), sb.length(), "");
        System.out.println("after signString>>>>" + sb);
        return MD5Util.toMD5(sb.toString());
    }

    /**
     * With the sample map, sign, ext and device are dropped, and the remaining values sort to
     * "1|100009|1001|123|123456789|180|200|PSU" before hashing.
     */
    public static void main(String []args){
        try {
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("app_id", "100009");
            para.put("user_id", "123");
            para.put("product_id", "1001");
            para.put("price", "200");
            para.put("base_price", "180");
            para.put("currency", "PSU");
            para.put("time", "123456789");
            para.put("system", "1");

            para.put("sign", "111111");
            para.put("ext", "222222");
            para.put("device", "555");

            System.out.println(getSign1(para));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String getSign(String method, JSONObject params) {
        return getSign1(method, params);
    }

    @Override
    public String getSignName() {
        return "sign";
    }
}
