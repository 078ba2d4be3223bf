package jp.co.weltalin.android.stream.common.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Stand-in for the stream library's request queue (the maker's separate library, not in the tree
 * and not served): runs each added request on OkHttp, parses the body on OkHttp's thread and hands
 * the result or error to the request's listeners on the main thread.
 */
public class RequestQueue {

    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestQueue(OkHttpClient client) {
        this.client = client;
    }

    public <T> Request<T> add(final Request<T> request) {
        okhttp3.Request.Builder builder;
        try {
            builder = new okhttp3.Request.Builder().url(request.getUrl());
        } catch (IllegalArgumentException | NullPointerException e) {
            deliverError(request, new ApiError("bad address: " + request.getUrl(), e));
            return request;
        }
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        Map<String, String> params = request.getParams();
        if (params != null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
            }
            builder.post(form.build());
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(request, new ApiError("no response", e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("status " + r.code());
                    }
                    final T result = request.parseResponse(r.body().string());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!request.isCanceled()) {
                                request.deliverResponse(result);
                            }
                        }
                    });
                } catch (Exception e) {
                    deliverError(request, new ApiError(e.getMessage(), e));
                }
            }
        });
        return request;
    }

    private void deliverError(final Request<?> request, final VolleyError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.isCanceled()) {
                    request.deliverError(error);
                }
            }
        });
    }
}
