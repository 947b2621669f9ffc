/*
 * Holds what a request sent, for logging. Only this package can build one, as FtRetrofit does for
 * each request it runs.
 */
package com.ftcomm.www.http;

import java.util.Map;

/** What was sent: method, URL, headers and parameters (for the logs). */
public class FtRequest {
    private final String method;
    private final String url;
    private final Map<String, String> headers;
    /**
     * The parameters as JSON text; for a GET the same values also appear encoded in the URL.
     */
    private final String params;

    FtRequest(String method, String url, Map<String, String> headers, String params) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.params = params;
    }

    @Override
    public String toString() {
        return method + " " + url + "\nheaders: " + headers + "\nparams: " + params;
    }
}
