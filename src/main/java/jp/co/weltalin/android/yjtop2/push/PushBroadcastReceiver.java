/*
 * Routes GCM broadcasts to PushIntentService by returning that service's canonical class name to
 * the base receiver.
 */
package jp.co.weltalin.android.yjtop2.push;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * GCMサービスへの通知処理を担うクラスです。このクラスで受け取った通知を元にIntentServiceが動きます。
 */
public class PushBroadcastReceiver extends GCMBroadcastReceiver {

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return PushIntentService.class.getCanonicalName();
    }
}
