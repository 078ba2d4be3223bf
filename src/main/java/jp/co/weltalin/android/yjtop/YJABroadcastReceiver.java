/*
 * Dispatches broadcasts by action. The action is read in onReceive, and the matching runs inside a
 * Runnable handed to YJABackgroundHandler.execute. Boot restarts the mail and topics notification
 * alarms. An install referrer is stored and an install report is sent through YJASrdService. A
 * finished download goes to YJADownloadManager. Removal of this app's own package during an update
 * sets the widget alarm flag. The app-specific actions refresh mail section data (throttled),
 * refresh weather, or post a weather notification. An action that matches no branch does nothing.
 */
package jp.co.weltalin.android.yjtop;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import jp.co.weltalin.android.toptab.pim.util.WeatherLocalNotificationUtil;
import jp.co.weltalin.android.yjtop.browser2.download.YJADownloadManager;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;
import jp.co.weltalin.android.yjtop.utils.YJAMailNotificationUtils;
import jp.co.weltalin.android.yjtop.utils.YJATopicsNotificationManager;
import jp.co.weltalin.android.yjtop2.service.DataUpdaterService;

/**
 * 受信するBroadcastIntent
 * <li />apk追加 (インストリファラー取得を行うため)
 * <li />端末起動 （通知アラーム登録のため）
 */
public class YJABroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = YJABroadcastReceiver.class.getSimpleName();

    /**
     * One preference helper, used by the referrer, package-removal and mail-refresh branches.
     */
    final YJASharedPreferencesHelper mPref = YJASharedPreferencesHelper.getInstance();

    /**
     * Three minutes in milliseconds (3 * 60 * 1000 = 180000), the least time between two mail
     * section refreshes.
     */
    private static final long MIN_NOTIFICATION_MAIL_INTERVAL = 3 * 60 * 1000;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // The action is read before the task is queued; the Runnable captures the intent and
        // context it needs.
        final String action = intent.getAction();

        YJABackgroundHandler.execute(new Runnable() {

            @Override
            public void run() {
                if (TextUtils.equals(Intent.ACTION_BOOT_COMPLETED, action)) {

                    // ups通信アラーム開始
                    YJAMailNotificationUtils.startAlarm();

                    // トピックス通知アラーム開始
                    YJATopicsNotificationManager.topicsNotifiyAlarmStart();

                } else if (TextUtils.equals("com.android.vending.INSTALL_REFERRER", action)) {

                    String extraReferrer = intent.getStringExtra("referrer");
                    // The referrer is stored first, then the install report is sent; a missing
                    // extra passes null.
                    mPref.setSrdReferrer(extraReferrer);

                    YJASrdService.sendSrdInst(YJAApplication.getAppContext());

                } else if (TextUtils.equals("jp.co.weltalin.android.yjtop.ACTION_WGT_UPDATE_CHECK", action)) {

                } else if (TextUtils.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE, action)) {

                    // -1 is the fallback when the extra is absent, and it is passed to
                    // notifyCompleted as is.
                    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    YJADownloadManager.notifyCompleted(context, id);

                } else if (TextUtils.equals(Intent.ACTION_PACKAGE_REMOVED, action)) {

                    // Expects data of the form package:<name>; "package:jp.co.weltalin.android.yjtop"
                    // yields "jp.co.weltalin.android.yjtop".
                    String packageName = intent.getDataString().substring("package:".length());
                    // Only removal of this app's own package counts, and the REPLACING extra is
                    // true only when the removal is part of an update, so a plain uninstall sets
                    // nothing.
                    if(context.getPackageName().equals(packageName)) {
                        if(intent.getBooleanExtra("android.intent.extra.REPLACING", false)) {
                            mPref.setWidgetAlarmFlag(true);
                        }
                    }

                } else if ("jp.co.weltalin.android.yjtop.ACTION_REFHRESH_SECTION_ID".equals(action)) {

                    // Time since the last mail refresh; it is negative when the stored time lies
                    // in the future, for example after the clock was set back.
                    long lastRefresh = System.currentTimeMillis() - mPref.getNotificationMailTime();

                    // Runs when more than 180000 ms have passed or the difference is negative: a
                    // stored time 200000 ms ago refreshes, 100000 ms ago is skipped. The time is
                    // stored before the refresh, so a repeat within the window is dropped.
                    if (lastRefresh > MIN_NOTIFICATION_MAIL_INTERVAL || lastRefresh < 0) {
                        mPref.setNotificationMailTime(System.currentTimeMillis());
                        DataUpdaterService.performSectionId(-102);
                    }
                } else if ("jp.co.weltalin.android.yjtop.ACTION_REFRESH_WEATHER".equals(action)) {

                    DataUpdaterService.performWeatherInBackground();

                } else if ("jp.co.weltalin.android.yjtop.ACTION_LOCAL_NOTIFICATION_WEATHER".equals(action)) {

                    WeatherLocalNotificationUtil.notifyWeather();
                }
            }
        });
    }
}
