/*
 * Downloads an HTTPS resource that needs a bearer access token and streams the response body into
 * the file at filePath. getResponseToFile opens a connection through getHttpsURLConnection, where
 * subclasses can add headers via addRequestProperties, and then connects. A 401 whose
 * WWW-Authenticate header reports an invalid token makes it refresh the token and try again, with
 * at most MAX_AUTHORIZATION_RETRY attempts in total. A 304 returns false without writing, any
 * other code besides 200 throws HttpException, and gzip or deflate bodies are decompressed while
 * copying. Checked exceptions reach the caller unchanged through sneakyThrow, and the streams and
 * connection are closed in finally.
 */
package jp.co.weltalin.android.yjtop2.service.job;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;

import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop2.yconnect.YJAYConnect;
import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.core.oauth2.RefreshTokenException;

import org.apache.http.HttpException;

public abstract class YConnectApiJob extends TaskApiJob {

    private static String TAG = YConnectApiJob.class.getSimpleName();

    private static final int MAX_AUTHORIZATION_RETRY = 2; //アクセストークン最大リトライ回数

    public YConnectApiJob(List<Integer> sectionIds, String url) {
        super(sectionIds, url);
    }

    /**
     * Splits the header on commas and compares each trimmed part exactly. For example,
     * realm="api", error="invalid_token" splits into realm="api" and a second part that matches
     * once its leading space is trimmed. Other error values, or a missing header, give false.
     */
    private boolean isInvalidToken(HttpsURLConnection conn) {

        boolean isInvalid = false;
        String wwwAuthenticate = conn.getHeaderField("WWW-Authenticate");
        if (!TextUtils.isEmpty(wwwAuthenticate)) {
            for (String line : wwwAuthenticate.split(",")) {
                if (!TextUtils.isEmpty(line) && line.trim().equals("error=\"invalid_token\"")) {
                    isInvalid = true;
                    break;
                }
            }
        }
        return isInvalid;
    }

    @Override
    protected boolean getResponseToFile() {

        HttpsURLConnection conn = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        boolean result = true;
        try {

            File file = new File(filePath);

            // The loop always runs at least once, so this -1 is either replaced by a real code or
            // the method has already returned false.
            int responseCode = -1;
            for (int idx = 0; idx < MAX_AUTHORIZATION_RETRY; idx++) {
                // On a retry, the connection from the previous attempt is closed before a new one
                // is opened with the refreshed token.
                if (null != conn) {
                    conn.disconnect();
                }
                conn = getHttpsURLConnection();
                // 各セクションの最新キャッシュ時刻（現在はリクエストには使用していない）
                long maxTime = 0;
                for (int id : (List<Integer>) sectionIds) {
                    long t = sPref.getDataCacheTime(id);
                    if (t > maxTime) {
                        maxTime = t;
                    }
                }

                String accessToken = YJAYConnect.getAccessToken();
                if (TextUtils.isEmpty(accessToken)) {
                    // With no token, no request is sent and the job reports no new data; finally
                    // still disconnects the unconnected connection.
                    return false;
                }

                conn.setRequestProperty("Authorization", "Bearer " + accessToken);

                conn.connect();

                // レスポンスコードによる処理
                responseCode = conn.getResponseCode();
                // When the second attempt also gets an invalid-token 401, the refresh still runs,
                // but the loop then ends with 401, which is thrown as HttpException below.
                if (responseCode == HttpsURLConnection.HTTP_UNAUTHORIZED && isInvalidToken(conn)) {
                    YJLoginManager.getInstance().refreshCurrentAccessToken(YJAApplication.getAppContext());
                    continue;
                }
                break;
            }
            if (responseCode == HttpsURLConnection.HTTP_INTERNAL_ERROR) {
                responseCode = conn.getResponseCode();
                throw new HttpException("http error status:" + responseCode + " sectionIds:" + TextUtils.join(",", sectionIds));
            }

            // Only 200 and 304 pass. Redirects are not followed, so a 3xx also throws here.
            if (responseCode != HttpsURLConnection.HTTP_OK && responseCode != HttpsURLConnection.HTTP_NOT_MODIFIED) {
                responseCode = conn.getResponseCode();
                throw new HttpException("http error status:" + responseCode + " sectionIds:" + TextUtils.join(",", sectionIds));
            }else if (responseCode == HttpsURLConnection.HTTP_NOT_MODIFIED) {
                // 更新なし
                result = false;
            }else {
                // The request sets Accept-Encoding itself, so gzip and deflate bodies are unwrapped here.
                if(isGzipInput(conn)) {
                    bis = new BufferedInputStream(new GZIPInputStream(conn.getInputStream()));
                }else if ("deflate".equalsIgnoreCase(conn.getContentEncoding())) {
                    bis = new BufferedInputStream(new InflaterInputStream(conn.getInputStream()));
                }else {
                    bis = new BufferedInputStream(conn.getInputStream());
                }

                // Read
                bos = new BufferedOutputStream(new FileOutputStream(file));
                byte[] bufall = new byte[BUFFER_SIZE];
                int num = 0;
                // TIMEOUT 条件を加える
                while( (state != STATE_CANCEL) && (num = bis.read( bufall )) > 0 ) {
                    bos.write(bufall, 0, num);
                    bos.flush();
                }

                // Timeout条件をチェック
                if( state == STATE_CANCEL ){
                    result = false;
                    bos.close();
                    file.delete();
                }
            }

        }catch(MalformedURLException mue) {
            throw sneakyThrow(mue);

        }catch(RefreshTokenException te) {
            throw sneakyThrow(te);

        }catch(IOException ioe) {
            throw sneakyThrow(ioe);

        } catch (Exception e) {
            // HttpException thrown above is caught here and rethrown as the same object.
            throw sneakyThrow(e);

        } finally {
            // Close failures are ignored, so they cannot replace an exception that is already
            // propagating.
            if(null != bis) try{bis.close();}catch(IOException ioe) {};
            if(null != bos) try{bos.close();}catch(IOException ioe) {};
            if(null != conn) conn.disconnect();
        }
        return result;
    }


    protected HttpsURLConnection getHttpsURLConnection() throws IOException {

        // The cast requires feedUrl to give an https URL; a plain http connection would fail with
        // ClassCastException.
        HttpsURLConnection conn = (HttpsURLConnection) feedUrl(url).openConnection();
        conn.setInstanceFollowRedirects(false);
        conn.setConnectTimeout(getConnectionTimeOutMillisec());
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestProperty("User-Agent", YJAApplication.getBrowserUserAgent());
        conn.setRequestProperty("Accept-Encoding", "gzip,deflate");

        return addRequestProperties(conn); 
    }

    /**
     * Hook for subclasses to add request headers; it must return the connection to use. The
     * default returns the connection unchanged.
     */
    protected HttpsURLConnection addRequestProperties(HttpsURLConnection conn) {

        return conn;
    }

    // 検査例外を宣言なしでそのまま呼び出し元へ投げる
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure, the cast to T is not checked at run time, so the original checked
        // exception is thrown as is. The RuntimeException return type lets callers write throw
        // sneakyThrow(e), but the method never returns.
        throw (T) thrown;
    }

}
