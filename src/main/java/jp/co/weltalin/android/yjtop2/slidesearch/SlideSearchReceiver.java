package jp.co.weltalin.android.yjtop2.slidesearch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Hands the system's broadcasts on to {@link SlideSearchService} as its actions: registered by the
 * service for the screen, power, unlock and closed-dialog broadcasts, and in the manifest for boot
 * and the app's update.
 */
public class SlideSearchReceiver extends BroadcastReceiver {

    public void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(this, filter);
    }

    public void unregisterReceiver(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, SlideSearchService.class);
        service.setAction(intent.getAction());
        service.setData(intent.getData());
        context.startService(service);
    }
}
