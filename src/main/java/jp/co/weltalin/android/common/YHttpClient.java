package jp.co.weltalin.android.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * The library's HTTP client (Apache HttpClient with 30 s connect and read timeouts) and its
 * network check.
 */
public class YHttpClient extends DefaultHttpClient {

    private static final int TIMEOUT_MSEC = 30 * 1000;

    public YHttpClient() {
        HttpConnectionParams.setConnectionTimeout(getParams(), TIMEOUT_MSEC);
        HttpConnectionParams.setSoTimeout(getParams(), TIMEOUT_MSEC);
    }

    /**
     * @return true when the device has a connected network
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
