/*
 * Counterpart of the long receiver for the short widget. onUpdate and the error broadcast forward
 * widget ids to sendToService with codes 1 and 6. Two strategies render a YJAWgtShortView per
 * widget inside YJABackgroundHandler.execute and push each one through AppWidgetManager. No reload
 * action or reload strategy exists here, and all other actions go to the base provider.
 */
package jp.co.weltalin.android.yjtop.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;

public class YJAWgtShortReceiver extends YJAWgtBaseAppWidgetProvider {

    private static final String TAG = YJAWgtShortReceiver.class.getSimpleName();

    /**
     * Redraws only widgets that have a stored section, always with viewMode 0. Ids whose section
     * is -1 keep their current views.
     */
    static class YJAWgtShortUpdateStrategy implements YJAWgtUpdateStrategy {
        @Override
        public void update(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
            YJABackgroundHandler.execute(new Runnable() {
                @Override
                public void run() {
                    YJASharedPreferencesHelper helper = YJASharedPreferencesHelper.getInstance();

                    for (int appWidgetId : appWidgetIds) {
                        int sectionId = helper.getWidgetSectionId(appWidgetId);

                        if (sectionId != -1) {

                            YJAWgtShortView views = YJAWgtShortView.newInstance(context);

                            views.setData(appWidgetId, context, sectionId, 0);
                            appWidgetManager.updateAppWidget(appWidgetId, views);
                        }
                    }
                }
            });
        }
    }

    /**
     * Redraws every id: section -1 is drawn with viewMode 2 and any other section with viewMode 0,
     * so unconfigured widgets are replaced as well.
     */
    static class YJAWgtShortErrorStrategy implements YJAWgtUpdateStrategy {
        @Override
        public void update(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {

            YJABackgroundHandler.execute(new Runnable() {
                @Override
                public void run() {
                    YJASharedPreferencesHelper helper = YJASharedPreferencesHelper.getInstance();
                    for (int appWidgetId : appWidgetIds) {
                        int sectionId = helper.getWidgetSectionId(appWidgetId);

                        YJAWgtShortView views = YJAWgtShortView.newInstance(context);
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

        // Only the error action is handled here, and a missing id array is ignored.
        if ("jp.co.weltalin.android.yjtop.ACTION_WGT_ERROR".equals(action)) {
            int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

            if (appWidgetIds != null) {
                sendToService(context, 6, appWidgetIds);
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The base provider handles the update first, then all ids go to the service with code 1.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        sendToService(context, 1, appWidgetIds);
    }

}
