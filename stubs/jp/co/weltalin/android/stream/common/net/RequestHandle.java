package jp.co.weltalin.android.stream.common.net;

import jp.co.weltalin.android.stream.common.volley.ApiError;
import jp.co.weltalin.android.stream.common.volley.Request;
import jp.co.weltalin.android.stream.common.volley.ResponseErrorListener;
import jp.co.weltalin.android.stream.common.volley.ResponseListener;
import jp.co.weltalin.android.stream.common.volley.VolleyError;

/**
 * Stand-in for the stream library's handle of a running request (the maker's separate library, not
 * in the tree and not served): a callback listens to its result or error.
 */
public final class RequestHandle<T> {

    private final Request<T> request;

    public RequestHandle(Request<T> request) {
        this.request = request;
    }

    public RequestHandle<T> listen(final ResultCallback<T> callback) {
        request.addListeners(new ResponseListener<T>() {
            @Override
            public void onResponse(T response) {
                callback.onPickupLoaded(response);
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onPickupError(error instanceof ApiError ? (ApiError) error : new ApiError(error.getMessage(), error));
            }
        });
        return this;
    }
}
