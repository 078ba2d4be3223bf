/*
 * Wraps the entries of a map in one JSON object nested under a root key, so root "r" and data
 * {a=1} give {"r":{"a":1}}.
 */
package jp.co.weltalin.android.ycommonwidget.common;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON構築クライアント
 *
 */
public final class JsonBuilder {

    /**
     * 構築
     * @param root ルート
     * @param data データ
     * @return jsonObject
     * @throws JSONException JSONException
     */
    public static JSONObject buildJson(String root, Map data) throws JSONException {
        JSONObject response = null;
        Iterator iterator = data.keySet().iterator();
        while(iterator.hasNext()) {
            // Keys must be Strings; any other key type throws ClassCastException here.
            String key = (String)iterator.next();
            Object obj = data.get(key);
            response = putField(response, key, obj);
            if (response == null) {
            break;
            }
        }
        // An empty map never creates an object, so the method returns null instead of an empty
        // wrapper.
        if (response != null) {
            response = putField(null, root, response);
        }
        return response;
    }

    /**
     * jsonにフィールドを追加する(jsonがnullの場合は新規作成)
     */
    private static JSONObject putField(JSONObject json, String key, Object value) throws JSONException{
        // Creating the object lazily is what lets the first call build it.
        if (json == null) {
            json = new JSONObject();
        }
        if (json != null) {
            json.put(key, value);
        }
        return json;
    }
}
