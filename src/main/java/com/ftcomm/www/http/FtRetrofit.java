/*
 * Builds dynamic proxies that turn annotated interface methods into HTTP calls. Each call reads
 * its method and parameter annotations and builds a JSON parameter object: common parameters, then
 * nested ones, minus any @RemoveParams keys, then @HttpKeyName arguments, then the sign. It queues
 * the request on a shared daemon pool and returns. The pooled thread sends it, reads the reply and
 * gives it to the aspect callback and then to the call's @HttpCallback argument. Header and
 * parameter collections are shared by all calls of one instance and guarded by its lock. baseUrl
 * is volatile; the timeouts, signWay and aspect callback are plain fields.
 */
package com.ftcomm.www.http;

import com.ftcomm.www.http.annotation.HttpCallback;
import com.ftcomm.www.http.annotation.HttpGet;
import com.ftcomm.www.http.annotation.HttpHandleTag;
import com.ftcomm.www.http.annotation.HttpKeyName;
import com.ftcomm.www.http.annotation.HttpPost;
import com.ftcomm.www.http.annotation.RemoveParams;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Turns an interface whose methods carry @HttpPost/@HttpGet into HTTP calls. Each call runs on a
 * worker thread and ends in the @HttpCallback argument (and the aspect callback, if set).
 */
public class FtRetrofit {

    /** Code given to the callbacks when the request could not be made. */
    public static final int CODE_FAILED = -101;

    /**
     * A cached pool starts a thread when none is idle and reuses idle ones, so concurrent requests
     * never queue; daemon threads do not keep the JVM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "FtRetrofit");
        t.setDaemon(true);
        return t;
    });

    /**
     * Volatile so that a setBaseUrl from one thread is seen by calls built on another; it is read
     * once per call when the URL is formed.
     */
    private volatile String baseUrl;
    /**
     * Applied to each connection, in milliseconds; HttpURLConnection treats 0 as no timeout.
     */
    private int connectTimeoutMills = 10000;
    private int readTimeoutMills = 10000;
    /**
     * Providers are asked again on every request, so they can return changing headers.
     */
    private final List<IFtHttpHeader> headerProviders = new ArrayList<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private ISignWayExt signWay;
    private final List<IFtHttpCommParams> commonParams = new ArrayList<>();
    /**
     * Each entry becomes a JSON object nested under its key, in insertion order.
     */
    private final Map<String, IFtHttpCommParams> nestedParams = new LinkedHashMap<>();
    private IFtHttpCallBack aspectResponse;

    /**
     * Instances come only from getConnection, which makes a new, separately configured one on each
     * call.
     */
    private FtRetrofit(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static FtRetrofit getConnection(String baseUrl) {
        return new FtRetrofit(baseUrl);
    }

    public FtRetrofit setConnectTimeoutMills(int mills) {
        connectTimeoutMills = mills;
        return this;
    }

    public FtRetrofit setReadTimeoutMills(int mills) {
        readTimeoutMills = mills;
        return this;
    }

    /**
     * Provider headers are merged in the order added; a fixed header from the other overload with
     * the same name replaces them.
     */
    public synchronized FtRetrofit addHttpHeader(IFtHttpHeader header) {
        headerProviders.add(header);
        return this;
    }

    /** A single header; a later value for the same name replaces the earlier one. */
    public synchronized FtRetrofit addHttpHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public FtRetrofit setHeaderSign(ISignWayExt signWay) {
        this.signWay = signWay;
        return this;
    }

    /** Parameters sent as one object under key. */
    public synchronized FtRetrofit addCommonparams(String key, IFtHttpCommParams params) {
        // A second call with the same key replaces the earlier provider.
        nestedParams.put(key, params);
        return this;
    }

    /** Parameters sent at the top level. */
    public synchronized FtRetrofit addCommonparams(IFtHttpCommParams params) {
        // Providers are merged in the order added, so a later provider's value wins for a shared
        // key.
        commonParams.add(params);
        return this;
    }

    /** A callback that sees every response (null: none). */
    public FtRetrofit setmAspectResponse(IFtHttpCallBack callBack) {
        aspectResponse = callBack;
        return this;
    }

    public FtRetrofit setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    /**
     * Proxy methods should return void: the handler returns null for every HTTP call, and a
     * primitive return type would make that null throw on unboxing.
     */
    @SuppressWarnings("unchecked")
    public <T> T creatService(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            // toString, equals and hashCode are answered by this FtRetrofit rather than sent as
            // requests.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            // args is null for a method without parameters, so an empty array stands in for it.
            call(method, args == null ? new Object[0] : args);
            return null;
        });
    }

    private void call(Method method, Object[] args) {
        HttpPost post = method.getAnnotation(HttpPost.class);
        HttpGet get = method.getAnnotation(HttpGet.class);
        // Thrown on the caller's thread, before anything is queued.
        if (post == null && get == null) {
            throw new IllegalArgumentException(method.getName() + " has no @HttpPost or @HttpGet");
        }
        // A method carrying both annotations is sent as POST.
        String path = post != null ? post.value() : get.value();
        Annotation[][] annotations = method.getParameterAnnotations();
        IFtHttpCallBack callBack = null;
        int handleTag = 0;
        // This first pass finds only the callback and tag; with several @HttpCallback parameters,
        // the last one wins.
        for (int i = 0; i < args.length; i++) {
            for (Annotation a : annotations[i]) {
                if (a instanceof HttpCallback) {
                    callBack = (IFtHttpCallBack) args[i];
                } else if (a instanceof HttpHandleTag) {
                    handleTag = (Integer) args[i];
                }
            }
        }
        // Copied into final locals so the queued lambdas can capture them.
        final IFtHttpCallBack back = callBack;
        final int tag = handleTag;
        try {
            // common parameters, then the removed keys go, then the arguments, then the sign
            JSONObject params = new JSONObject();
            Map<String, String> sendHeaders = new LinkedHashMap<>();
            // Snapshots the shared collections under the lock, so concurrent add calls cannot
            // change them mid-iteration; providers' getParams and getHeader run while it is held.
            synchronized (this) {
                for (IFtHttpCommParams p : commonParams) {
                    for (Map.Entry<String, Object> e : p.getParams().entrySet()) {
                        params.put(e.getKey(), wrap(e.getValue()));
                    }
                }
                for (Map.Entry<String, IFtHttpCommParams> e : nestedParams.entrySet()) {
                    // Nested objects are put after the flat ones, so a nested key replaces a
                    // common parameter with the same name.
                    params.put(e.getKey(), new JSONObject(e.getValue().getParams()));
                }
                for (IFtHttpHeader h : headerProviders) {
                    sendHeaders.putAll(h.getHeader());
                }
                sendHeaders.putAll(headers);
            }
            // Only common and nested keys can be removed here, because argument values are added
            // afterwards.
            RemoveParams remove = method.getAnnotation(RemoveParams.class);
            if (remove != null) {
                for (String key : remove.value()) {
                    params.remove(key);
                }
            }
            // Argument values replace common parameters with the same key; a null argument removes
            // that key, since JSONObject.put with null removes it.
            for (int i = 0; i < args.length; i++) {
                for (Annotation a : annotations[i]) {
                    if (a instanceof HttpKeyName) {
                        params.put(((HttpKeyName) a).value(), wrap(args[i]));
                    }
                }
            }
            // The sign is computed over the final parameters and the path, and is then added
            // itself, so for a GET it also ends up in the query.
            if (signWay != null) {
                params.put(signWay.getSignName(), signWay.getSign(path, params));
            }
            // For GET, the parameters go into the query: {"a":1,"b":"x y"} gives base + path +
            // "?a=1&b=x+y"; with no parameters the URL ends in "?".
            String url = post != null ? baseUrl + path : baseUrl + path + "?" + query(params);
            // A null body is what tells execute to send a GET.
            String body = post != null ? params.toString() : null;
            FtRequest request = new FtRequest(post != null ? "POST" : "GET", url, sendHeaders, params.toString());
            // The rest runs on a pooled thread; call returns to the caller at once.
            EXECUTOR.execute(() -> execute(request, url, sendHeaders, body, back, tag));
        } catch (Exception e) {
            // the request could not be built: reported like a failed connection
            String message = String.valueOf(e);
            FtResponse response = new FtResponse(tag, message, new TreeMap<>());
            EXECUTOR.execute(() -> {
                deliver(aspectResponse, CODE_FAILED, null, response, message);
                deliver(back, CODE_FAILED, null, response, message);
            });
        }
    }

    /** A null value is not sent (JSONObject.put drops the key). */
    private static Object wrap(Object value) {
        // JSONObject.wrap turns collections, arrays and maps into JSON types; null stays null, so
        // put drops the key.
        return value == null ? null : JSONObject.wrap(value);
    }

    /**
     * Keys and values are form-encoded as UTF-8, and a nested object is sent as its JSON text.
     */
    private static String query(JSONObject params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Iterator<String> it = params.keys(); it.hasNext(); ) {
            String key = it.next();
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(params.opt(key)), "UTF-8"));
        }
        return sb.toString();
    }

    private void execute(FtRequest request, String url, Map<String, String> sendHeaders, String body,
                         IFtHttpCallBack callBack, int handleTag) {
        int code;
        FtResponse response;
        String message;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(connectTimeoutMills);
            conn.setReadTimeout(readTimeoutMills);
            conn.setRequestMethod(body != null ? "POST" : "GET");
            if (body != null) conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            for (Map.Entry<String, String> h : sendHeaders.entrySet()) {
                // Entries with a null name or value are skipped rather than passed to
                // setRequestProperty.
                if (h.getKey() != null && h.getValue() != null) conn.setRequestProperty(h.getKey(), h.getValue());
            }
            if (body != null) {
                // Output must be enabled before getOutputStream; closing the stream ends the body.
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // For a GET, this is where the request is actually sent.
            code = conn.getResponseCode();
            message = conn.getResponseMessage();
            // Case-insensitive, so callers can look up a header under any case; the status line,
            // reported under a null key, is left out, since this map cannot hold a null key.
            Map<String, List<String>> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                if (h.getKey() != null) responseHeaders.put(h.getKey(), h.getValue());
            }
            // A status of 400 or above reads the error stream, which can be null; read then
            // returns "".
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            response = new FtResponse(handleTag, read(in), responseHeaders);
        } catch (Exception e) {
            // A failed connection or read yields CODE_FAILED with the exception text as body and
            // message and empty headers; unlike a build failure, the request is still passed.
            code = CODE_FAILED;
            message = String.valueOf(e);
            response = new FtResponse(handleTag, message, new TreeMap<>());
        } finally {
            // Runs after the body has been read, on both success and failure.
            if (conn != null) conn.disconnect();
        }
        // The aspect callback always sees the response before the call's own callback, on the same
        // thread.
        deliver(aspectResponse, code, request, response, message);
        deliver(callBack, code, request, response, message);
    }

    /**
     * An exception thrown by one callback is printed and swallowed, so the other callback still
     * runs.
     */
    private static void deliver(IFtHttpCallBack callBack, int code, FtRequest request, FtResponse response, String message) {
        if (callBack == null) return;
        try {
            callBack.onResponse(code, request, response, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The body is decoded as UTF-8 whatever charset the response declares.
            for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }
}
