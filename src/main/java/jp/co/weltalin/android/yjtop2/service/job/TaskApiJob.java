/*
 * Base for jobs that download data over HTTP into a per-job cache file and then process it. run
 * fixes the sequence. If the device is offline or the data is still fresh, it only loads.
 * Otherwise it broadcasts the start, gets the URL and downloads with getResponseToFile, then
 * either parses, updates and stamps the cache time, or calls accessFailure when nothing new was
 * written. Cache times in the shared preferences serve both as the freshness input and as the
 * If-Modified-Since value, and run deletes the downloaded file in its finally block.
 */
package jp.co.weltalin.android.yjtop2.service.job;

import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import jp.co.weltalin.android.common.YHttpClient;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;
import jp.co.weltalin.yconnect.core.oauth2.RefreshTokenException;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public abstract class TaskApiJob extends TaskJob {

    private static String TAG = TaskApiJob.class.getSimpleName();

    protected static final int BUFFER_SIZE = 8192;

    /**
     * Default connect timeout in ms; subclasses change it by overriding
     * getConnectionTimeOutMillisec.
     */
    private static final int CONNECTION_TIMEOUT = 5000;

    /**
     * Read timeout of 30 s applied to every job's connection.
     */
    protected static final int READ_TIMEOUT = 30000;

    /** System property with the base address of the jobs' servers (tests and the start command set it). */
    public static final String FEED_URL_PROPERTY = "yjtop.feedUrl";

    /**
     * The job's address on the server of {@link #FEED_URL_PROPERTY}: scheme and host replaced, path
     * and query kept. Unset, no request is made and the job fails as when the server cannot be reached.
     */
    public static URL feedUrl(String url) throws IOException {
        // An empty value counts as unset. Example: a property with scheme http and authority
        // s:8080, applied to a job address with path /v1/x and query a=1, yields that scheme and
        // authority followed by /v1/x?a=1.
        final String server = System.getProperty(FEED_URL_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            throw new IOException("no server: " + FEED_URL_PROPERTY + " is not set");
        }
        final Uri base = Uri.parse(server);
        return new URL(Uri.parse(url).buildUpon().scheme(base.getScheme())
                .encodedAuthority(base.getEncodedAuthority()).build().toString());
    }

    public TaskApiJob(List sectionIds, String fileName) {
        super(sectionIds, fileName);
    }

    protected void deleteFile() {
        // Removes this job's download; a missing file, as after a 304 or an offline run, is
        // ignored.
        File file = new File(this.filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    protected void saveCacheTime() {
        // Stamps every section with the current time; checkOverTime and the If-Modified-Since
        // header read these values back.
        for (Integer sectionId : (List<Integer>) sectionIds) {
            sPref.setDataCacheTime(sectionId, System.currentTimeMillis());
        }
    }

    /**
     * True only when every section was updated between zero and ten minutes ago (elapsed 0 to
     * 600000 ms inclusive). One stale or future-dated section makes it false, and an empty list
     * yields true. Example: an elapsed 300000 passes, 700000 fails.
     */
    protected boolean checkOverTime() {
        long now = System.currentTimeMillis();

        for (Integer sectionId : (List<Integer>) sectionIds) {
            long lastUpdate = sPref.getDataCacheTime(sectionId);
            long elapsed = now - lastUpdate;
            if (elapsed > TENMINUTES_AGO) {
                // 10分以上前にアップデート
                return false;
            } else if (elapsed < 0) {
                // 現在時刻以降にアップデート(elapsedはマイナス)
                return false;
            }
        }

        return true;
    }

    /**
     * Jobでの共通処理を実装
     */
    @Override
    public void run() {
        // Checked first: without a network the job never contacts the server and only loads local
        // data.
        final boolean networkAvailable = YHttpClient.isNetworkAvailable(YJAApplication.getAppContext());

        ErrorModel error = null;
        try {
            if (!networkAvailable || checkOverTime()) {
                load();
            } else {
                // TaskJob開始のブロードキャスト
                startSendBroadcast();
                // 非同期処理のURLを取得(具象クラスで実装)
                this.url = getUrl();
                // データ取得処理
                if (httpAccess()) {
                    // Runs only after a 200 body was fully written; saveCacheTime comes last, so a
                    // parse or update exception leaves the previous cache time in place.
                    parse();
                    update();
                    saveCacheTime();
                } else {
                    accessFailure();
                }
            }
            // Reached on both branches, so loading cached data is also reported as a change.
            successSendBroadcast();
        } catch (RefreshTokenException e) {
            boolean expired = e.isInvalidGrant() || e.isExpiredIdToken();
            // Invalid grant or expired ID token maps to error id 7; other token failures get the
            // default id 1.
            error = expired ? createErrorModel(e, 7) : createErrorModel(e);
        } catch (Exception e) {
            error = createErrorModel(e);
        } catch (AssertionError e) {
            // AssertionError is an Error, not an Exception, so it needs its own handler to be
            // reported.
            error = createErrorModel(e);
        } finally {
            // Runs with or without an error: widgets are refreshed for every section and the
            // temporary file is removed.
            updateWidget();
            deleteFile();
        }
        // 上位クラスでFailure処理のブロードキャストを送る
        if (null != error) {
            // Sent after cleanup; the success broadcast was skipped because the exception jumped
            // past it.
            failure();
            failedSendBroadcast(error);
        }
    }

    /**
     * Parser実行。
     * サーバから取得したデータをモデルごとにパースする(具象クラスで実装)
     * @throws IOException , JSONException
     */
    abstract protected void parse() throws Exception;

    /**
     * 非同期処理呼び出し。
     * @return データ取得に成功した場合true
     * @throws RefreshTokenException , Exception
     */
    protected boolean httpAccess() throws RefreshTokenException, Exception {
        return getResponseToFile();
    }

    /**
     * ネットワークを使わずにデータを読み込む(具象クラスで実装)
     */
    abstract protected void load() throws Exception;

    /**
     * サーバから取得したデータをモデルごとに更新する(具象クラスで実装)
     */
    abstract protected void update();

    /**
     * 非同期処理に必要なURLを取得する(具象クラスで実装)
     */
    abstract protected String getUrl() throws Exception;

    /**
     * データ取得に失敗した場合の処理(具象クラスで実装)
     */
    abstract protected void accessFailure() throws Exception;

    /**
     * Downloads this.url into filePath and returns true only when a 200 body was copied
     * completely. A 304 or a cancel returns false, and any other status throws HttpException.
     * Redirects are not followed, so 3xx codes other than 304 also throw.
     */
    protected boolean getResponseToFile() throws Exception {
        File filePath = new File(this.filePath);
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        HttpURLConnection connection = null;
        try {
            connection = getHttpUrlConnection();
            // If-Modified-Since uses the newest cache time among the sections, e.g. stored times
            // 1000 and 5000 send 5000; it stays 0 if no time is positive.
            long lastModifiedTime = 0;
            for (Integer sectionId : (List<Integer>) sectionIds) {
                long time = sPref.getDataCacheTime(sectionId);
                if (time > lastModifiedTime) {
                    lastModifiedTime = time;
                }
            }

            connection.setIfModifiedSince(lastModifiedTime);
            connection.connect();
            final int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
                throw new HttpException("http error status:" + connection.getResponseCode() + " sectionIds:" + TextUtils.join(",", sectionIds));
            }

            // 更新なし
            if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                return false;
            }

            // Decoded according to Content-Encoding; gzip is tested first, so a header naming both
            // is read as gzip.
            if (isGzipInput(connection)) {
                bis = new BufferedInputStream(new GZIPInputStream(connection.getInputStream()));
            } else if (isDeflateInput(connection)) {
                bis = new BufferedInputStream(new InflaterInputStream(connection.getInputStream()));
            } else {
                bis = new BufferedInputStream(connection.getInputStream());
            }
            bos = new BufferedOutputStream(new FileOutputStream(filePath));

            byte[] buffer = new byte[BUFFER_SIZE];
            int size;
            // The cancel flag is checked before each chunk, so a cancel stops the copy at the next
            // chunk boundary.
            while (state != STATE_CANCEL && (size = bis.read(buffer)) > 0) {
                bos.write(buffer, 0, size);
                bos.flush();
            }
            // キャンセルされた場合はファイルを削除する
            if (state == STATE_CANCEL) {
                // Closed before deleting the partial file, so no truncated data is left for parse.
                bos.close();
                filePath.delete();
                return false;
            }
        } finally {
            // リソース解放
            if (bis != null) {
                // Close errors are swallowed so cleanup does not replace the result or the
                // exception already in flight.
                try {
                    bis.close();
                } catch (IOException e) {
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return true;
    }

    protected boolean isGzipInput(HttpURLConnection connection) {
        final String headerField = connection.getHeaderField("Content-Encoding");
        if (headerField == null) {
            return false;
        }
        // Substring match, so values such as x-gzip also count.
        return headerField.contains("gzip");
    }

    private boolean isDeflateInput(HttpURLConnection connection) {
        final String headerField = connection.getHeaderField("Content-Encoding");
        return headerField != null && headerField.contains("deflate");
    }

    protected int getConnectionTimeOutMillisec() {
        return CONNECTION_TIMEOUT;
    }

    protected HttpURLConnection getHttpUrlConnection() throws IOException {
        // feedUrl throws IOException here when the server property is unset, and run reports it as
        // an error.
        HttpURLConnection con = (HttpURLConnection) feedUrl(this.url).openConnection();
        con.setInstanceFollowRedirects(false);
        con.setConnectTimeout(getConnectionTimeOutMillisec());
        con.setReadTimeout(READ_TIMEOUT);
         con.setRequestProperty("User-Agent", YJAApplication.getBrowserUserAgent());
        // Advertises the two encodings that getResponseToFile can decode.
        con.setRequestProperty("Accept-Encoding", "gzip,deflate");

        return addRequestProperties(con);
    }

    /**
     * Hook for subclasses to add headers; the default returns the connection unchanged.
     */
    protected HttpURLConnection addRequestProperties(HttpURLConnection con) {
        return con;
    }

    /**
     * Inner non-static class, so every instance needs an enclosing TaskApiJob.
     */
    public class NoLoginException extends Exception {

        public NoLoginException(String msg) {
            super(msg);
        }
    }
}
