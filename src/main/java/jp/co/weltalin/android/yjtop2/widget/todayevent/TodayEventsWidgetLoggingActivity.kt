package jp.co.weltalin.android.yjtop2.widget.todayevent

import android.app.Activity
import android.os.Bundle
import jp.co.weltalin.android.yjtop.pushlist.calendar.CalendarPageClient
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2

/** The today-events widget's tap: logs it and opens the calendar in the browser screen, showing nothing itself. */
class TodayEventsWidgetLoggingActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ServiceLogger2.send(CustomEvent("widget", mapOf("type" to "calendar")))
        startActivity(CalendarPageClient.createIntent(this))
        finish()
    }
}
