package jp.co.weltalin.android.yjtop.common.request;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.stream.common.model.ConsentResult;
import jp.co.weltalin.android.stream.common.volley.Request;
import jp.co.weltalin.android.stream.common.volley.ResponseErrorListener;
import jp.co.weltalin.android.stream.common.volley.ResponseListener;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.yconnect.YConnectAuthHeader;

/**
 * The location consent of the signed-in user at the app's API ({@code v1/location/consent} under
 * setting {@code yjtop.apiUrl}), with the login's authorization: posting {@code consent} 1 or 0 sends
 * the consent, a request without it asks for the kept one. The answer is a {@link ConsentResult}.
 */
public class ConsentRequest extends Request<ConsentResult> {

    private final Map<String, String> params;
    private final String authorization;

    private ConsentRequest(Context context, Map<String, String> params,
            ResponseListener<ConsentResult> listener, ResponseErrorListener errorListener) {
        super(url(), listener, errorListener);
        this.params = params;
        this.authorization = new YConnectAuthHeader(context).getAuthorization();
    }

    /** Sends the consent ({@code consent} true) or its withdrawal. */
    public static ConsentRequest create(Context context, boolean consent,
            ResponseListener<ConsentResult> listener, ResponseErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("consent", consent ? "1" : "0");
        return new ConsentRequest(context, params, listener, errorListener);
    }

    /** Asks for the consent the server keeps. */
    public static ConsentRequest create(Context context,
            ResponseListener<ConsentResult> listener, ResponseErrorListener errorListener) {
        return new ConsentRequest(context, null, listener, errorListener);
    }

    private static String url() {
        String base = System.getProperty(YJAApplication.API_URL_PROPERTY, "https://api.example/");
        return (base.endsWith("/") ? base : base + "/") + "v1/location/consent";
    }

    @Override
    protected Map<String, String> getHeaders() {
        return (authorization == null) ? Collections.<String, String>emptyMap()
                : Collections.singletonMap("Authorization", authorization);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected ConsentResult parseResponse(String body) throws Exception {
        return ConsentResult.parse(body);
    }
}
