package com.ftcomm.www.http;

import java.util.List;
import java.util.Map;

/** What came back: the body, the headers (names in any case) and the caller's handle tag. */
public class FtResponse {
    private final int handleTag;
    private final String body;
    private final Map<String, List<String>> headers;

    FtResponse(int handleTag, String body, Map<String, List<String>> headers) {
        this.handleTag = handleTag;
        this.body = body;
        this.headers = headers;
    }

    public String getBody() {
        return body;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public int getHandleTag() {
        return handleTag;
    }

    @Override
    public String toString() {
        return "tag: " + handleTag + "\nheaders: " + headers + "\nbody: " + body;
    }
}
