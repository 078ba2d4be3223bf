package jp.co.weltalin.android.stream.common.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the stream library's user info (the maker's separate library, not in the tree and
 * not served): the answer of the app's user info API, a JSON object; its callers read none of it.
 */
public class UserInfo {

    public static UserInfo parse(String body) throws JSONException {
        new JSONObject(body);
        return new UserInfo();
    }
}
