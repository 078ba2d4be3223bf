/*
 * Checks the count text TodayEventsWidget formats from the state TodayEventsUiState.of reads out
 * of the calendar widget's preferences file. The file is written through CalendarWidgetRepository
 * in the steps the calendar takes, and each state is read anew after each write. The tap's logging
 * activity must forward to the calendar's web page.
 */
package jp.co.weltalin.android.yjtop2.widget.todayevent

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.domain.repository.preference2.CalendarWidgetRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.Preference
import jp.co.weltalin.android.yjtop2.widget.todayevent.compose.TodayEventsWidget
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** What the calendar stores for the widget is the text it shows; its tap's activity opens the calendar. */
@RunWith(RobolectricTestRunner::class)
class TodayEventsWidgetTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun storedEventsAreShownAndTapOpensTheCalendar() {
        val prefs = app.getSharedPreferences(CalendarWidgetRepository.NAME, Context.MODE_PRIVATE)
        // Cleared with commit so values from earlier runs are gone; an empty file means no events
        // were ever loaded, which shows the login text.
        prefs.edit().clear().commit()
        val widget = TodayEventsWidget()
        assertEquals("ログインする", widget.formatCount(TodayEventsUiState.of(prefs)))

        // What CalendarNotification stores once today's events are loaded, then after a failed load
        val store = CalendarWidgetRepository(Preference(app, CalendarWidgetRepository.NAME))
        store.setEventCount(3)
        store.markLoaded()
        // A count of 3 after markLoaded gives "3件".
        assertEquals("3件", widget.formatCount(TodayEventsUiState.of(prefs)))
        store.setEventCount(0)
        // A count of 0 shows "なし" rather than "0件".
        assertEquals("なし", widget.formatCount(TodayEventsUiState.of(prefs)))
        store.markError()
        // markError wins over the stored count of 0.
        assertEquals("エラー", widget.formatCount(TodayEventsUiState.of(prefs)))

        val tap = Intent(app, TodayEventsWidgetLoggingActivity::class.java)
        // Setting the activity up is enough for it to start the calendar; nextStartedActivity
        // holds that forward.
        val forward = shadowOf(Robolectric.buildActivity(TodayEventsWidgetLoggingActivity::class.java, tap).setup().get()).nextStartedActivity
        assertEquals("https://yj-calendar.weltalin.co.jp/", forward.dataString)
    }
}
