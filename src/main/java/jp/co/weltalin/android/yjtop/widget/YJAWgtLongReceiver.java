/*
 * Handles the long widget's broadcasts and system updates, and defines three YJAWgtUpdateStrategy
 * classes that each build a YJAWgtLongView for a widget and push it through AppWidgetManager.
 * onReceive and onUpdate pass widget ids to sendToService with an integer code: 4 for the reload
 * action, 5 for the error action and 0 for a system update. The strategies differ in which ids
 * they render and which viewMode they pass to setData. Each one does its work inside a Runnable
 * handed to YJABackgroundHandler.execute, reading each widget's section id from the
 * YJASharedPreferencesHelper singleton.
 */
package jp.co.weltalin.android.yjtop.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;

public class YJAWgtLongReceiver extends YJAWgtBaseAppWidgetProvider {

    private static final String TAG = YJAWgtLongReceiver.class.getSimpleName();

    /**
     * Renders only appWidgetIds[0], so callers must pass at least one id. viewMode 1 makes setData
     * draw the reload layout and set that widget's reload flag to true.
     */
    static class YJAWgtLongReloadStrategy implements YJAWgtUpdateStrategy {
        @Override
        public void update(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
            YJABackgroundHandler.execute(new Runnable() {

                @Override
                public void run() {
                    YJAWgtLongView views = YJAWgtLongView.newInstance(context);

                    int appId = appWidgetIds[0];
                    int sectionId = YJASharedPreferencesHelper.getInstance().getWidgetSectionId(appId);

                    views.setData(appId, context, sectionId, 1);
                    appWidgetManager.updateAppWidget(appId, views);
                }
            });
        }
    }

    /**
     * Renders every id that has a stored section, with viewMode 0. A widget whose section id is -1
     * is left untouched rather than redrawn.
     */
    static class YJAWgtLongUpdateStrategy implements YJAWgtUpdateStrategy {
        @Override
        public void update(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
            YJABackgroundHandler.execute(new Runnable() {
                @Override
                public void run() {
                    YJASharedPreferencesHelper helper = YJASharedPreferencesHelper.getInstance();

                    for (int appWidgetId : appWidgetIds) {
                        int sectionId = helper.getWidgetSectionId(appWidgetId);

                        if (sectionId != -1) {

                            YJAWgtLongView views = YJAWgtLongView.newInstance(context);

                            views.setData(appWidgetId, context, sectionId, 0);
                            appWidgetManager.updateAppWidget(appWidgetId, views);
                        }
                    }
                }
            });
        }
    }

    /**
     * Unlike the update strategy, redraws every widget. A section id of -1 goes to setData with
     * viewMode 2, which shows the prompt to pick a module, and any other section is drawn
     * normally.
     */
    static class YJAWgtLongErrorStrategy implements YJAWgtUpdateStrategy {
        @Override
        public void update(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {

            YJABackgroundHandler.execute(new Runnable() {
                @Override
                public void run() {
                    YJASharedPreferencesHelper helper = YJASharedPreferencesHelper.getInstance();
                    for (int appWidgetId : appWidgetIds) {
                        int sectionId = helper.getWidgetSectionId(appWidgetId);

                        YJAWgtLongView views = YJAWgtLongView.newInstance(context);
                        if (sectionId != -1) {
                            views.setData(appWidgetId, context, sectionId, 0);
                        } else {
                            views.setData(appWidgetId, context, sectionId, 2);
                        }
                        appWidgetManager.updateAppWidget(appWidgetId, views);
                    }

                }
            });
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // This broadcast comes from the reload button set up in YJAWgtLongView.setData. A single
        // id extra and an id array are each handled, and if both are present the service call and
        // YJAWgtManager run twice.
        if ("jp.co.weltalin.android.yjtop.ACTION_WGT_RELOAD".equals(action)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

            if (appWidgetId != -1) {
                sendToService(context, 4, new int[] { appWidgetId});
                new YJAWgtManager().performWidget(intent, true);
            }
            if (appWidgetIds != null) {
                sendToService(context, 4, appWidgetIds);
                new YJAWgtManager().performWidget(intent, true);
            }
        } else if ("jp.co.weltalin.android.yjtop.ACTION_WGT_ERROR".equals(action)) {
            int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

            if (appWidgetIds != null) {
                sendToService(context, 5, appWidgetIds);
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The base provider handles the update first, then every id the system asked to update
        // goes to the service with code 0.
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        sendToService(context, 0, appWidgetIds);
    }
}
