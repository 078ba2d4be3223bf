package jp.co.weltalin.android.stream.common.net;

import jp.co.weltalin.android.stream.common.volley.ApiError;

/**
 * Stand-in for the stream library's result callback (the maker's separate library, not in the tree
 * and not served): told on the main thread the result of a request, or its error.
 */
public interface ResultCallback<T> {

    void onPickupLoaded(T result);

    void onPickupError(ApiError error);
}
