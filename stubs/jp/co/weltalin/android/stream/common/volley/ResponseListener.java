package jp.co.weltalin.android.stream.common.volley;

/**
 * Stand-in for the stream library's result listener (the maker's separate library, not in the tree
 * and not served): told the parsed result on the main thread.
 */
public interface ResponseListener<T> {

    void onResponse(T response);
}
