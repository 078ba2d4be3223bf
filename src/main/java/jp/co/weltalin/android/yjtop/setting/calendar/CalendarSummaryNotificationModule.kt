package jp.co.weltalin.android.yjtop.setting.calendar

import android.content.Context
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.repository.preference2.CalendarPreference
import jp.co.weltalin.android.yjtop.pushlist.calendar.CalendarNotification
import jp.co.weltalin.android.yjtop.setting.ActionBarHost

/** What [CalendarSummaryNotificationSettingFragment] is made of. */
interface CalendarSummaryNotificationModule {
    fun calendarPreference(): CalendarPreference

    fun domainRegistry(): DomainRegistry

    /** The activity that titles the screen, if it is one. */
    fun actionBarHost(context: Context): ActionBarHost?

    /** The calendar's alarms, set again from the kept hours. */
    fun settingsStore(context: Context): CalendarNotification
}

class DefaultCalendarSummaryNotificationModule : CalendarSummaryNotificationModule {
    override fun calendarPreference(): CalendarPreference = domainRegistry().preferenceRepositories.calendarPreference

    override fun domainRegistry(): DomainRegistry = DomainRegistry.getInstance()

    override fun actionBarHost(context: Context): ActionBarHost? = context as? ActionBarHost

    override fun settingsStore(context: Context) = CalendarNotification(context, domainRegistry())
}
