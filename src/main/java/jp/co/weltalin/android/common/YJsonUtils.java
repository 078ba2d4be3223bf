/*
 * Logs a JSONObject as indented text through YLog.println, so output follows YLog's loggable
 * check.
 */
package jp.co.weltalin.android.common;

import org.json.JSONException;
import org.json.JSONObject;

public class YJsonUtils {

    public static final void log(int priority, String tag, JSONObject obj) {
        if (obj == null) {
            YLog.println(priority, tag, "null");
            return;
        }

        try {
            // Two-space indent; on JSONException nothing is logged.
            YLog.println(priority, tag, obj.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static final void loge(String tag, JSONObject obj) {
        // 6 equals YLog.ERROR.
        log(6, tag, obj);
    }

    public static final void logd(String tag, JSONObject obj) {
        // 3 equals YLog.DEBUG.
        log(3, tag, obj);
    }
}
