package jp.co.weltalin.android.stream.common.request;

import jp.co.weltalin.android.stream.common.net.RequestHandle;
import jp.co.weltalin.android.stream.common.volley.Request;
import jp.co.weltalin.android.stream.common.volley.RequestQueue;

/**
 * Stand-in for the stream library's request runner (the maker's separate library, not in the tree
 * and not served): adds a request to a queue and gives the handle a callback listens on.
 */
public final class RequestExecutor {

    private RequestExecutor() {
    }

    public static <T> RequestHandle<T> execute(RequestQueue queue, Request<T> request) {
        RequestHandle<T> handle = new RequestHandle<>(request);
        queue.add(request);
        return handle;
    }
}
