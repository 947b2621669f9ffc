/*
 * Runs FtRetrofit end to end against the JDK's HttpServer on a free loopback port, created before
 * each test and stopped after it. The server records every request's method, path, query, headers
 * and body in a queue. It answers with a JSON body, or with 503 for /down. The shared callback
 * queues each answer together with the thread it arrived on. Each test calls the annotated Api
 * through creatService and waits for the callback. It then checks the recorded request against the
 * common parameters, headers, removals and signature configured in retrofit().
 */
package com.ftcomm.www.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ftcomm.www.http.annotation.HttpCallback;
import com.ftcomm.www.http.annotation.HttpGet;
import com.ftcomm.www.http.annotation.HttpHandleTag;
import com.ftcomm.www.http.annotation.HttpKeyName;
import com.ftcomm.www.http.annotation.HttpPost;
import com.ftcomm.www.http.annotation.RemoveParams;
import com.ftcomm.www.utils.MD5Util;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FtRetrofitTest {

    interface Api {
        @HttpPost("/order/check")
        @RemoveParams({"app_id"})
        void check(@HttpKeyName("id") int id, @HttpKeyName("ids") JSONArray ids, @HttpKeyName("ext") String ext,
                   @HttpCallback("") IFtHttpCallBack back, @HttpHandleTag int tag);

        @HttpGet("/subs")
        @RemoveParams({"device"})
        void subs(@HttpKeyName("user_id") String userId, @HttpCallback("") IFtHttpCallBack back);

        @HttpPost("/down")
        void down(@HttpCallback("") IFtHttpCallBack back, @HttpHandleTag int tag);
    }

    /** One answer of the server, as the callback saw it. */
    static class Result {
        /**
         * Either the HTTP status (200 or 503) or FtRetrofit.CODE_FAILED when no connection was
         * made.
         */
        int code;
        FtResponse response;
        Thread thread;
    }

    private HttpServer server;
    private final BlockingQueue<Map<String, Object>> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<Result> results = new LinkedBlockingQueue<>();
    /**
     * Runs on whatever thread FtRetrofit calls back on. That thread is stored so a test can assert
     * it is not the caller's thread.
     */
    private final IFtHttpCallBack back = (code, request, response, message) -> {
        Result r = new Result();
        r.code = code;
        r.response = response;
        r.thread = Thread.currentThread();
        results.add(r);
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl reads back the port that was
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Map<String, Object> req = new HashMap<>();
            req.put("method", exchange.getRequestMethod());
            req.put("path", exchange.getRequestURI().getPath());
            req.put("query", exchange.getRequestURI().getRawQuery());
            req.put("headers", exchange.getRequestHeaders());
            // The body is read fully before replying. A GET records an empty string.
            req.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            received.add(req);
            boolean down = exchange.getRequestURI().getPath().equals("/down");
            byte[] out = (down ? "unavailable" : "{\"status\":true}").getBytes(StandardCharsets.UTF_8);
            // Gives the tests a response header to check; they read it back under the lower-case
            // name.
            exchange.getResponseHeaders().add("X-Request-Id", "req-1");
            exchange.sendResponseHeaders(down ? 503 : 200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private FtRetrofit retrofit(String url) {
        // app_id and system are merged into every request unless removed. The named provider nests
        // its map under the key "device", which is why brand is read from a sub-object.
        Map<String, Object> common = new HashMap<>();
        common.put("app_id", "77");
        common.put("system", "1");
        return FtRetrofit.getConnection(url)
                .setConnectTimeoutMills(5000)
                .setReadTimeoutMills(5000)
                .addHttpHeader(() -> Collections.singletonMap("Brinedor-App-ID", "77"))
                .addCommonparams("device", () -> Collections.singletonMap("brand", "acme"))
                .addCommonparams(() -> common);
    }

    private Result next() throws InterruptedException {
        // The wait is bounded, so a missing callback fails the test after 10 s instead of hanging
        // it.
        Result r = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no response within 10 s", r);
        return r;
    }

    @Test
    public void postSendsParamsSignAndHeaders_andTagComesBackOffTheCallersThread() throws Exception {
        BlockingQueue<Integer> aspect = new LinkedBlockingQueue<>();
        FtRetrofit retrofit = retrofit(baseUrl())
                .setHeaderSign(new ISignWayExt() {
                    public String getSignName() { return "sign"; }
                    public String getSign(JSONObject params) { return getSign(null, params); }
                    public String getSign(String path, JSONObject params) { return MD5Util.toMD5(path + params); }
                })
                .setmAspectResponse((code, request, response, message) -> aspect.add(code));
        retrofit.addHttpHeader("timestamp", "123");
        // ext is null and tag 5001, so the body must leave ext out and the response must carry
        // 5001.
        retrofit.creatService(Api.class).check(5, new JSONArray().put("a").put("b"), null, back, 5001);

        Result r = next();
        assertEquals(200, r.code);
        assertEquals(5001, r.response.getHandleTag());
        assertEquals("{\"status\":true}", r.response.getBody());
        assertEquals("req-1", r.response.getHeaders().get("x-request-id").get(0));
        assertNotSame(Thread.currentThread(), r.thread);
        assertEquals(Integer.valueOf(200), aspect.poll(10, TimeUnit.SECONDS));

        Map<String, Object> req = received.poll(1, TimeUnit.SECONDS);
        assertEquals("POST", req.get("method"));
        Headers headers = (Headers) req.get("headers");
        assertEquals("77", headers.getFirst("Brinedor-App-ID"));
        assertEquals("123", headers.getFirst("timestamp"));
        JSONObject body = new JSONObject((String) req.get("body"));
        assertEquals("1", body.getString("system"));
        assertEquals("acme", body.getJSONObject("device").getString("brand"));
        assertEquals(5, body.getInt("id"));
        assertEquals("b", body.getJSONArray("ids").getString(1));
        // app_id is removed by @RemoveParams while system stays.
        assertFalse(body.has("app_id"));
        assertFalse(body.has("ext"));
        // The sign is removed first, so the remaining body is exactly the JSON that was signed.
        String sign = (String) body.remove("sign");
        assertEquals(MD5Util.toMD5("/order/check" + body), sign);
        // lower-case hex of the UTF-8 bytes
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.toMD5("abc"));
    }

    @Test
    public void getSendsItsQuery() throws Exception {
        retrofit(baseUrl()).creatService(Api.class).subs("u 1", back);

        assertEquals(200, next().code);
        Map<String, Object> req = received.poll(1, TimeUnit.SECONDS);
        assertEquals("GET", req.get("method"));
        assertEquals("/subs", req.get("path"));
        String query = (String) req.get("query");
        // The space in "u 1" is form-encoded as "+". app_id stays because subs removes only the
        // device group.
        assertTrue(query, query.contains("user_id=u+1"));
        assertTrue(query, query.contains("app_id=77"));
        assertFalse(query, query.contains("device"));
        assertEquals("", req.get("body"));
    }

    @Test
    public void httpStatusIsPassedOnWithTheErrorBody() throws Exception {
        // A non-2xx answer still reaches the callback, with the HTTP status as its code and the
        // error body and tag kept.
        retrofit(baseUrl()).creatService(Api.class).down(back, 5005);

        Result r = next();
        assertEquals(503, r.code);
        assertEquals(5005, r.response.getHandleTag());
        assertEquals("unavailable", r.response.getBody());
    }

    @Test
    public void refusedConnectionGivesMinus101_andSetBaseUrlMovesTheCalls() throws Exception {
        int port;
        // Binding and then closing a socket yields a port nothing listens on, so the connection is
        // refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        FtRetrofit retrofit = retrofit(baseUrl());
        // A base URL set after construction moves later calls. The empty received queue shows that
        // nothing reached the test server.
        retrofit.setBaseUrl("http://127.0.0.1:" + port);
        retrofit.creatService(Api.class).down(back, 5002);

        Result r = next();
        assertEquals(FtRetrofit.CODE_FAILED, r.code);
        assertEquals(5002, r.response.getHandleTag());
        assertNull(received.poll(200, TimeUnit.MILLISECONDS));
    }
}
