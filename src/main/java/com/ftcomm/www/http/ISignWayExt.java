package com.ftcomm.www.http;

import org.json.JSONObject;

/** Signs the parameters of a request; the sign is sent under getSignName(). */
public interface ISignWayExt {
    String getSignName();

    String getSign(JSONObject params);

    String getSign(String path, JSONObject params);
}
