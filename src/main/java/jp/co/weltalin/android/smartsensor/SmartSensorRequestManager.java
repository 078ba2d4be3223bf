/*
 * Sends each beacon URL as an HTTP GET on a new thread, with 30-second connect and read timeouts,
 * no redirect following, and a Cookie header built from the stored cookies. The outcome goes to
 * the listener when the caller asks for it. The user agent and both cookies are static fields, so
 * all instances share them, and the manager sets the cookies before each send. The response body
 * is consumed and discarded, so success means only that the request finished without an exception.
 */
package jp.co.weltalin.android.smartsensor;

import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.android.common.YApplicationBase;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HTTPリクエストを実行するためのクラス.
 *
 * <p>
 * 別スレッドでHTTPリクエストを実行する仕組みを提供します。
 * </p>
 */
public class SmartSensorRequestManager {

    /**
     * Static and shared by every instance, although the setters write them through this.
     */
    static String sBrowserUserAgent = null;
    private static String sBCookie = null;
    private static String sYTCookie = null;

    protected Context mContext;

    /**
     * Told of each result only when hasCallback is true, and may be null.
     */
    SmartSensorRequestManagerListener  mListener;


    /**
     * インスタンスを生成します。
     *
     * @param mContext
     *            Application Context
     */
    public SmartSensorRequestManager(Context mContext) {
        this.mContext = mContext.getApplicationContext();
    }

    /**
     * インスタンスを生成します。
     *
     * @param mContext
     *            Application Context
     * @param browserUserAgent
     *            User-Agentを指定します
     */
    public SmartSensorRequestManager(Context mContext, String browserUserAgent) {
        this.mContext = mContext.getApplicationContext();
        // Replaces the shared user agent for every instance.
        this.sBrowserUserAgent = browserUserAgent;
    }

    public void setOnCacheListener(SmartSensorRequestManagerListener listener) {
        this.mListener = listener;
    }

     public void doHttpRequest(String url) {
         this.doHttpRequest(url,true);
     }

    /**
     * Returns at once. The result arrives later on the worker thread, and only when hasCallback is
     * true and a listener is set.
     */
    public void doHttpRequest(String url, boolean hasCallback) {

        final String _url = url;
        final boolean _hasCallback = hasCallback;

        // Loads the shared user agent on the caller's thread so the worker can read
        // sBrowserUserAgent directly.
        getBrowserUserAgent();

        new Thread(new Runnable() {
            public void run() {

                boolean isSuccess = true;

                HttpGet get = new HttpGet(_url);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpParams httpParams = httpClient.getParams();
                //　接続タイムアウト
                HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
                //　データ取得タイムアウト
                HttpConnectionParams.setSoTimeout(httpParams, 30000);
                HttpProtocolParams.setUserAgent(httpParams, sBrowserUserAgent);
                // Redirects are not followed, so a redirect response still counts as success.
                httpParams.setParameter("http.protocol.handle-redirects", false);

                // The cookies are read when the worker runs, not when doHttpRequest is called.
                String bCookie = getBCookie();
                String ytCookie = getYTCookie();
                //クッキーのセットをカスタマイズ
                StringBuilder cookieBuilder = new StringBuilder();
                // Example: ytCookie Y=1 and bCookie abc give the header Y=1; B=abc. With neither
                // set, no Cookie header is sent.
                if (!TextUtils.isEmpty(ytCookie)) {
                    cookieBuilder.append(ytCookie);
                }
                if (!TextUtils.isEmpty(bCookie)) {
                    if (cookieBuilder.length() > 0) {
                        cookieBuilder.append("; ");
                    }
                    cookieBuilder.append("B=");
                    cookieBuilder.append(bCookie);
                }
                if (0 < cookieBuilder.length()) {
                    get.setHeader("Cookie", cookieBuilder.toString());
                }

                // Any exception marks the request as failed and aborts it, including one from
                // consumeContent on a missing entity.
                try {
                    HttpResponse response = httpClient.execute(get);
                    HttpEntity entity = response.getEntity();
                    entity.consumeContent();
                } catch (Exception e) {
                    get.abort();
                    isSuccess = false;
                }

                // The callback runs on this worker thread before the connection manager is shut
                // down.
                if (_hasCallback && mListener != null) {
                    mListener.onRequestComplete(isSuccess,_url);
                }

                httpClient.getConnectionManager().shutdown();
            }
        }).start();
    }

     /**
     * 現在保持されている BrowserUser-Agent 文字列を取得します。
     * 保持していない場合は YApplicationBase から取得します。
     *
     * @return - 保持している BrowserUser-Agent 文字列。
     */
    public synchronized String getBrowserUserAgent() {

        if (sBrowserUserAgent == null ) {
            sBrowserUserAgent = YApplicationBase.getBrowserUserAgent();
        }
        return sBrowserUserAgent;
    }

    /**
     * 現在保持しているBrowserUser-Agent と置き換える文字列を指定します。
     *
     * @param ua - 置き換える BrowserUser-Agent 文字列
     */
    public synchronized void setBrowserUserAgent(String ua) {
        this.sBrowserUserAgent  = ua;
    }

    /**
     * 現在保持されている HTTP Cookie 文字列を取得します。
     *
     * @return - 保持している YTCookie 文字列。返り値が null の場合は保持していない。
     */
    public synchronized String getYTCookie() {
        return this.sYTCookie;
    }

    /**
     * 現在保持しているHTTP Cookie 文字列と置き換える文字列を指定します。
     *
     * @param ckYT - 置き換える YTCookie 文字列
     */
    public synchronized void setYTCookie(String ckYT){
        this.sYTCookie = ckYT;
    }

    /**
     * 現在保持されている HTTP Cookie 文字列を取得します。
     *
     * @return - 保持している BCookie 文字列。返り値が null の場合は保持していない。
     */
    public synchronized String getBCookie() {
        return this.sBCookie;
    }

    /**
     * 現在保持しているHTTP Cookie 文字列と置き換える文字列を指定します。
     *
     * @param ckB - 置き換える BCookie 文字列
     */
    public synchronized void setBCookie(String ckB){
        this.sBCookie = ckB;
    }
}
