// Stand-in for the maker's auth server (/sdk/...): not the real server; a small working replacement
// with its own state, run on 127.0.0.1 by tests and the example. The SDK is pointed at it with
// TalbeZo.setEnvironment(url()) before init.
package com.brinedor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Accounts by betta id, each with its app user id and its bound (platform, open_id) pairs, one per
 * platform. Answers {"code", "msg", "data"}; unknown accounts and missing parameters get HTTP 400.
 * Codes: 0 ok; 10001 the platform account belongs to another account; 10002 the same, while this
 * account already has another account of that platform; 10011 the bind reward was already given.
 * Platform 0 is the anonymous sign-in.
 */
public class AuthServer {

    private static class Account {
        String bettaId;
        String appUserId;
        String gameId;
        Map<Integer, String> bound = new TreeMap<>();
        Map<Integer, Long> boundAt = new TreeMap<>();
        boolean boundOnce;
        boolean rewarded;
        int lastLoginPlatform;
        long lastLoginTime;
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Integer> requests = new TreeMap<>();
    private List<Integer> platforms = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4));
    private HttpServer server;
    private int nextUser = 1000;

    public AuthServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sdk/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The list /sdk/platform answers. */
    public synchronized void setPlatforms(Integer... list) {
        platforms = new ArrayList<>(Arrays.asList(list));
    }

    /** How many requests reached path. */
    public synchronized int count(String path) {
        return requests.getOrDefault(path, 0);
    }

    public synchronized int accountCount() {
        return accounts.size();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            JSONObject in = new JSONObject(read(ex.getRequestBody()));
            String gameId = ex.getRequestHeaders().getFirst("Brinedor-App-ID");
            answer = answer(ex.getRequestURI().getPath(), in, gameId);
        } catch (IllegalArgumentException e) {
            status = 400;
            answer = result(400, e.getMessage(), null);
        } catch (Exception e) {
            status = 500;
            answer = result(500, String.valueOf(e), null);
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().add("x-request-id", UUID.randomUUID().toString());
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized JSONObject answer(String path, JSONObject in, String gameId) throws Exception {
        requests.merge(path, 1, Integer::sum);
        switch (path) {
            case "/sdk/auth": {
                int platform = platformOf(in);
                Account account = platform == 0 ? null : holder(platform, openId(in));
                if (account == null) {
                    account = new Account();
                    account.bettaId = UUID.randomUUID().toString();
                    account.appUserId = String.valueOf(++nextUser);
                    account.gameId = gameId;
                    if (platform != 0) {
                        bind(account, platform, openId(in));
                    }
                    accounts.put(account.bettaId, account);
                }
                account.lastLoginPlatform = platform;
                return result(0, "ok", new JSONObject().put("betta_id", account.bettaId));
            }
            case "/sdk/login": {
                Account account = account(in);
                account.lastLoginTime = System.currentTimeMillis() / 1000;
                return result(0, "ok", user(account));
            }
            case "/sdk/platform/bind": {
                Account account = account(in);
                int platform = platformOf(in);
                String openId = openId(in);
                Account holder = holder(platform, openId);
                if (holder != null && holder != account) {
                    if (!in.optBoolean("force_bind")) {
                        int code = account.bound.containsKey(platform) ? 10002 : 10001;
                        JSONObject data = user(holder).put("platform", platform);
                        return result(code, "the platform account is bound to another account", data);
                    }
                    holder.bound.remove(platform);
                    holder.boundAt.remove(platform);
                }
                bind(account, platform, openId);
                return result(0, "ok", user(account));
            }
            case "/sdk/platform/unbind": {
                Account account = account(in);
                int platform = in.optInt("third_platform", -1);
                account.bound.remove(platform);
                account.boundAt.remove(platform);
                return result(0, "ok", user(account));
            }
            case "/sdk/platform":
                return result(0, "ok", new JSONObject().put("list", new JSONArray(platforms)));
            case "/sdk/bind_reward/callback": {
                Account account = account(in);
                if (!account.appUserId.equals(in.optString("app_user_id"))) {
                    throw new IllegalArgumentException("app_user_id does not match betta_id");
                }
                if (account.rewarded) {
                    return result(10011, "the bind reward was already given", null);
                }
                account.rewarded = true;
                return result(0, "ok", user(account));
            }
            default:
                throw new IllegalArgumentException("unknown path " + path);
        }
    }

    private int platformOf(JSONObject in) {
        int platform = in.optInt("third_platform", -1);
        if (platform != 0 && !platforms.contains(platform)) {
            throw new IllegalArgumentException("third_platform not supported");
        }
        if (platform != 0 && in.optString("auth_code").isEmpty()) {
            throw new IllegalArgumentException("auth_code is empty");
        }
        return platform;
    }

    private String openId(JSONObject in) {
        String openId = in.optString("open_id");
        if (openId.isEmpty()) {
            throw new IllegalArgumentException("open_id is empty");
        }
        return openId;
    }

    private Account account(JSONObject in) {
        Account account = accounts.get(in.optString("betta_id"));
        if (account == null) {
            throw new IllegalArgumentException("unknown betta_id");
        }
        return account;
    }

    private Account holder(int platform, String openId) {
        for (Account a : accounts.values()) {
            if (openId.equals(a.bound.get(platform))) {
                return a;
            }
        }
        return null;
    }

    private void bind(Account account, int platform, String openId) {
        account.bound.put(platform, openId);
        account.boundAt.put(platform, System.currentTimeMillis() / 1000);
        account.boundOnce = true;
    }

    private JSONObject user(Account a) throws Exception {
        JSONArray related = new JSONArray();
        for (Map.Entry<Integer, String> e : a.bound.entrySet()) {
            related.put(new JSONObject().put("platform", e.getKey()).put("name", e.getValue())
                    .put("created_at", a.boundAt.get(e.getKey())).put("updated_at", a.boundAt.get(e.getKey())));
        }
        return new JSONObject()
                .put("betta_id", a.bettaId)
                .put("app_user_id", a.appUserId)
                .put("game_id", a.gameId)
                .put("name", "Player " + a.appUserId)
                .put("first_bind_reward", a.boundOnce && !a.rewarded)
                .put("last_login_platform", a.lastLoginPlatform)
                .put("last_login_time", a.lastLoginTime)
                .put("account_related", related);
    }

    private static JSONObject result(int code, String msg, JSONObject data) {
        JSONObject r = new JSONObject();
        try {
            r.put("code", code).put("msg", msg).put("data", data == null ? "" : data);
        } catch (Exception ignored) {
        }
        return r;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        String body = out.toString("UTF-8");
        return body.isEmpty() ? "{}" : body;
    }
}
