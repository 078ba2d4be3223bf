/*
 * App widget provider for topics widgets. onUpdate and the next, previous and error broadcasts
 * forward widget ids to sendToService along with a numeric code. The three nested strategies do
 * the redrawing: each runs on YJABackgroundHandler, reads the widget's section from preferences,
 * fills a new YJAWgtTopicsView and pushes it with updateAppWidget.
 */
package jp.co.weltalin.android.yjtop.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;

public class YJAWgtTopicsReceiver extends YJAWgtBaseAppWidgetProvider {
    private static final String TAG = YJAWgtTopicsReceiver.class.getSimpleName();

    /**
     * Redraws each given widget with update type 1; widgets whose section preference is -1 are
     * skipped and left as they are.
     */
    static class YJAWgtTopicsNextUpdateStrategy implements YJAWgtUpdateStrategy {
        @Override
        public void update(final Context context,
                final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
            YJABackgroundHandler.execute(new Runnable() {
                @Override
                public void run() {
                    final YJASharedPreferencesHelper prefs = YJASharedPreferencesHelper.getInstance();
                    for (int data : appWidgetIds) {
                        final int sectionId = prefs.getWidgetSectionId(data);
                        if (sectionId != -1) {
                            final YJAWgtTopicsView result = YJAWgtTopicsView.newInstance(context);
                            result.setData(context, sectionId, data, 1);
                            appWidgetManager.updateAppWidget(data, result);
                        }
                    }
                }
            });
        }
    }

    /**
     * Handles only one widget: it reads just appWidgetIds[0], so extra ids are ignored, and an
     * empty array throws ArrayIndexOutOfBoundsException inside the background task. Uses update
     * type 0.
     */
    static class YJAWgtTopicsPrevUpdateStrategy implements YJAWgtUpdateStrategy {
        @Override
        public void update(final Context context,
                final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
            YJABackgroundHandler.execute(new Runnable() {
                @Override
                public void run() {
                    // The view is built before the section check, so it is discarded when the
                    // section is -1.
                    final YJAWgtTopicsView result = YJAWgtTopicsView.newInstance(context);
                    final int widgetId = appWidgetIds[0];
                    final int sectionId = YJASharedPreferencesHelper.getInstance().getWidgetSectionId(widgetId);
                    if (sectionId != -1) {
                        result.setData(context, sectionId, widgetId, 0);
                        appWidgetManager.updateAppWidget(widgetId, result);
                    }
                }
            });
        }
    }

    /**
     * Unlike the other two strategies, this one redraws every given widget: a set section uses
     * type 1, and an unset section (-1) still gets a view built with type 2, so no widget is
     * skipped.
     */
    static class YJAWgtTopicsErrorStrategy implements YJAWgtUpdateStrategy {
        @Override
        public void update(final Context context,
                final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
            YJABackgroundHandler.execute(new Runnable() {
                @Override
                public void run() {
                    final YJASharedPreferencesHelper prefs = YJASharedPreferencesHelper.getInstance();
                    for (int data : appWidgetIds) {
                        // エラーが発生したときの表示をホーム画面で行う
                        final int sectionId = prefs.getWidgetSectionId(data);
                        final YJAWgtTopicsView result = YJAWgtTopicsView.newInstance(context);
                        if (sectionId != -1) {
                            result.setData(context, sectionId, data, 1);
                        } else {
                            result.setData(context, sectionId, data, 2);
                        }
                        appWidgetManager.updateAppWidget(data, result);
                    }
                }
            });
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The base provider runs first, and then sendToService receives code 2 for all the updated
        // ids, the same code that a next tap sends.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        sendToService(context, 2, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive runs first for every intent, and the custom actions below are checked
        // after it returns.
        super.onReceive(context, intent);
        final String action = intent.getAction();
        if ("jp.co.weltalin.android.yjtop.ACTION_WGT_NEXT_CONTENT".equals(action)) {
            // リスナーが押されたIDを取得する
            final int data = intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            // A missing widget id extra reads as -1, and such taps are dropped.
            if (data != -1) {
                int[] ids = { data };
                sendToService(context, 2, ids);
            }
        } else if ("jp.co.weltalin.android.yjtop.ACTION_WGT_PREV_CONTENT".equals(action)) {
            // リスナーが押されたIDを取得する
            final int data = intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            if (data != -1) {
                int[] ids = { data };
                // Previous taps send code 3 for the single tapped widget.
                sendToService(context, 3, ids);
            }
        } else if ("jp.co.weltalin.android.yjtop.ACTION_WGT_ERROR".equals(action)) {
            // The key is the string value of AppWidgetManager.EXTRA_APPWIDGET_IDS. The error
            // action forwards the whole array with code 7, and a missing array sends nothing.
            int[] data = intent.getIntArrayExtra("appWidgetIds");
            if (data != null)
                sendToService(context, 7, data);
        }
    }
}
