/*
 * Turns system broadcasts about ringer mode, volume, connectivity and power into EventTrigger
 * objects and forwards each one to a service in this app. onReceive maps each recognised action to
 * an EventType and a string value. sendEvent then looks up services declared for the receive-event
 * action, keeps a match from this app's own package, and starts it with an explicit intent that
 * carries the trigger. Broadcasts with any other action, or with none, produce no event.
 */
package jp.co.weltalin.android.yjnotification.breakpointpush;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import java.util.List;

import jp.co.weltalin.android.yjnotification.breakpointpush.util.Logger;
import jp.co.weltalin.android.yjnotification.breakpointpush.util.NetworkUtils;

public class EventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An intent without an action is dropped before any matching, so no event is sent.
        if (TextUtils.isEmpty(action)) return;

        if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
            // A missing ringer-mode extra gives -1, which is still sent as the string "-1".
            int mode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);
            EventTrigger e = new EventTrigger(EventType.RingMode, String.valueOf(mode));
            sendEvent(context, e);
        } else if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
            // The volume action and its extras are matched by literal strings. Both values default
            // to 0, so a broadcast lacking them sends nothing, while a change from 5 to 7 sends
            // "7".
            int newVolume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
            int oldVolume = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 0);
            if (newVolume != oldVolume) {
                EventTrigger e = new EventTrigger(EventType.Volume, String.valueOf(newVolume));
                sendEvent(context, e);
            }
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // The value sent is whatever NetworkUtils reports when the broadcast arrives, not data
            // read from the broadcast itself.
            int type = NetworkUtils.getNetworkType(context);
            EventTrigger e = new EventTrigger(EventType.Network, String.valueOf(type));
            sendEvent(context, e);
        } else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            EventTrigger e = new EventTrigger(EventType.PowerConnected, "1");
            sendEvent(context, e);
        } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
            EventTrigger e = new EventTrigger(EventType.PowerDisconnected, "0");
            sendEvent(context, e);
        }
    }

    private void sendEvent(Context context, EventTrigger e) {
        // サービスを取得しIntentでServiceを呼ぶ
        List<ResolveInfo> infos = context.getPackageManager().queryIntentServices(
                new Intent("jp.co.weltalin.android.yjnotification.bppush.action.RECEIVE_EVENT"), 0);
        ResolveInfo resolveInfo = null;
        // If several services from this package handle the action, the loop keeps the last one in
        // list order.
        for (ResolveInfo i : infos) {
            if (context.getPackageName().equals(i.serviceInfo.applicationInfo.packageName)) {
                // AndroidManifest.xml にserviceの定義が必要
                resolveInfo = i;
            }
        }

        if (resolveInfo == null) {
            Logger.warn("Could not find Service for BreakPoint. Had you defined service in your AndroidManifest?");
        } else {
            // The component is set explicitly because startService rejects implicit service
            // intents on newer platform levels.
            ComponentName name =
                    new ComponentName(resolveInfo.serviceInfo.applicationInfo.packageName,
                            resolveInfo.serviceInfo.name);
            Intent intent = new Intent();
            intent.setComponent(name);
            intent.setAction("jp.co.weltalin.android.yjnotification.bppush.action.RECEIVE_EVENT");
            intent.putExtra("extra_event_trigger", e);
            context.startService(intent);
        }
    }
}
