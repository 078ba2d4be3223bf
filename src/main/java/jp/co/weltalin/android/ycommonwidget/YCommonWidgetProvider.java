/*
 * Widget provider with three callbacks. On each update it starts YCommonWidgetService, and when
 * the first widget is added it initialises the first-run tag. When the last widget is removed it
 * sends a stop action to the service and reports a "del" count for group "common" asynchronously.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import jp.co.weltalin.android.ycommonwidget.fr.FirstRunTagHelper;

public class YCommonWidgetProvider extends AppWidgetProvider {

    /**
     * Assigned only in onDisabled. A provider instance handles a single broadcast, so the field
     * carries nothing between callbacks.
     */
    CountTracker storage = null;

    @Override
    public void onDisabled(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), YCommonWidgetService.class);
        // The service is started with a stop action rather than stopped directly; what that action
        // does is up to the service.
        intent.setAction("jp.co.weltalin.android.ycommonwidget.ACTION_STOP_SERVICE");
        context.startService(intent);
        storage = new CountTracker(context.getApplicationContext());
        String url = storage.buildCountUrlForGroup("del", "common");
        storage.sendCountAsync(url);
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        FirstRunTagHelper.initTag(context.getApplicationContext());
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        Intent intent = new Intent(context.getApplicationContext(), YCommonWidgetService.class);
        // Repeated startService calls deliver more start commands to the one running service
        // instance rather than creating new ones.
        context.getApplicationContext().startService(intent);
    }
}
