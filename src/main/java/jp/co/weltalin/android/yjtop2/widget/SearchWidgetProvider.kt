/*
 * Builds one RemoteViews for every placed search widget. The view wires the box and the mic to
 * PendingIntents that open SearchActivity with the matching widget event, and the same view is
 * pushed to all the ids at once.
 */
package jp.co.weltalin.android.yjtop2.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.search.SearchFr
import jp.co.weltalin.android.yjtop.search.SearchActivity

/**
 * The search widget on the launcher screen: its box opens the search screen (event `widget_text`), its
 * mic the search screen with voice search (`widget_voice`), as `SearchActivity.createExternalIntent` names them.
 */
class SearchWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val views = RemoteViews(context.packageName, R.layout.widget_search).apply {
            // The request codes 0 and 1 keep the two PendingIntents apart: intents that differ
            // only in extras would match one PendingIntent, and FLAG_UPDATE_CURRENT would
            // overwrite the first one's extras.
            setOnClickPendingIntent(R.id.widget_search_box, searchIntent(context, "widget_text", 0))
            setOnClickPendingIntent(R.id.widget_search_mic, searchIntent(context, "widget_voice", 1))
        }
        appWidgetManager.updateAppWidget(appWidgetIds, views)
    }

    private fun searchIntent(context: Context, event: String, requestCode: Int): PendingIntent {
        // The tap starts from the launcher, outside any activity, so it needs NEW_TASK; CLEAR_TOP
        // reuses an existing search screen by clearing what sits above it.
        val intent = SearchActivity.createExternalIntent(context, event, SearchFr.OriginService.SHORTCUT)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The platform requires mutability to be stated from Android 12.
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
}
