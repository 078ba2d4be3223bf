package jp.co.weltalin.android.stream.common.volley;

/**
 * Stand-in for the stream library's error listener (the maker's separate library, not in the tree
 * and not served): told a failed request's error on the main thread.
 */
public interface ResponseErrorListener {

    void onErrorResponse(VolleyError error);
}
