package jp.co.weltalin.android.stream.common.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the stream library's carrier check result (the maker's separate library, not in the
 * tree and not served): whether the user's line is a Y!mobile one (JSON {@code isYmobile}).
 */
public class ServerResult {

    public boolean isYmobile;

    public static ServerResult parse(String json) throws JSONException {
        ServerResult result = new ServerResult();
        result.isYmobile = new JSONObject(json).optBoolean("isYmobile");
        return result;
    }
}
