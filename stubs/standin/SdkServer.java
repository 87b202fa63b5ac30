// Stand-in for the SDK's own server (a game/SDK server, not rebuilt): answers on loopback each endpoint the app calls,
// with the JSON fields the app reads, built from the request's own values. JZAPI reads its addresses from the
// system properties "jzyx.api" and "jzyx.popup" (see setSystemProperties()). The public static fields choose the
// branches the app has; every request is recorded in `requests` and logged with System.out.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SdkServer {

    /** One request as received: method, path relative to the base address (e.g. "sdk/device/init"), query + form params. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    public static final List<Request> requests = new CopyOnWriteArrayList<>();

    // ---- settings (reset() restores these defaults: the ordinary success path) ----
    /** sdk/device/init: statusCode, data.ischeck, data.tips ("0".."5"), data.tip_page (relative to the base address). */
    public static volatile int initStatus;
    public static volatile int ischeck;
    public static volatile String tips;
    public static volatile String tipPage;
    /** data.gtype ("nvandroid" or "wxandroid"); data.gparams = Base64 of {"appId","appSecret"}. */
    public static volatile String gtype;
    public static volatile String wxAppId;
    public static volatile String wxAppSecret;
    public static volatile int addictOnoff;
    public static volatile int templateId;
    public static volatile String popupsTemplateId;
    /** Six '0'/'1' switches, one per popup type 1..6 (xt, levelup, pay, login, reg, init). */
    public static volatile String tipStatus;
    /** Top-level "fpages" menu JSON array; null gives two tabs (personal, service) on this server; "" leaves it out. */
    public static volatile String fpages;
    /** sdk/popups: "status" and the popup items (JSON array; an item with "event_name" is only sent for that event). */
    public static volatile int popupsStatus;
    public static volatile String popups;
    /** Red-dot address given as data.url: statusCode, is_show_red, hide_day (seconds), menus (JSON array). */
    public static volatile int dotStatus;
    public static volatile int isShowRed;
    public static volatile String hideDay;
    public static volatile String redDotMenus;
    /** auth/quickLogin: 200 logs in (uid/access_token echoed), 300 sends to the login dialog, other fails. */
    public static volatile int quickLoginStatus;
    public static volatile boolean isAutoLogin;
    /** auth/ar (WeChat code login): statusCode and data.addict_url. */
    public static volatile int triAuthStatus;
    public static volatile String addictUrl;
    public static volatile int bindingStatus;
    /** analytics: data.onoff and data.rules.is_submit. */
    public static volatile boolean analyticsOnoff;
    public static volatile boolean analyticsSubmit;
    public static volatile int setTapStatus;

    private static final Map<String, String> tapInfo = new ConcurrentHashMap<>();

    static {
        reset();
    }

    public static void reset() {
        initStatus = 200;
        ischeck = 0;
        tips = "0";
        tipPage = "sdk/tips";
        gtype = "nvandroid";
        wxAppId = "wx0000standin";
        wxAppSecret = "standin-secret";
        addictOnoff = 0;
        templateId = 1;
        popupsTemplateId = "1";
        tipStatus = "111111";
        fpages = null;
        popupsStatus = 200;
        popups = "[]";
        dotStatus = 200;
        isShowRed = 1;
        hideDay = "86400";
        redDotMenus = "[{\"menu\":\"service\",\"red_num\":1,\"reduce_num\":0},{\"menu\":\"personal\",\"red_num\":0,\"reduce_num\":0}]";
        quickLoginStatus = 200;
        isAutoLogin = true;
        triAuthStatus = 200;
        addictUrl = "";
        bindingStatus = 200;
        analyticsOnoff = true;
        analyticsSubmit = true;
        setTapStatus = 200;
        requests.clear();
        tapInfo.clear();
    }

    /** The requests sent to one path, oldest first. */
    public static List<Request> requestsTo(String path) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    private static SdkServer running;
    private final HttpServer server;

    private SdkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("SdkServer listening on " + baseUrl());
    }

    /** The running server, started on a free port if none runs. */
    public static SdkServer start() {
        return start(0);
    }

    /** The running server if it has this port (or port is 0), otherwise a new one on 127.0.0.1:port. */
    public static synchronized SdkServer start(int port) {
        if (running != null && (port == 0 || running.port() == port)) {
            return running;
        }
        try {
            running = new SdkServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return running;
    }

    public void stop() {
        server.stop(0);
        synchronized (SdkServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public String popupUrl() {
        return baseUrl() + "sdk/popups";
    }

    /** Points JZAPI at this server; must run before JZAPI is first loaded. */
    public SdkServer setSystemProperties() {
        System.setProperty("jzyx.api", baseUrl());
        System.setProperty("jzyx.popup", popupUrl());
        return this;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> params = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), params);
        parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
        requests.add(new Request(ex.getRequestMethod(), path, params));
        System.out.println("SdkServer " + ex.getRequestMethod() + " /" + path + " " + params);
        try {
            if (path.startsWith("download/")) {
                sendFile(ex, params.containsKey("size") ? Integer.parseInt(params.get("size")) : 1024);
                return;
            }
            JSONObject answer = answer(path, params);
            if (answer == null) {
                // Pages the app only loads in a WebView (login, pay, tips, menu tabs, popups).
                send(ex, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + path
                        + "</title></head><body>" + path + "</body></html>");
            } else {
                send(ex, "application/json; charset=utf-8", answer.toString());
            }
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            byte[] body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        }
    }

    private JSONObject answer(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "sdk/device/init":
                return init(p);
            case "auth/quickLogin": {
                if (quickLoginStatus != 200) {
                    return status(quickLoginStatus, "please log in again");
                }
                JSONObject data = new JSONObject();
                data.put("uid", get(p, "uid"));
                data.put("access_token", get(p, "access_token"));
                data.put("is_auto_login", isAutoLogin);
                return status(200, "success").put("data", data);
            }
            case "auth/ar": {
                if (triAuthStatus != 200) {
                    return status(triAuthStatus, "auth refused");
                }
                String raw = p.get("params");
                String code = raw == null ? "" : new JSONObject(raw).optString("code");
                String uid = "wx" + md5(get(p, "gid") + "|" + code).substring(0, 10);
                JSONObject data = new JSONObject();
                data.put("uid", uid);
                data.put("token", md5(uid + "|" + code));
                data.put("username", "wx_" + uid);
                data.put("nickname", "wx_" + code);
                data.put("avatar", baseUrl() + "avatar/" + uid + ".png");
                data.put("addict_url", addictUrl);
                return status(200, "success").put("data", data);
            }
            case "auth/binding":
                return status(bindingStatus, bindingStatus == 200 ? "绑定成功" : "绑定失败");
            case "analytics": {
                JSONObject data = new JSONObject();
                String id = get(p, "interface_id");
                data.put("interface_id", id.isEmpty() ? 0 : Integer.parseInt(id));
                data.put("onoff", analyticsOnoff);
                data.put("rules", new JSONObject().put("is_submit", analyticsSubmit));
                return status(200, "success").put("data", data);
            }
            case "sdk/personal/setTapInfo":
                if (setTapStatus == 200) {
                    tapInfo.put(get(p, "gid") + "/" + get(p, "uid"), get(p, "data"));
                }
                return status(setTapStatus, setTapStatus == 200 ? "success" : "refused").put("data", get(p, "data"));
            case "sdk/personal/getTapInfo": {
                String stored = tapInfo.get(get(p, "gid") + "/" + get(p, "uid"));
                return stored == null ? status(404, "no tap info") : status(200, "success").put("data", stored);
            }
            case "sdk/popups": {
                JSONArray all = new JSONArray(popups);
                JSONArray data = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject item = all.getJSONObject(i);
                    if (!item.has("event_name") || item.optString("event_name").equals(get(p, "event_name"))) {
                        data.put(item);
                    }
                }
                return new JSONObject().put("status", popupsStatus).put("message", "success").put("data", data);
            }
            case "sdk/reddot":
                return status(dotStatus, "success").put("is_show_red", isShowRed).put("hide_day", hideDay)
                        .put("menus", new JSONArray(redDotMenus));
            case "user/rd":
            case "user/xt":
            case "log/report":
            case "sdk/personal/qyu":
                return status(200, "success");
            default:
                return null;
        }
    }

    private JSONObject init(Map<String, String> p) throws JSONException {
        if (initStatus != 200) {
            return status(initStatus, "init refused");
        }
        String gid = get(p, "gid");
        String deviceid = md5(get(p, "imei") + "|" + get(p, "androidid") + "|" + get(p, "oaid") + "|" + get(p, "phoneModel")).substring(0, 16);
        String deviceno = get(p, "deviceno").isEmpty() ? "JZ" + deviceid.substring(0, 12).toUpperCase() : p.get("deviceno");
        JSONObject gparams = new JSONObject().put("appId", wxAppId).put("appSecret", wxAppSecret);

        JSONObject data = new JSONObject();
        data.put("ischeck", ischeck);
        data.put("deviceid", deviceid);
        data.put("deviceno", deviceno);
        data.put("addict_onoff", addictOnoff);
        data.put("gtype", gtype);
        data.put("gparams", Base64.getEncoder().encodeToString(gparams.toString().getBytes(StandardCharsets.UTF_8)));
        data.put("template_id", templateId);
        data.put("url", baseUrl() + "sdk/reddot");
        data.put("popups_template_id", popupsTemplateId);
        data.put("tip_status", tipStatus);
        data.put("tips", tips);
        data.put("tip_page", tipPage);

        JSONArray pages;
        if (fpages != null) {
            pages = new JSONArray(fpages.isEmpty() ? "[]" : fpages);
        } else {
            pages = new JSONArray();
            pages.put(tab(0, "个人", "message", "personal", "sdk/personal/index", gid));
            pages.put(tab(1, "客服", "help", "service", "sdk/personal/customer", gid));
        }
        JSONObject answer = status(200, "success").put("data", data);
        return "".equals(fpages) ? answer : answer.put("fpages", pages);
    }

    private JSONObject tab(int idx, String title, String res, String menu, String page, String gid) throws JSONException {
        JSONObject params = new JSONObject().put("gid", gid).put("uid", "").put("ctype", "").put("username", "");
        return new JSONObject().put("idx", idx).put("title", title).put("res", res).put("menu", menu)
                .put("url", baseUrl() + page).put("params", params);
    }

    private static JSONObject status(int code, String message) throws JSONException {
        return new JSONObject().put("statusCode", code).put("message", message);
    }

    private static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static void parse(String encoded, Map<String, String> into) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String contentType, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** download/<name>?size=N: N bytes (default 1024) as an APK file. */
    private static void sendFile(HttpExchange ex, int size) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, size == 0 ? -1 : size);
        OutputStream out = ex.getResponseBody();
        byte[] buf = new byte[8192];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = (byte) i;
        }
        for (int left = size; left > 0; left -= buf.length) {
            out.write(buf, 0, Math.min(left, buf.length));
        }
        ex.close();
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
