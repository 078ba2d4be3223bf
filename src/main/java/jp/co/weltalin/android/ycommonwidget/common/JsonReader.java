package jp.co.weltalin.android.ycommonwidget.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json読み取りクライアント
 *
 */
public final class JsonReader {
    /**
     * Stays null with the no-argument constructor, and getStringAt then returns null.
     */
    protected JSONObject root;

    /**
     * コンストラクタ
     */
    public JsonReader() {
    }

    /**
     * コンストラクタ
     * @param json json
     * @throws JSONException 　JSONException
     */
    public JsonReader(String json) throws JSONException {
        root = new JSONObject(json);
    }

    /**
     * 取得
     * @param path パス
     * @param name 　名前
     * @return value
     * @throws JSONException 　JSONException
     */
    public final String getStringAt(String[] path, String name) throws JSONException {
        JSONObject obj = root;
        // A null path reads the name directly from the root.
        if (obj != null && path != null) {
            obj = getObjectAtPath(obj, path);
        }
        // A missing or JSON-null value yields null instead of an exception.
        if (obj == null || obj.isNull(name)) {
            return null;
        }
        return obj.getString(name);
    }

    /**
     * 取得
     * @param root　JSONObject
     * @param path パス
     * @return JSONObject
     * @throws JSONException 　JSONException
     */    
    private static JSONObject getObjectAtPath(JSONObject root, String[] path)
        throws JSONException {
        JSONObject obj = root;
        if (obj == null || path == null) {
            return null;
        }
        // An empty path returns root. A missing step returns null, but a step that is not an
        // object throws JSONException from getJSONObject.
        for (String p : path) {
            if (!obj.has(p)) {
                return null;
            }
            obj = obj.getJSONObject(p);
        }
        return obj;
    }
}
