package jp.co.weltalin.android.ads.sharedlib.util;

import org.json.JSONObject;

/** JSON reads that answer null for a missing or null key. */
public final class JsonUtil {

    private JsonUtil() {
    }

    public static String optString(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) return null;
        return json.optString(key);
    }

    public static JSONObject optJSONObject(JSONObject json, String key) {
        if (json == null || json.isNull(key)) return null;
        return json.optJSONObject(key);
    }
}
