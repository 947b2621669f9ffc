package com.ftcomm.www.http;

import java.util.Map;

/** Parameters added to every request; read again for each request. */
public interface IFtHttpCommParams {
    Map<String, Object> getParams();
}
