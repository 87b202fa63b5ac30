/*
 * Static helpers shared across the SDK: one Gson instance, text encoding and hashing, building and
 * parsing parameter strings, launching another app and sliding views in and out from the bottom.
 */
package com.zensatra.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.google.gson.Gson;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用工具方法。
 */
public class Utils {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }

    /** Base64 文本解码为 UTF-8 字符串。 */
    public static String decodeToString(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** s 按 sep 分割后的第 index 段，不存在时为空串。例：("1.1.8", ".", 2) → "8"。 */
    public static String getStrIndex(String s, String sep, int index) {
        // sep is quoted, so "." splits literally rather than as a regex. String.split drops
        // trailing empty parts, so ("a.b.", ".", 2) gives "".
        String[] parts = s.split(Pattern.quote(sep));
        return index >= 0 && index < parts.length ? parts[index] : "";
    }

    /**
     * key=value pairs joined with "&" (sorted by key when sort is true), the string that is signed.
     * Values are URL-encoded with charset when one is given; null values count as "".
     */
    public static String formatUrlParam(Map<String, ?> params, String charset, boolean sort) {
        List<String> keys = new ArrayList<>(params.keySet());
        // Keys sort in natural String order, with uppercase first: {b:1, A:2} gives "A=2&b=1".
        if (sort) Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        try {
            for (String key : keys) {
                Object v = params.get(key);
                String value = v == null ? "" : v.toString();
                // Only values are encoded, never keys. An unknown charset name makes the whole
                // result "" through the catch.
                if (charset != null && !charset.isEmpty()) value = URLEncoder.encode(value, charset);
                if (sb.length() > 0) sb.append('&');
                sb.append(key).append('=').append(value);
            }
        } catch (Exception e) {
            return "";
        }
        return sb.toString();
    }

    /** 小写十六进制 MD5。 */
    public static String encodeToMD5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // Each byte is masked to 0..255 and printed as two hex digits, giving 32
                // characters in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** 是否全是数字（非空）。 */
    public static boolean isNumeric(String s) {
        // matches needs the whole string to be digits, so "", "-1" and "1.5" are false. By default
        // \d only accepts ASCII 0-9.
        return s != null && s.matches("\\d+");
    }

    /**
     * Value of name in data, which may be query text (a=b&c=d, possibly URL-encoded as a whole)
     * or JSON ({"a":"b"}). "" when absent.
     */
    public static String getValueByName(String data, String name) {
        if (data == null) return "";
        // The name must start the text or follow a non-word character, so "id" is not found inside
        // "uid=5". Optional quotes and spaces may sit around = or :, and the value stops at &, a
        // quote, a comma, } or whitespace. Both {"id": "7"} and a=1&id=7 give "7".
        Pattern p = Pattern.compile("(?:^|[^A-Za-z0-9_])" + Pattern.quote(name) + "[\"']?\\s*[=:]\\s*[\"']?([^&\"',}\\s]*)");
        Matcher m = p.matcher(data);
        if (m.find()) return m.group(1);
        try {
            // This is tried only when the raw text has no match, so "id%3D7" decodes to "id=7". A
            // malformed % sequence throws and is ignored.
            m = p.matcher(URLDecoder.decode(data, "UTF-8"));
            if (m.find()) return m.group(1);
        } catch (Exception ignored) {
        }
        return "";
    }

    /** 打开指定包名的应用。 */
    public static void startPackageName(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) return;
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. A package
        // with no launch intent is skipped without error.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 从底部移入并显示。 */
    public static void bottomMoveToViewLocation(View view, long duration) {
        if (view.getVisibility() == View.VISIBLE) return;
        view.setVisibility(View.VISIBLE);
        view.startAnimation(move(1f, 0f, duration));
    }

    /** 移到底部并隐藏。 */
    public static void moveToViewBottom(View view, long duration) {
        if (view.getVisibility() == View.GONE) return;
        view.startAnimation(move(0f, 1f, duration));
        view.setVisibility(View.GONE);
    }

    private static TranslateAnimation move(float fromY, float toY, long duration) {
        // RELATIVE_TO_SELF values are fractions of the view's own size: 1f on Y is one full height
        // below its laid-out place, and 0f is that place.
        TranslateAnimation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        a.setDuration(duration);
        return a;
    }
}
