package jp.co.weltalin.android.stream.common.request;

import java.util.Collections;
import java.util.Map;

import jp.co.weltalin.android.stream.common.model.UserInfo;
import jp.co.weltalin.android.stream.common.volley.Request;
import jp.co.weltalin.android.stream.common.volley.ResponseErrorListener;
import jp.co.weltalin.android.stream.common.volley.ResponseListener;

/**
 * Stand-in for the stream library's API request (the maker's separate library, not in the tree and
 * not served), made by {@link ApiRequestBuilder}: its parameters (posted, or none for a GET) with
 * the authorization header; the answer is the user's info.
 */
public class ApiRequest extends Request<UserInfo> {

    private final Map<String, String> params;
    private final String authorization;

    ApiRequest(String url, Map<String, String> params, String authorization,
            ResponseListener<UserInfo> listener, ResponseErrorListener errorListener) {
        super(url, listener, errorListener);
        this.params = params;
        this.authorization = authorization;
    }

    @Override
    protected Map<String, String> getHeaders() {
        return Collections.singletonMap("Authorization", authorization);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected UserInfo parseResponse(String body) throws Exception {
        return UserInfo.parse(body);
    }
}
