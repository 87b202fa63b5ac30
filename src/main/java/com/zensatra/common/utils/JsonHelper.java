package com.zensatra.common.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Gson 的 JSON 与对象互转。
 */
public class JsonHelper {

    public static <T> T json2bean(String json, Class<T> cls) {
        return Utils.getGson().fromJson(json, cls);
    }

    public static String bean2json(Object bean) {
        return Utils.getGson().toJson(bean);
    }

    /**
     * Top-level keys of a JSON object. Primitive values keep their text ("1" stays "1"), objects
     * and arrays become their JSON text, JSON null becomes null. Returns null when the text is not
     * a JSON object.
     */
    @SuppressWarnings("unchecked")
    public static <V> HashMap<String, V> json2map(String json) {
        HashMap<String, Object> map = new HashMap<>();
        try {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                map.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } catch (RuntimeException e) {
            return null;
        }
        return (HashMap<String, V>) map;
    }
}
