package jp.co.weltalin.android.yjnotification.breakpointpush.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for break-point events.
 */
public final class NetworkUtils {

    /** No active network. */
    public static final int TYPE_NONE = -1;

    private NetworkUtils() {
    }

    /**
     * @return the ConnectivityManager type of the connected active network, or {@link #TYPE_NONE}
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        return info.getType();
    }
}
