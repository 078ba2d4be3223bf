package jp.co.weltalin.android.ycommonwidget.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads one URL for a {@link FetchTask}: the body comes back in memory, status holds the HTTP
 * status (-1 when nothing came back). {@link #setServer(String)}, or the system property
 * {@code ycommonwidget.server} at start, sends every request to another server (a test server),
 * keeping path and query.
 */
public final class HttpLoader {

    private static volatile String server = System.getProperty("ycommonwidget.server");

    /**
     * @param base scheme://host:port that replaces the one of every URL read, or null for none
     */
    public static void setServer(String base) {
        server = base;
    }

    static String target(String url) {
        String base = server;
        if (base == null) {
            return url;
        }
        android.net.Uri uri = android.net.Uri.parse(url);
        android.net.Uri to = android.net.Uri.parse(base);
        return uri.buildUpon().scheme(to.getScheme()).encodedAuthority(to.getEncodedAuthority()).build().toString();
    }

    private static final int TIMEOUT_MSEC = 30 * 1000;

    private final FetchTask task;
    volatile boolean running;
    volatile HttpURLConnection connection;
    int status = -1;

    HttpLoader(FetchTask task) {
        this.task = task;
    }

    final InputStream open(String url) {
        running = true;
        status = -1;
        try {
            connection = (HttpURLConnection) new URL(target(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MSEC);
            connection.setReadTimeout(TIMEOUT_MSEC);
            status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while (running && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return running ? new ByteArrayInputStream(out.toByteArray()) : null;
            }
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            running = false;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
