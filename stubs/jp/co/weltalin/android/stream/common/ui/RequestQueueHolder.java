package jp.co.weltalin.android.stream.common.ui;

import jp.co.weltalin.android.stream.common.volley.RequestQueue;
import okhttp3.OkHttpClient;

/**
 * Stand-in for the stream library's shared request queue (the maker's separate library, not in the
 * tree and not served): one queue over one OkHttp client for the whole app.
 */
public final class RequestQueueHolder {

    private static final RequestQueue QUEUE = new RequestQueue(new OkHttpClient());

    private RequestQueueHolder() {
    }

    public static RequestQueue get() {
        return QUEUE;
    }
}
