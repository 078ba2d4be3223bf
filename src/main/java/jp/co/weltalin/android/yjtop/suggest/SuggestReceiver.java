package jp.co.weltalin.android.yjtop.suggest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registered by {@link SuggestService} when its alarm came with the screen off: once the screen is
 * on, the alarm is handed to the service again, which then refreshes the suggest.
 */
class SuggestReceiver extends BroadcastReceiver {

    void register(Context context) {
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, SuggestService.class).setAction("action_alarm"));
    }
}
