package jp.co.weltalin.android.stream.common.volley;

/**
 * Stand-in for the stream library's API error (the maker's separate library, not in the tree and
 * not served): the server could not be reached, answered an error status, or sent a body that does
 * not parse.
 */
public class ApiError extends VolleyError {

    public ApiError(String message, Throwable cause) {
        super(message, cause);
    }
}
