/*
 * Reports whether ConnectivityManager currently names an active network.
 */
package jp.co.weltalin.android.yjtop2.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * ネットワーク環境取得クラス.
 *
 */
public class NetworkInfoUtil {

    /**
     * アクティブなネットワークがあるかどうかを調べる.
     */
    public static boolean isNetworkEnable(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any non-null active network info yields true; its connected state is not consulted.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null)
            return false;

        return true;
    }
}
