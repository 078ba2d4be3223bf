package jp.co.weltalin.android.smartsensor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks of the smart sensor beacon sender.
 */
final class SmartSensorUtil {

    private SmartSensorUtil() {
    }

    /**
     * @return true when the device has a connected network to send beacons over
     */
    static boolean isNetWorkAvail(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
