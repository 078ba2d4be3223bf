package jp.co.weltalin.android.yjtop2.widget.todayevent

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent

/**
 * Asks the today-events widget to redraw from its preferences: the widget providers of this package
 * that have widgets placed get an update broadcast for them.
 */
object TodayEventsWidgetHandler {

    @JvmStatic
    fun requestUpdate(context: Context) {
        val manager = AppWidgetManager.getInstance(context) ?: return
        val widgetPackage = TodayEventsWidgetHandler::class.java.`package`!!.name
        manager.getInstalledProvidersForPackage(context.packageName, null).filter { info ->
            info.provider.className.startsWith(widgetPackage)
        }.forEach { info ->
            val ids = manager.getAppWidgetIds(info.provider)
            if (ids.isNotEmpty()) {
                context.sendBroadcast(
                    Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                        .setComponent(info.provider)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                )
            }
        }
    }
}
