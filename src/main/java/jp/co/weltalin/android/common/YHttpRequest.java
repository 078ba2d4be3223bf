package jp.co.weltalin.android.common;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * One HTTP GET run on its own thread. When the response is in, {@link #onCompleteInThread()} runs
 * on that thread; when it returns true {@link #onComplete()} follows on the main thread. A timeout
 * calls {@link #onTimeout()} instead, {@link #cancel()} calls {@link #onCanceled()}.
 */
public class YHttpRequest {

    private static final String CHARSET = "UTF-8";

    private final String mUrl;
    private int mTimeout = 10 * 1000;
    private volatile boolean mCanceled;
    private int mStatusCode = -1;
    private String mResponseString;

    public YHttpRequest(String url) {
        mUrl = url;
    }

    /** @param timeout connect and read timeout in ms */
    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    /** @return the HTTP status, or -1 when no response came */
    public int getStatusCode() {
        return mStatusCode;
    }

    /** @return the response body, or null when no response came */
    public String getResponseString() {
        return mResponseString;
    }

    public void cancel() {
        mCanceled = true;
    }

    public void asyncGet() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                get();
            }
        }, "YHttpRequest");
        t.start();
    }

    final void get() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setConnectTimeout(mTimeout);
            connection.setReadTimeout(mTimeout);
            mStatusCode = connection.getResponseCode();
            InputStream in = mStatusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            mResponseString = in == null ? null : read(in);
        } catch (SocketTimeoutException e) {
            onTimeout();
            return;
        } catch (IOException e) {
            mStatusCode = -1;
            mResponseString = null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (mCanceled) {
            onCanceled();
            return;
        }
        if (onCompleteInThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onComplete();
                }
            });
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(CHARSET);
        } finally {
            in.close();
        }
    }

    /**
     * Runs on the request thread once the response is in.
     *
     * @return true to have {@link #onComplete()} called on the main thread
     */
    public boolean onCompleteInThread() {
        return true;
    }

    public void onComplete() {
    }

    public void onCanceled() {
    }

    public void onTimeout() {
    }
}
