package com.ftcomm.www.http;

/**
 * Response of a request. code is the HTTP status, or -101 when the request could not be made.
 * Called on a worker thread, not the caller's.
 */
public interface IFtHttpCallBack {
    void onResponse(int code, FtRequest request, FtResponse response, String message);
}
