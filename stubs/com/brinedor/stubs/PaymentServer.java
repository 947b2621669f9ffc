// Stand-in for the maker's payment server, which can't be had: not the real server; a small working
// replacement on 127.0.0.1 with real order state, answering in the shapes the payment SDK reads.
// Orders: registered (/payment/order) -> paid (/payment/check) -> finish, or -> cancel / fail
// (/payment/batch/status). It can't ask the stores, so /payment/check accepts a purchase token for a
// registered order unless that token already belongs to another order; for Amazon (payment_type 3)
// the order id sent must also be the MD5 of the receipt id and an Amazon user must be sent.
package com.brinedor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentServer {
    public static final String PAYMENT_AMAZON = "3";
    private static final long SUBS_PERIOD_SECONDS = 30L * 24 * 3600;

    public static class Order {
        public String id, appId, userId, productId, productType, currency, ext;
        public int price, basePrice;
        public String status = "registered";   // registered, paid, finish, cancel, fail
        public String paymentType, channelOrderId, token, amazonUserId;
        public long expiryTime;                // seconds; subscriptions only
    }

    private final Map<String, Order> orders = new LinkedHashMap<>();
    private HttpServer server;

    /** Starts on a free port of 127.0.0.1; returns the base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/payment/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public synchronized Order getOrder(String id) {
        return orders.get(id);
    }

    /** Registers an order, as /payment/order does; returns its id. */
    public synchronized String addOrder(String appId, String userId, String productId, String productType) {
        Order o = new Order();
        o.id = UUID.randomUUID().toString().replace("-", "");
        o.appId = appId;
        o.userId = userId;
        o.productId = productId;
        o.productType = productType;
        orders.put(o.id, o);
        return o.id;
    }

    /** The order is paid with this store purchase (the check of /payment/check). */
    public synchronized void markPaid(String id, String paymentType, String channelOrderId, String token) {
        Order o = orders.get(id);
        if (!"finish".equals(o.status)) o.status = "paid";
        o.paymentType = paymentType;
        o.channelOrderId = channelOrderId;
        o.token = token;
        if ("2".equals(o.productType)) o.expiryTime = System.currentTimeMillis() / 1000 + SUBS_PERIOD_SECONDS;
    }

    private void handle(HttpExchange ex) throws IOException {
        JSONObject answer;
        try {
            String path = ex.getRequestURI().getPath();
            JSONObject in = "POST".equals(ex.getRequestMethod()) ? new JSONObject(body(ex)) : query(ex.getRequestURI().getRawQuery());
            synchronized (this) {
                switch (path) {
                    case "/payment/order": answer = order(in); break;
                    case "/payment/check": answer = check(in); break;
                    case "/payment/sub_orders": answer = subOrders(in); break;
                    case "/payment/account_sub_orders": answer = accountSubOrders(in); break;
                    case "/payment/batch/status": answer = batchStatus(in); break;
                    default: send(ex, 404, "{}"); return;
                }
            }
        } catch (JSONException e) {
            answer = error("100005");   // malformed request
        } catch (RuntimeException e) {
            send(ex, 500, "{}");
            return;
        }
        send(ex, 200, answer.toString());
    }

    private JSONObject order(JSONObject in) throws JSONException {
        if (in.optString("user_id").isEmpty() || in.optString("product_id").isEmpty()) {
            return new JSONObject().put("result", "-1").put("error_code", "100004");
        }
        String id = addOrder(in.optString("app_id"), in.getString("user_id"), in.getString("product_id"), in.optString("product_type", "1"));
        Order o = orders.get(id);
        o.price = in.optInt("price");
        o.basePrice = in.optInt("base_price");
        o.currency = in.optString("currency", null);
        o.ext = in.optString("ext", null);
        return new JSONObject().put("result", "0").put("id", id);
    }

    private JSONObject check(JSONObject in) throws JSONException {
        JSONArray ids = in.getJSONArray("ids"), orderIds = in.getJSONArray("order_ids"), tokens = in.getJSONArray("tokens");
        JSONArray users = in.optJSONArray("user_ids");
        String type = in.optString("payment_type");
        if (ids.length() != orderIds.length() || ids.length() != tokens.length()) return error("100005");
        JSONArray data = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            String id = ids.optString(i), channelId = orderIds.optString(i), token = tokens.optString(i);
            JSONObject r = new JSONObject().put("id", id);
            Order o = orders.get(id);
            String refused = o == null ? "100001" : token.isEmpty() ? "100006" : null;
            if (refused == null && (tokenOwner(token, id) || (o.token != null && !o.token.equals(token)))) refused = "100002";
            if (refused == null && PAYMENT_AMAZON.equals(type)
                    && (users == null || users.length() == 0 || !md5(token).equalsIgnoreCase(channelId))) refused = "100006";
            if (refused != null) {
                data.put(r.put("result", "-1").put("error_code", refused));
                continue;
            }
            markPaid(id, type, channelId, token);
            if (PAYMENT_AMAZON.equals(type)) o.amazonUserId = users.optString(0);
            data.put(r.put("result", "0").put("shipped", "finish".equals(o.status) ? "1" : "0")
                    .put("is_test_order", "0")
                    .put("expiry_time", o.expiryTime == 0 ? "" : String.valueOf(o.expiryTime))
                    .put("is_trial_period", "0"));
        }
        return new JSONObject().put("status", true).put("error_code", "0").put("data", data);
    }

    private boolean tokenOwner(String token, String id) {
        for (Order o : orders.values()) {
            if (token.equals(o.token) && !o.id.equals(id)) return true;
        }
        return false;
    }

    /** Paid subscriptions of the user, for one store. */
    private JSONObject subOrders(JSONObject in) throws JSONException {
        String user = in.optString("user_id"), type = in.optString("payment_type");
        if (user.isEmpty()) return error("100004");
        JSONArray data = new JSONArray();
        for (Order o : orders.values()) {
            if (user.equals(o.userId) && type.equals(o.paymentType) && in.optString("app_id").equals(o.appId) && isPaidSub(o)) {
                data.put(sub(o));
            }
        }
        return new JSONObject().put("status", true).put("error_code", "0").put("data", data);
    }

    /** Paid subscriptions by the store's order ids. */
    private JSONObject accountSubOrders(JSONObject in) throws JSONException {
        JSONArray ids = in.getJSONArray("order_ids");
        JSONArray data = new JSONArray();
        for (Order o : orders.values()) {
            for (int i = 0; i < ids.length(); i++) {
                if (ids.optString(i).equals(o.channelOrderId) && in.optString("payment_type").equals(o.paymentType) && isPaidSub(o)) {
                    data.put(sub(o));
                }
            }
        }
        return new JSONObject().put("status", true).put("error_code", "0").put("data", data);
    }

    private static boolean isPaidSub(Order o) {
        return "2".equals(o.productType) && ("paid".equals(o.status) || "finish".equals(o.status));
    }

    private static JSONObject sub(Order o) throws JSONException {
        return new JSONObject().put("order_id", o.id).put("product_id", o.productId)
                .put("channel_order_id", o.channelOrderId).put("expiry_time", String.valueOf(o.expiryTime))
                .put("is_trial_period", "0").put("status", o.status);
    }

    /** finish only for a paid order; cancel and fail only for one not paid. */
    private JSONObject batchStatus(JSONObject in) throws JSONException {
        JSONArray list = in.getJSONArray("orders");
        JSONArray result = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            Order o = orders.get(item.optString("order_id"));
            String to = item.optString("status");
            boolean paid = o != null && ("paid".equals(o.status) || "finish".equals(o.status));
            boolean ok = o != null && ("finish".equals(to) ? paid : ("cancel".equals(to) || "fail".equals(to)) && !paid);
            if (ok) o.status = to;
            result.put(new JSONObject().put("order_id", item.optString("order_id")).put("status", ok));
        }
        return new JSONObject().put("status", true).put("orders", result);
    }

    private static JSONObject error(String code) {
        try {
            return new JSONObject().put("status", false).put("error_code", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }

    private static JSONObject query(String raw) throws IOException, JSONException {
        JSONObject q = new JSONObject();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
