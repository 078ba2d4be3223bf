/*
 * Builds broadcast intents that can carry a section id and an error object, then sends them only
 * to this app's own package. Every overload funnels into the Intent overload, which gets the
 * application context from the app class.
 */
package jp.co.weltalin.android.yjtop.utils;

import android.content.Context;
import android.content.Intent;

import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;

public class YJABroadcastUtils {
    private static final String TAG = YJABroadcastUtils.class.getSimpleName();

    /**
     * パッケージ限定の ブロードキャストを送信する。
     */
    public static void sendPackageBroadcast(String action) {
        sendPackageBroadcast(new Intent(action));
    }

    public static void sendPackageBroadcast(String action, int extra_section_id) {
        Intent intent = new Intent(action);
        intent.putExtra("EXTRA_SECTION_ID", extra_section_id);
        sendPackageBroadcast(intent);
    }

    public static void sendPackageBroadcast(String action, int extra_section_id, ErrorModel errorObject) {
        Intent intent = new Intent(action);
        intent.putExtra("EXTRA_SECTION_ID", extra_section_id);
        intent.putExtra("EXTRA_FAILED_OBJECT", errorObject);
        sendPackageBroadcast(intent);
    }

    /**
     * Setting the package to the app's own name keeps delivery to receivers inside this app. The
     * caller's intent is changed in place before it is sent.
     */
    public static void sendPackageBroadcast(Intent intent) {
        Context context = YJAApplication.getAppContext();
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
