/*
 * Builds the notification list screen from a view, a context and one click listener per kind of
 * list item, and returns the presenter that owns the list's adapter. The repositories and services
 * come from one `DomainRegistry` instance. The login service, the preferences and a single
 * `LocationService` are shared by the adapter's presenter and the screen's presenter. The steps
 * run in a fixed order: the adapter's presenter, then the adapter that wraps it, then the
 * listeners bound to that adapter, and last the screen presenter that receives the same adapter
 * and the same service logger.
 */
package jp.co.weltalin.android.yjtop.pushlist

import android.content.Context
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.calendar.CalendarService
import jp.co.weltalin.android.yjtop.application.crossuse.CrossUseService
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.application.purposeachievement.PurposeAchievementService
import jp.co.weltalin.android.yjtop.application.push.PushListService
import jp.co.weltalin.android.yjtop.application.push.PushService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.servicelogger.screen.pushlist.PushListScreen

/** Builds the notification list's presenter with its adapter and services. */
interface PushListModel {
    fun createPresenter(
        view: PushListView,
        context: Context,
        loginListener: LoginAppealItem.LoginAppealItemClickListener,
        browserListener: NotificationTroubleInfoItem.NotificationTroubleInfoItemClickListener,
        webLinkListener: NotificationNewInfoItem.NotificationNewInfoItemClickListener,
        laundryRefreshListener: CalendarHeaderItem.CalendarHeaderItemClickListener,
        notificationListener: NotificationSettingAppealItem.NotificationSettingAppealItemClickListener,
        calendarListener: RecommendCalendarItem.RecommendCalendarItemClickListener,
        calendarEventListener: CalendarEventItem.CalendarEventItemClickListener,
        articleLinkListener: PushDeliveryItem.PushDeliveryItemClickListener,
        weatherListener: PushNotificationItem.PushNotificationItemClickListener,
        externalLinkListener: WeatherForecastItem.WeatherForecastClickListener,
        fortuneListener: HoroscopeItem.HoroscopeItemClickListener,
        laundryIndexListener: LaundryIndexItem.LaundryIndexUrlListener,
        financeItemListener: FinanceItem.FinanceUrlListener
    ): PushListContract
}

/** The category name the server gives the calendar's notifications. */
class PushListResource(private val context: Context) {
    /**
     * Read from the context's resources on every call, so the name follows the current
     * configuration, such as the locale.
     */
    fun getCalendarCategoryName(): String = context.getString(R.string.push_list_calendar)
}

/**
 * Every call builds a new presenter, adapter, service logger and set of services; nothing is kept
 * between calls.
 */
class PushListModelImpl : PushListModel {

    override fun createPresenter(
        view: PushListView,
        context: Context,
        loginListener: LoginAppealItem.LoginAppealItemClickListener,
        browserListener: NotificationTroubleInfoItem.NotificationTroubleInfoItemClickListener,
        webLinkListener: NotificationNewInfoItem.NotificationNewInfoItemClickListener,
        laundryRefreshListener: CalendarHeaderItem.CalendarHeaderItemClickListener,
        notificationListener: NotificationSettingAppealItem.NotificationSettingAppealItemClickListener,
        calendarListener: RecommendCalendarItem.RecommendCalendarItemClickListener,
        calendarEventListener: CalendarEventItem.CalendarEventItemClickListener,
        articleLinkListener: PushDeliveryItem.PushDeliveryItemClickListener,
        weatherListener: PushNotificationItem.PushNotificationItemClickListener,
        externalLinkListener: WeatherForecastItem.WeatherForecastClickListener,
        fortuneListener: HoroscopeItem.HoroscopeItemClickListener,
        laundryIndexListener: LaundryIndexItem.LaundryIndexUrlListener,
        financeItemListener: FinanceItem.FinanceUrlListener
    ): PushListContract {
        // All the repositories and services below are read from this one registry instance.
        val registry = DomainRegistry.ensureInstance()
        val preferences = registry.preferenceRepositories
        val loginService = registry.loginService
        // This one instance goes to both the adapter's presenter and `PurposeAchievementService`,
        // so both read the location through the same object.
        val locationService = LocationService(registry)
        // The same logger is handed to the item listeners and to the presenter, so item taps and
        // screen tracking are logged under one `PushListScreen`.
        val serviceLogger = ServiceLoggerImpl(PushListScreen())
        // Built before the adapter because `PushListAdapter` takes it in its constructor. The push
        // and calendar preferences reach it twice: directly, and inside `PushListService`.
        val adapterPresenter = PushListAdapterPresenter(
            loginService,
            PushListService(context, loginService, preferences.pushPreference, preferences.calendarPreference),
            preferences.pushPreference,
            PushListResource(context),
            preferences.calendarPreference,
            preferences.lifetool(),
            registry.screenSizeService,
            preferences.location(),
            locationService,
            preferences.debug()
        )
        val adapter = PushListAdapter(adapterPresenter)
        // Runs only after the adapter exists, because `initializeListeners` takes it. Each
        // listener is passed on unchanged, in the order of its parameter here.
        adapterPresenter.initializeListeners(
            serviceLogger, adapter, loginListener, browserListener, webLinkListener, laundryRefreshListener,
            notificationListener, calendarListener, calendarEventListener, articleLinkListener, weatherListener,
            externalLinkListener, fortuneListener, laundryIndexListener, financeItemListener
        )
        // The presenter gets the same adapter it exposes as `adapter`. Here `CrossUseService` is
        // always built with no bcookie and `hasLineApp` false.
        return PushListPresenter(
            view,
            adapter,
            PushService(registry),
            CrossUseService(bcookie = null, hasLineApp = false),
            loginService,
            CalendarService.from(registry),
            preferences.pushPreference,
            preferences.home(),
            serviceLogger,
            PurposeAchievementService(registry.apiRepository, locationService),
            registry.bucketService
        )
    }
}
