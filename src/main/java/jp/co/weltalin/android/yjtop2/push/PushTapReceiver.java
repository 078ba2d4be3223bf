/*
 * Handles the broadcast sent when a push notification is tapped. It reads the URL and space id
 * extras, maps the id through PushUtils.findSpaceId, reports a page view for it, and starts
 * BrowserActivity on the URL with EXTRA_BY_PUSH set.
 */
package jp.co.weltalin.android.yjtop2.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import jp.co.weltalin.android.yjtop.browser.BrowserActivity;
import jp.co.weltalin.android.yjtop.adsdk.YJAAdSdkUtil;

/**
 * Opens the pushed URL in the browser screen when a push notification is tapped.
 */
public class PushTapReceiver extends BroadcastReceiver {
    private static final String TAG = PushTapReceiver.class.getSimpleName();

    private static final String PUSH_TAP_LAUNCH_BROWSER = BrowserActivity.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals("jp.co.weltalin.android.yjtop.ACTION_PUSH_NOTIFICATION", intent.getAction())) {
            String param = intent.getStringExtra("EXTRA_PUSH_PARAM");
            String spaceId = PushUtils.findSpaceId(intent.getStringExtra("EXTRA_PUSH_SPACEID"));
            // A missing or empty URL means neither the page-view count nor the browser launch
            // happens.
            if (!TextUtils.isEmpty(param)) {
                YJAAdSdkUtil.sendPvCount(spaceId);
                launchBrowser(context, param);
            }
        }
    }

    private void launchBrowser(Context context, String param) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(context.getPackageName(), PUSH_TAP_LAUNCH_BROWSER);
        // NEW_TASK is required when starting an activity from a receiver context; a launch failure
        // is caught and ignored below.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setData(Uri.parse(param));
        intent.putExtra("EXTRA_BY_PUSH", true);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // 起動できない場合は何もしない
        }
    }
}
