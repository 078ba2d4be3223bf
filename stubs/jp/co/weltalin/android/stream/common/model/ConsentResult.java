package jp.co.weltalin.android.stream.common.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the stream library's consent result (the maker's separate library, not in the tree
 * and not served): whether the server took the location consent (JSON {@code success}).
 */
public class ConsentResult {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public static ConsentResult parse(String json) throws JSONException {
        ConsentResult result = new ConsentResult();
        result.success = new JSONObject(json).optBoolean("success");
        return result;
    }
}
