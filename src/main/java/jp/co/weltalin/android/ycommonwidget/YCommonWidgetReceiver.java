package jp.co.weltalin.android.ycommonwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Passes the screen and clock broadcasts to the widget service's handler: screen on (257) and
 * off (258), date, time or time zone changes (259).
 */
final class YCommonWidgetReceiver extends BroadcastReceiver {

    private YCommonWidgetService service;

    final void register(Context context, YCommonWidgetService service) {
        this.service = service;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (service == null || action == null) {
            return;
        }
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            service.handler.sendEmptyMessage(257);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            service.handler.sendEmptyMessage(258);
        } else {
            service.handler.sendEmptyMessage(259);
        }
    }
}
