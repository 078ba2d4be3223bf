/*
 * Posts the SIM operator name to the given URL and parses the reply body into a ServerResult for
 * the listener. setSimOperator has to be called before the request's parameters are read, or the
 * initial value is what gets posted.
 */
package jp.co.weltalin.android.yjtop.ymobile;

import java.util.Collections;
import java.util.Map;

import jp.co.weltalin.android.stream.common.model.ServerResult;
import jp.co.weltalin.android.stream.common.volley.Request;
import jp.co.weltalin.android.stream.common.volley.ResponseListener;

/**
 * Asks the carrier check whether the user's line is a Y!mobile one: posts the SIM's operator name.
 */
public class YmobileAuthRequest extends Request<ServerResult> {

    private String simOperator = "";

    public YmobileAuthRequest(String url, ResponseListener<ServerResult> listener) {
        super(url, listener, null);
    }

    public void setSimOperator(String simOperator) {
        this.simOperator = simOperator;
    }

    @Override
    protected Map<String, String> getParams() {
        // The only form field; singletonMap is immutable, so no caller can add fields to it.
        return Collections.singletonMap("simOperator", simOperator);
    }

    @Override
    protected ServerResult parseResponse(String body) throws Exception {
        return ServerResult.parse(body);
    }
}
