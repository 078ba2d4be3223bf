package jp.co.weltalin.android.yjtop.application.calendar

import jp.co.weltalin.android.yjtop.domain.repository.preference2.CalendarPreference
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.CalendarEventList
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The signed-in user's calendar events, read through the calendar API of [ApiRepository].
 */
class CalendarService(private val apiRepository: ApiRepository, private val calendarPreference: CalendarPreference? = null) {

    /** The user's events changed (the calendar page said so): the notifications read them again when next refreshed. */
    fun refresh() {
        calendarPreference?.setRefreshRequired(true)
    }

    /**
     * The events of the days from [from] to [to] (the API takes whole days). The events are always read
     * from the server: [isActive] (the app is in use) and [refresh] (a reload was asked for) only tell
     * why they are needed.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getEvents(from: Date, to: Date, isActive: Boolean, refresh: Boolean): Single<CalendarEventList> =
        apiRepository.getCalendarEvents(format(from), format(to), null)

    private fun format(date: Date): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(date)

    companion object {
        /** How often the daily alarm reloads the events and sets the notifications again. */
        @JvmField
        val UPDATE_INTERVAL: Long = TimeUnit.DAYS.toMillis(1)

        @JvmStatic
        fun from(registry: DomainRegistry): CalendarService = CalendarService(registry.apiRepository, registry.preferenceRepositories.calendarPreference)
    }
}
