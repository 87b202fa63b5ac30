/*
 * Sends form-encoded POST requests and builds query strings from the same parameter encoding.
 * httpPost encodes the parameters on the caller's thread and starts a new thread for each request.
 * deliver then posts the outcome to the main looper, so listener methods run on the main thread.
 * Each path through the request ends in one deliver call. The shared instance is created lazily
 * and holds no per-instance state.
 */
package com.zensatra.common.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单 POST 请求：在后台线程执行，结果回到主线程。
 */
public class HttpClient {

    public interface HttpResponseListener {
        void onSucceed(Object response);

        void onFailed(HttpClientError error);
    }

    private static final int TIMEOUT = 15000;
    private static HttpClient sInstance;

    public static synchronized HttpClient getInstance() {
        if (sInstance == null) {
            sInstance = new HttpClient();
        }
        return sInstance;
    }

    /**
     * POST params (application/x-www-form-urlencoded, UTF-8) to url. onSucceed gets the body as
     * a String; onFailed gets the reason, including a non-2xx status.
     */
    public void httpPost(Context context, final String url, Map<String, ?> params, final HttpResponseListener listener) {
        // Encoding runs before the thread starts, so a null params map throws NullPointerException
        // to the caller instead of reaching onFailed.
        final String body = encode(params);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    int code = conn.getResponseCode();
                    // Any status outside 200–299 becomes a failure text of the form "HTTP 404
                    // <reason>: <url>", and the body is not read.
                    if (code < 200 || code >= 300) {
                        deliver(listener, null, "HTTP " + code + " " + conn.getResponseMessage() + ": " + url);
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    int n;
                    while ((n = in.read(b)) != -1) {
                        buf.write(b, 0, n);
                    }
                    in.close();
                    deliver(listener, buf.toString("UTF-8"), null);
                } catch (Exception e) {
                    // Timeouts, bad URLs and I/O errors all end here as the exception's simple
                    // class name, its message and the url, joined by ": ".
                    deliver(listener, null, e.getClass().getSimpleName() + ": " + e.getMessage() + ": " + url);
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        }, "jzyx-http").start();
    }

    private void deliver(final HttpResponseListener listener, final String body, final String error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A null error selects success; otherwise the body is ignored and the text is
                // wrapped in HttpClientError.
                if (error == null) {
                    listener.onSucceed(body);
                } else {
                    listener.onFailed(new HttpClientError(error));
                }
            }
        });
    }

    /**
     * Appends params to url as a URL-encoded query, after "?" or "&".
     */
    public static String getAppendUrl(String url, Map<String, ?> params) {
        // Example: "/p?x=1" with {a: "b c"} gives "/p?x=1&a=b+c", "/p" gives "/p?a=b+c", and an
        // empty map returns the url unchanged.
        String query = encode(params);
        if (query.isEmpty()) return url;
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    private static String encode(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        try {
            // Pairs follow the map's iteration order, and a null value yields "key=" with an empty
            // value. UTF-8 is always available, so the checked exception is rethrown unchecked.
            for (Map.Entry<String, ?> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                Object v = e.getValue();
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(v == null ? "" : v.toString(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
