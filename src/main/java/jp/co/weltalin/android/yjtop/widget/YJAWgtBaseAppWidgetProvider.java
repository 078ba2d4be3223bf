/*
 * Base for the app's home-screen widget providers: enabling or updating a widget registers the
 * widget receivers if needed and starts the view-update alarm for the concrete subclass, while the
 * check-update alarm is started only from onEnabled. Deleting or disabling widgets clears each
 * widget's stored section id and previous article id from shared preferences. Subclasses call
 * sendToService to hand a strategy index and widget ids to YJAWgtIntentService, which performs the
 * actual update.
 */
package jp.co.weltalin.android.yjtop.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;

public abstract class YJAWgtBaseAppWidgetProvider extends AppWidgetProvider {
    private static final String TAG = YJAWgtBaseAppWidgetProvider.class.getSimpleName();

    /**
     * WidgetレシーバとAlarmの起動
     */
    @Override
    public void onEnabled(Context context) {
        YJAWgtManager wgtMgr = new YJAWgtManager();
        wgtMgr.registerReceiversIfNot();
        // getClass() passes the concrete subclass, so the alarm is started for that widget
        // provider rather than for this abstract base.
        wgtMgr.startUpdateViewAlarm(getClass());
        wgtMgr.startCheckUpdateAlarm();
    }

    /**
     * WidgetレシーバとAlarmの起動
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs on each system update request; unlike onEnabled it does not start the check-update
        // alarm.
        YJAWgtManager wgtMgr = new YJAWgtManager();
        wgtMgr.registerReceiversIfNot();
        wgtMgr.startUpdateViewAlarm(getClass());
    }

    /**
     * SharedPreferencesの値削除
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Prefsの値を削除
        YJASharedPreferencesHelper prefMgr = YJASharedPreferencesHelper.getInstance();
        if (this instanceof YJAWgtTopicsReceiver) {
            for (int appWidgetId : appWidgetIds) {
                // The section id is read before it is removed because it is the second key of the
                // previous-article entry; swapping the two calls would look up the section id
                // after it was already deleted.
                prefMgr.removeArticlePreviousId(
                        appWidgetId, prefMgr.getWidgetSectionId(appWidgetId));
                prefMgr.removeWidgetSectionId(appWidgetId);
            }
        } else {
            for (int appWidgetId : appWidgetIds) {
                prefMgr.removeArticlePreviousId(
                        appWidgetId, prefMgr.getWidgetSectionId(appWidgetId));
                prefMgr.removeWidgetSectionId(appWidgetId);
            }
        }
    }

    /**
     * AppWidgetProviderがdisabledになった時の処理
     */
    @Override
    public void onDisabled(Context context) {
        // Looks up the ids still registered for the concrete provider class and clears their
        // preferences; a subclass that is none of the three checked types clears nothing.
        AppWidgetManager widgetMgr = AppWidgetManager.getInstance(context);

        // Prefsの値を削除
        YJASharedPreferencesHelper prefMgr = YJASharedPreferencesHelper.getInstance();
        if (this instanceof YJAWgtTopicsReceiver) {
            int[] ids = widgetMgr.getAppWidgetIds
                    (new ComponentName(context, YJAWgtTopicsReceiver.class));
            // An empty id array leaves preferences untouched.
            if (ids.length != 0) {
                for (int appWidgetId : ids) {
                    prefMgr.removeArticlePreviousId(
                            appWidgetId, prefMgr.getWidgetSectionId(appWidgetId));
                    prefMgr.removeWidgetSectionId(appWidgetId);
                }
            }
        } else if (this instanceof YJAWgtShortReceiver) {
            int[] ids = widgetMgr.getAppWidgetIds
                    (new ComponentName(context, YJAWgtShortReceiver.class));
            if (ids.length != 0) {
                for (int appWidgetId : ids) {
                    prefMgr.removeArticlePreviousId(
                            appWidgetId, prefMgr.getWidgetSectionId(appWidgetId));
                    prefMgr.removeWidgetSectionId(appWidgetId);
                }
            }
        } else if (this instanceof YJAWgtLongReceiver) {
            int[] ids = widgetMgr.getAppWidgetIds
                    (new ComponentName(context, YJAWgtLongReceiver.class));
            if (ids.length != 0) {
                for (int appWidgetId : ids) {
                    prefMgr.removeArticlePreviousId(
                            appWidgetId, prefMgr.getWidgetSectionId(appWidgetId));
                    prefMgr.removeWidgetSectionId(appWidgetId);
                }
            }
        }
    }

    /**
     * YJAWgtIntentServiceに更新タイプと更新対象Idを送る
     *
     * @param context          Context
     * @param updateStrategy   更新タイプ
     * @param appWidgetIds 更新をする widgetIdの集合
     */
    protected void sendToService(Context context, int updateStrategy, int[] appWidgetIds) {
        // The action string and the EXTRA_UPDATE_STRATEGY key must match what YJAWgtIntentService
        // checks, and updateStrategy must be one of its TYPE_UPDATE_STRATEGY values, since it
        // indexes STRATEGIES directly; an unknown index is dropped there without error.
        Intent intent = new Intent("jp.co.weltalin.android.yjtop.ACTION_WGT_UPDATE_STRATEGY");
        intent.setClass(context.getApplicationContext(), YJAWgtIntentService.class);
        intent.putExtra("EXTRA_UPDATE_STRATEGY", updateStrategy);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // startService queues the request on the IntentService worker thread, so the update does
        // not run on the caller's thread.
        context.startService(intent);
    }
}
