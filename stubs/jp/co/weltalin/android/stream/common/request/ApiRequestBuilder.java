package jp.co.weltalin.android.stream.common.request;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.stream.common.model.UserInfo;
import jp.co.weltalin.android.stream.common.volley.ResponseErrorListener;
import jp.co.weltalin.android.stream.common.volley.ResponseListener;

/**
 * Stand-in for the stream library's API request builder (the maker's separate library, not in the
 * tree and not served): a request of the app's API (method 1 posts its parameters, 0 gets) carrying
 * the login's authorization header, with the access token, mode and format as parameters; its
 * answer is the user's info.
 */
public class ApiRequestBuilder {

    /** The login's authorization header a request carries. */
    public interface AuthHeader {
        String getAuthorization();
    }

    private final int method;
    private final String url;
    private final AuthHeader authHeader;
    private final Map<String, String> params = new HashMap<>();
    private ResponseListener<UserInfo> listener;
    private ResponseErrorListener errorListener;

    public ApiRequestBuilder(int method, String url, AuthHeader authHeader) {
        this.method = method;
        this.url = url;
        this.authHeader = authHeader;
    }

    public ApiRequestBuilder setAccessToken(String accessToken) {
        params.put("access_token", accessToken);
        return this;
    }

    public ApiRequestBuilder setMode(int mode) {
        params.put("mode", String.valueOf(mode));
        return this;
    }

    public ApiRequestBuilder setFormat(String format) {
        params.put("format", format);
        return this;
    }

    public ApiRequestBuilder setListener(ResponseListener<UserInfo> listener) {
        this.listener = listener;
        return this;
    }

    public ApiRequestBuilder setErrorListener(ResponseErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public ApiRequest build() {
        return new ApiRequest(url, method == 1 ? params : null, authHeader.getAuthorization(), listener, errorListener);
    }
}
