package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's receiver (not served): a message or registration result that the
 * device's push service broadcasts is handed on to the app's intent service.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClassName(context, getGCMIntentServiceClassName(context)));
        setResult(Activity.RESULT_OK, null, null);
    }

    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
