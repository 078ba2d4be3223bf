/*
 * Push broadcast receiver that names PushIntentService, by canonical class name, as the service
 * that handles received pushes.
 */
package jp.co.weltalin.android.yjtop.push;

import android.content.Context;

import common.PushBroadcastReceiver;
import common.PushIntentService;

public class GCMReceiver extends PushBroadcastReceiver {

    @Override
    protected String getServiceClassName(Context context) {
        return PushIntentService.class.getCanonicalName();
    }

}
