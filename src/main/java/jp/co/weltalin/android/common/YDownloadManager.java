/*
 * One shared instance queues each request onto a single worker thread, so downloads run one at a
 * time in the order asked. Listener steps are posted to the main looper in order: started, then
 * either cancelled, or connected followed by finished. Only onFinishedInBackground is called
 * directly on the worker, with the body, or with null after a failure.
 */
package jp.co.weltalin.android.common;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads on a worker thread: each request is fetched with a GET (the given headers sent), a body
 * longer than the maximum size is cancelled, a failed one finishes without a body, and the listener
 * is told each step.
 */
public final class YDownloadManager {

    private static YDownloadManager sInstance;

    /**
     * There is only one thread, so a slow download delays every download queued behind it.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Integer.MAX_VALUE means no limit, which also skips buffering bodies of unknown length.
     */
    private int mMaxDownloadSize = Integer.MAX_VALUE;

    private YDownloadManager() {
    }

    public static synchronized YDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new YDownloadManager();
        }
        return sInstance;
    }

    public void setMaxDownloadSize(int maxDownloadSize) {
        mMaxDownloadSize = maxDownloadSize;
    }

    public void requestDownload(final String url, final YDownloadListener listener, final Map<String, String> headers,
                                final Object optionalObj) {
        final YDownloadItem item = new YDownloadItem(url, optionalObj);
        // The limit is read once here, so a later setMaxDownloadSize leaves requests already
        // queued on the old limit.
        final int maxSize = mMaxDownloadSize;
        post(listener, item, Step.STARTED);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    // Any status outside 200–299, such as 304 or 404, takes the failure path: a
                    // null body, then finished.
                    if (connection.getResponseCode() / 100 != 2) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    // A declared length over the limit cancels the download without reading it,
                    // and finished is then not posted; the finally block still disconnects.
                    if (connection.getContentLength() > maxSize) {
                        post(listener, item, Step.CANCELLED);
                        return;
                    }
                    InputStream body = connection.getInputStream();
                    // A length of -1 means the server sent none, so the body is read into memory
                    // to enforce the limit before the listener sees it.
                    if (connection.getContentLength() < 0 && maxSize < Integer.MAX_VALUE) {
                        body = readLimited(body, maxSize);
                        if (body == null) {
                            post(listener, item, Step.CANCELLED);
                            return;
                        }
                    }
                    // This is posted before the background call, so onConnected may run on the
                    // main thread while the body is still being read.
                    post(listener, item, Step.CONNECTED);
                    item.mInputStream = body;
                    listener.onFinishedInBackground(item);
                    body.close();
                } catch (IOException e) {
                    item.mInputStream = null;
                    listener.onFinishedInBackground(item);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                post(listener, item, Step.FINISHED);
            }
        });
    }

    private enum Step { STARTED, CONNECTED, FINISHED, CANCELLED }

    /**
     * Reads all of in into memory and closes it, returning null as soon as the total would pass
     * maxSize. With maxSize 10000, a first 8192-byte read fits; a following 2000-byte read exceeds
     * the 1808 bytes left and gives null.
     */
    private static InputStream readLimited(InputStream in, int maxSize) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                if (read > maxSize - out.size()) {
                    return null;
                }
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return new ByteArrayInputStream(out.toByteArray());
    }

    private void post(final YDownloadListener listener, final YDownloadItem item, final Step step) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (step) {
                    case STARTED: listener.onStarted(item); break;
                    case CONNECTED: listener.onConnected(item); break;
                    case FINISHED: listener.onFinished(item); break;
                    // Only CANCELLED reaches this branch.
                    default: listener.onCancelled(item); break;
                }
            }
        });
    }
}
