package jp.co.weltalin.android.yjtop.common.request;

import jp.co.weltalin.android.stream.common.ui.RequestQueueHolder;
import jp.co.weltalin.android.stream.common.volley.Request;

/** Sends a request on the app's queue without waiting for its answer. */
public final class RequestSender {

    private RequestSender() {
    }

    public static void send(Request<?> request) {
        RequestQueueHolder.get().add(request);
    }
}
