package jp.co.weltalin.android.yjtop.pushlist.calendar

import jp.co.weltalin.android.yjtop.application.calendar.CalendarService

import jp.co.weltalin.android.yjtop.application.location.LocationService

import jp.co.weltalin.android.yjtop.application.browser.BrowserService

import jp.co.weltalin.android.yjtop.domain.repository.preference2.CalendarPreference

import jp.co.weltalin.android.yjtop.AppSchedulers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import jp.co.weltalin.android.yjtop.browser.BrowserActivityConnector
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.browser.BrowserView
import jp.co.weltalin.android.yjtop.browser.page.BrowserPageClient
import jp.co.weltalin.android.yjtop.browser.page.BrowserPageOptions
import jp.co.weltalin.android.yjtop.browser.page.PageOptions
import jp.co.weltalin.android.yjtop.browser.page.PageType
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.browser.BrowserConsts
import jp.co.weltalin.android.yjtop.domain.model.BrowserEventArea
import jp.co.weltalin.android.yjtop.domain.model.CalendarEvent
import jp.co.weltalin.android.yjtop.domain.model.CalendarReminder

class CalendarPageClient(
    private val activityConnector: BrowserActivityConnector,
    private val fragmentConnector: BrowserView,
    private val calendarService: CalendarService,
    private val loginService: LoginService,
    private val locationService: LocationService,
    private val browserService: BrowserService,
    private val calendarPreference: CalendarPreference,
    private val calendarNotification: CalendarNotification,
    // Starts out disposed so that the first area event can subscribe.
    private var disposable: Disposable = Disposables.disposed(),
) : BrowserPageClient() {

    companion object {

        /** The calendar's top page in the browser screen (the notification list's calendar links). */
        @JvmStatic
        fun createIntent(context: Context): Intent = BrowserIntents.create(context, Uri.parse(PageType.calendarUrl()))

        /** The page of [event] in the browser screen. */
        @JvmStatic
        fun createEventIntent(context: Context, event: CalendarEvent): Intent = BrowserIntents.create(
            context,
            buildReminderUri(
                CalendarReminder(event.uid, event.folderId, event.recurId, event.summary, event.startTime, event.isAllDay, event.isRecurring, event.isRemind, 0)
            )
        )

        @JvmStatic
        fun createReminderIntent(context: Context, calendarReminder: CalendarReminder): Intent {
            // EXTERNAL_PUSH plus the reminder extra is what handleExternalPushIntent checks after
            // the first page load to call onReminderOpened.
            return BrowserIntents.createIntent(context, buildReminderUri(calendarReminder), BrowserConsts.From.EXTERNAL_PUSH).apply {
                putExtra("EXTRA_CALENDAR_REMINDER", calendarReminder)
            }
        }

        @JvmStatic
        fun createSummaryIntent(context: Context, eventsDateStr: String, sendDate: Date): Intent {
            // Sets the flag and send date that handleExternalPushIntent reads when no reminder
            // extra is present.
            return BrowserIntents.createIntent(context, buildDateUri(eventsDateStr), BrowserConsts.From.EXTERNAL_PUSH).apply {
                putExtra("EXTRA_FROM_SUMMARY_NOTIFICATION", true)
                putExtra("EXTRA_SUMMARY_NOTIFICATION_SEND_DATE", sendDate)
            }
        }

        /**
         * Builds folder/{folderId}/event/{uid}[/{recurId}] and replaces any path the calendar URL
         * had. For example, folderId 3, uid "abc" and recurId "r1" give folder/3/event/abc/r1.
         */
        fun buildReminderUri(calendarReminder: CalendarReminder): Uri {
            val eventPathBuilder = Uri.parse(PageType.calendarUrl())
                .buildUpon()
                .path("folder")
                .appendPath(calendarReminder.folderId.toString())
                .appendPath("event")
                .appendPath(calendarReminder.uid)

            val recurId = calendarReminder.recurId
            if (!recurId.isNullOrBlank()) {
                eventPathBuilder.appendPath(recurId)
            } else if (calendarReminder.isRecurring) {
                val rawRecurId = SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).format(calendarReminder.startTime)
                eventPathBuilder.appendPath(rawRecurId)
            }

            return eventPathBuilder.build()
        }

        /**
         * The date string is passed through unchanged as the "date" query parameter.
         */
        fun buildDateUri(dateStr: String): Uri {
            return Uri.parse(PageType.calendarUrl())
                .buildUpon()
                .appendQueryParameter("date", dateStr)
                .build()
        }
    }

    enum class SchemeType(val url: String) {
        MODIFIED("yjtopapp://calendar/modified"),
        BACK_CONFIRM("yjtopapp://calendar/back"),
        OPEN_SUMMARY_NOTIFICATION_SETTING("yjtopapp://calendar/settingRemindersSummary/open"),
        ;

        companion object {

            fun fromUri(uri: Uri): SchemeType? {
                val actualUrl = uri.scheme + "://" + uri.host + uri.path
                return values().find {
                    it.url == actualUrl
                }
            }

        }

        data class BackConfirmParams(
            val text: String,
            val okText: String,
            val cancelText: String,
            val okCustomEvent: String,
            val shouldClose: Boolean,
        ) {
            companion object Parser {

                /**
                 * A missing parameter becomes an empty string. shouldClose is true only for the
                 * exact value "1".
                 */
                fun parse(uri: Uri): BackConfirmParams {
                    return BackConfirmParams(
                        text = uri.getQueryParameter("confirmText") ?: "",
                        okText = uri.getQueryParameter("confirmOkText") ?: "",
                        cancelText = uri.getQueryParameter("confirmCancelText") ?: "",
                        okCustomEvent = uri.getQueryParameter("confirmOkCustomEvent") ?: "",
                        shouldClose = uri.getQueryParameter("shouldClose") == "1",
                    )
                }
            }

            val isConfirmable: Boolean
                get() {
                    // okCustomEvent is not required here. When it is empty, pressing OK shows the
                    // dialog but dispatchCustomEvent does nothing.
                    return text.isNotEmpty() && okText.isNotEmpty() && cancelText.isNotEmpty() && !shouldClose
                }
        }

    }

    /**
     * Guards onPageLoaded so initOnLoad runs once per client, even if the page loads again later.
     */
    private var firstLoad = true

    /**
     * All-empty defaults make handleBack return true until the page sends a BACK_CONFIRM URI. Each
     * later BACK_CONFIRM replaces the whole value.
     */
    private var pendingParams = SchemeType.BackConfirmParams("", "", "", "", false)

    private fun dispatchCustomEvent(customEvent: String) {

        if (customEvent.isBlank()) {
            return
        }

        // Escaped so the event name cannot break out of the JS string literal.
        val escapedEvent = customEvent.replace("\\", "\\\\").replace("'", "\\'")

        val dispatchWrapper = "var dispatch = window.dispatchEvent;"
        val dispatchAsFunc = "if (typeof dispatch === 'function') {" +
            "  dispatch(new CustomEvent('" + escapedEvent + "'));" +
            "}"

        // The script calls window.dispatchEvent only when it is a function.
        activityConnector.getBrowser().loadUrl("javascript:(function(){$dispatchWrapper$dispatchAsFunc})();")
    }

    private fun initOnLoad() {
        syncCalendarPreference()
        handleExternalPushIntent()
    }

    private fun setPendingParams(params: SchemeType.BackConfirmParams) {
        pendingParams = params
    }

    /**
     * Runs when the page reports a change. setResult is skipped when the fragment has no attached
     * activity.
     */
    private fun enableCalendar() {
        calendarService.refresh()
        calendarPreference.setRefreshRequired(true)
        fragmentConnector.getFragment().activity?.setResult(1)
    }

    private fun handleExternalPushIntent() {
        if (fragmentConnector.getFrom() != BrowserConsts.From.EXTERNAL_PUSH) {
            return
        }

        val intent = fragmentConnector.getIntent() ?: return

        // API 33 and above use the typed lookup. Older versions cast with as?, so a wrong type
        // gives null.
        val reminder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getSerializableExtra("EXTRA_CALENDAR_REMINDER", CalendarReminder::class.java) else intent.getSerializableExtra(
            "EXTRA_CALENDAR_REMINDER"
        ) as? CalendarReminder
        // A reminder takes precedence over the summary flag. The reminder extra is removed after
        // reporting, so a later read of this same intent finds none, but the summary flag is left
        // in place.
        if (reminder != null) {
            calendarNotification.onReminderOpened(reminder)
            intent.removeExtra("EXTRA_CALENDAR_REMINDER")
        } else if (intent.getBooleanExtra("EXTRA_FROM_SUMMARY_NOTIFICATION", false)) {
            val date = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getSerializableExtra(
                "EXTRA_SUMMARY_NOTIFICATION_SEND_DATE", Date::class.java) else intent.getSerializableExtra("EXTRA_SUMMARY_NOTIFICATION_SEND_DATE") as? Date
            // date can be null if the extra is absent or of another type.
            calendarNotification.onSummaryOpened(date)
        }
    }

    private fun subscribeArea(key: String, area: BrowserEventArea) {
        // Drops the call while an earlier send is still in flight. Because the field starts
        // disposed, the first call goes through.
        if (!disposable.isDisposed) {
            return
        }
        disposable = browserService.sendDetailAreaEvent(key, area)
            .subscribeOn(AppSchedulers.background())
            .doFinally { disposable.dispose() }
            .subscribe()
    }

    private fun showConfirmDialog(params: SchemeType.BackConfirmParams) {
        fragmentConnector.showConfirmDialog(params.text, params.okText, params.cancelText) { _, _ ->
            dispatchCustomEvent(params.okCustomEvent)
        }
    }

    private fun syncCalendarPreference() {
        val yid = loginService.getYid2()

        // Nothing happens for logged-out users or a null or empty yid.
        if (!loginService.isLoggedIn || yid.isNullOrEmpty()) {
            return
        }

        // The flag is set before the refresh, so each yid triggers this refresh only once,
        // whatever the refresh outcome.
        if (!calendarPreference.isInitialized(yid)) {
            calendarPreference.setInitialized(yid, true)
            calendarService.refresh()
        }
    }

    private fun clearNotifications() {
        calendarNotification.refreshIfEnabled()
    }

    override fun isBackEnabled(): Boolean {
        return false
    }

    fun isHomeEnabled(): Boolean {
        return true
    }

    fun onStart() {}

    /**
     * Cancels any area send still in flight. On an already disposed field this is a no-op.
     */
    override fun onDestroy() {
        disposable.dispose()
    }

    override fun onPageLoaded(url: String) {
        super.onPageLoaded(url)
        // Later loads return early, and the flag is cleared only after initOnLoad has run.
        if (!firstLoad) {
            return
        }
        initOnLoad()
        firstLoad = false
    }

    /**
     * Runs on every resume, unlike the one-time work in onPageLoaded.
     */
    override fun onPageResume() {
        super.onPageResume()

        clearNotifications()
    }

    fun isToolbarVisible(): Boolean {
        return false
    }

    override fun isRefreshEnabled(): Boolean {
        return false
    }

    override fun isPullToRefreshEnabled(): Boolean {
        return false
    }

    fun isTitleVisible(): Boolean {
        return true
    }

    fun onAreaSelected(areaId: String, areaName: String, address: String) {
        subscribeArea("yjtopapp.common.finishGetArea", BrowserEventArea.create(areaId, areaName, address))
    }

    override fun createPageConfig(url: String): BrowserPageOptions {
        return BrowserPageOptions.Builder()
            .build()
    }

    override fun createPageOptions(): PageOptions {
        return PageOptions(isToolbarVisible = isToolbarVisible())
    }

    override fun handleUri(uri: Uri): Boolean {
        // Unrecognized URIs give false. All three known types give true after they are handled.
        val type = SchemeType.fromUri(uri) ?: return false
        when (type) {
            SchemeType.MODIFIED -> {
                enableCalendar()
            }
            SchemeType.BACK_CONFIRM -> {
                // Only stores the parameters. Nothing is shown until the next handleBack.
                setPendingParams(SchemeType.BackConfirmParams.parse(uri))
            }
            SchemeType.OPEN_SUMMARY_NOTIFICATION_SETTING -> {
                fragmentConnector.openNotificationSettings()
            }
        }
        return true
    }

    override fun onOpenCurrentArea(uri: Uri) {
        // The uri argument is unused. The area name is passed as both the name and the address.
        val areaId = locationService.jis
        val areaName = locationService.areaName
        onAreaSelected(areaId, areaName, areaName)
    }

    override fun getFinishOpenSettingAreaKey(): String {
        return "yjtopapp.calendar.finishOpenSettingArea"
    }

    override fun getPageType(): PageType {
        return PageType.CALENDAR
    }

    override fun onCloseRequested() {
        super.onCloseRequested()
        activityConnector.close()
    }

    fun isCloseEnabled(): Boolean {
        return false
    }

    override fun showsNavigationBar(): Boolean {
        return false
    }

    override fun handleBack(): Boolean {
        // shouldClose is checked first and overrides any dialog texts. isConfirmable is also false
        // whenever shouldClose is set. Both branches that act return false, and true is returned
        // only when nothing was done.
        return if (pendingParams.shouldClose) {
            activityConnector.close()
            false
        } else if (pendingParams.isConfirmable) {
            showConfirmDialog(pendingParams)
            false
        } else {
            true
        }
    }
}
