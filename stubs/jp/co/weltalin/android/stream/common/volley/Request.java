package jp.co.weltalin.android.stream.common.volley;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the stream library's request (the maker's separate library, not in the tree and not
 * served): one call of its address (a form POST when it has parameters, else a GET) whose body the
 * subclass parses; the result or the error goes to its listeners on the main thread, none once it
 * is cancelled.
 */
public abstract class Request<T> {

    private final String url;
    private final List<ResponseListener<T>> listeners = new ArrayList<>();
    private final List<ResponseErrorListener> errorListeners = new ArrayList<>();
    private volatile boolean canceled;

    protected Request(String url, ResponseListener<T> listener, ResponseErrorListener errorListener) {
        this.url = url;
        addListeners(listener, errorListener);
    }

    public String getUrl() {
        return url;
    }

    /** The headers sent with the request. */
    protected Map<String, String> getHeaders() {
        return Collections.<String, String>emptyMap();
    }

    /** The form parameters to post; null sends a GET. */
    protected Map<String, String> getParams() {
        return null;
    }

    /** The result of a successful response's body. */
    protected abstract T parseResponse(String body) throws Exception;

    public final void addListeners(ResponseListener<T> listener, ResponseErrorListener errorListener) {
        if (listener != null) {
            listeners.add(listener);
        }
        if (errorListener != null) {
            errorListeners.add(errorListener);
        }
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    void deliverResponse(T response) {
        for (ResponseListener<T> listener : listeners) {
            listener.onResponse(response);
        }
    }

    void deliverError(VolleyError error) {
        for (ResponseErrorListener listener : errorListeners) {
            listener.onErrorResponse(error);
        }
    }
}
