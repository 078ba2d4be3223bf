package jp.co.weltalin.android.stream.common.volley;

/**
 * Stand-in for the stream library's request error (the maker's separate library, not in the tree
 * and not served): why a request gave no result.
 */
public class VolleyError extends Exception {

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
    }
}
