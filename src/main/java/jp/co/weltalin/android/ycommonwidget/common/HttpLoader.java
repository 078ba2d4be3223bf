package jp.co.weltalin.android.ycommonwidget.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads one URL for a {@link FetchTask}: the body comes back in memory, status holds the HTTP
 * status (-1 when nothing came back).
 */
final class HttpLoader {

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
            connection = (HttpURLConnection) new URL(url).openConnection();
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
