package jp.co.weltalin.android.stream.common.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the stream library's image loader (the maker's separate library on Volley, not in
 * the tree and not served): fetches an image over OkHttp, decodes it on OkHttp's thread and hands
 * it to the view on the main thread; an image that cannot be had leaves the view as it is.
 */
public class ImageLoader {

    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageLoader(OkHttpClient client) {
        this.client = client;
    }

    void load(final String url, final NetworkImageView view) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    final Bitmap bitmap = r.isSuccessful() ? BitmapFactory.decodeStream(r.body().byteStream()) : null;
                    if (bitmap != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.onLoaded(url, bitmap);
                            }
                        });
                    }
                }
            }
        });
    }
}
