package com.ftcomm.www.http;

import java.util.Map;

/** Headers added to every request. */
public interface IFtHttpHeader {
    Map<String, String> getHeader();
}
