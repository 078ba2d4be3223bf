package jp.co.weltalin.android.yjtop2.widget.todayevent.compose

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

/** The today-events widget's provider (manifest): the update broadcasts of `TodayEventsWidgetHandler` redraw it. */
class TodayEventsWidgetReceiver : GlanceAppWidgetReceiver() {

    override val glanceAppWidget: GlanceAppWidget = TodayEventsWidget()
}
