/*
 * Loads the push list screen's content and hands the outcome to a view and an adapter. fetchList
 * starts eight reactive requests: the cached push list, calendar events, new and trouble
 * notifications, weather, horoscopes, laundry index and finance. It zips them into one result on a
 * background thread and delivers it on the main thread. Every source except the push list swaps
 * its errors for a fallback value, so one failing extra does not fail the whole load. On success
 * the state is shown, the adapter is fed and the badge update time is saved. On failure the HTTP
 * status of the error's cause is logged, and the single live subscription is kept in a field so
 * each new fetch and onDestroy can cancel it.
 */
package jp.co.weltalin.android.yjtop.pushlist

import jp.co.weltalin.android.yjtop.application.calendar.CalendarService
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.application.crossuse.CrossUseService
import jp.co.weltalin.android.yjtop.application.push.PushService
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.bucket.PurposeAchievementInfoBucket
import jp.co.weltalin.android.yjtop.domain.model.CalendarEventList
import jp.co.weltalin.android.yjtop.domain.model.Finance
import jp.co.weltalin.android.yjtop.domain.model.Horoscopes
import jp.co.weltalin.android.yjtop.domain.model.LaundryIndex
import jp.co.weltalin.android.yjtop.domain.model.MenuBadgeType
import jp.co.weltalin.android.yjtop.domain.model.NotificationNewInfo
import jp.co.weltalin.android.yjtop.domain.model.NotificationTroubleInfo
import jp.co.weltalin.android.yjtop.domain.model.PushList
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.WeatherForecast
import jp.co.weltalin.android.yjtop.domain.pushlist.PushListState
import jp.co.weltalin.android.yjtop.domain.tuple.Tuple8
import jp.co.weltalin.android.yjtop.domain.repository.preference2.HomePreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.PushPreference
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.pushlist.PushListScreen
import jp.co.weltalin.android.yjtop.application.purposeachievement.PurposeAchievementService
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import jp.co.weltalin.android.yjtop.domain.repository.RemoteApi.HttpException
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.AppSchedulers
import java.util.Date
import java.util.concurrent.TimeUnit

class PushListPresenter(private val view: PushListView,
                        override val adapter: PushListAdapter,
                        private val pushService: PushService,
                        private val crossUseService: CrossUseService,
                        private val loginService: LoginService,
                        private val calendarService: CalendarService,
                        private val pushPreference: PushPreference,
                        private val homePreference: HomePreferenceRepository,
                        private val serviceLogger: ServiceLogger2<PushListScreen>,
                        private val purposeAchievementService: PurposeAchievementService,
                        private val bucketService: BucketService)
    : PushListContract {

    companion object {
        // Stands in for calendar data that could not be loaded.
        private class InvalidCalendarEventList : CalendarEventList() {
            /**
             * Returning false is what separates a failed calendar load from the plain
             * CalendarEventList given to signed-out users.
             */
            override fun isValid(): Boolean = false
        }
    }

    /**
     * Begins already disposed, so the dispose call at the start of the first fetchList does
     * nothing and no null check is needed.
     */
    private var disposable: Disposable = Disposables.disposed()


    override fun trackScreen(provider: ScreenProvider<*>): Unit =
            serviceLogger.bind(provider)

    override fun saveCloseTime(closeTime: Long) {
        pushPreference.saveCloseTime(closeTime)
    }

    override fun fetchList() {
        // Cancels any fetch still running, so an earlier, slower request cannot deliver its result
        // after this one starts; onSubscribe then stores the new handle.
        disposable.dispose()

        // Has no error fallback, unlike the other seven sources, so a failure here fails the whole
        // zip and lands in onError.
        val pushList = pushService.cachedPushList
        val calendars = getCalendarEvents()
                .onErrorReturn { InvalidCalendarEventList() }
        val newInfo = crossUseService.getNotificationNewInfo(AppSchedulers.subThread())
                .onErrorReturn { Response.empty<NotificationNewInfo>() }
        val troubleInfo = pushService.getNotificationTroubleInfo()
                .onErrorReturn { NotificationTroubleInfo() }

        val weather = getWeatherForecast()
        val horoscopes = getHoroscopes()
        val laundryIndex = getLaundryIndex()
        val getFinance = getFinance()

        // zip emits once, only after all eight sources succeed, passing them in argument order to
        // the lambda; the Tuple8 just carries them together to the observer.
        Single.zip(
                pushList, calendars, newInfo, troubleInfo,
                weather, horoscopes, laundryIndex, getFinance,
                { pushList: PushList, calendarEventList: CalendarEventList,
                  notificationNewInfo: Response<NotificationNewInfo>, notificationTroubleInfo: NotificationTroubleInfo,
                  weather: Optional<WeatherForecast>, horoscopes: Optional<Horoscopes>,
                  laundryIndex: Optional<LaundryIndex>, finance: Optional<Finance> ->
                    Tuple8(pushList, calendarEventList, notificationNewInfo, notificationTroubleInfo,
                            weather, horoscopes, laundryIndex, finance)
                })
                .observeOn(AppSchedulers.mainThread())
                .subscribeOn(AppSchedulers.subThread())
                .subscribe(object : SingleObserver<Tuple8<PushList, CalendarEventList, Response<NotificationNewInfo>,
                        NotificationTroubleInfo, Optional<WeatherForecast>, Optional<Horoscopes>, Optional<LaundryIndex>,
                        Optional<Finance>>> {
                    // Storing the handle here, before any result arrives, is what lets a later
                    // fetchList or onDestroy cancel this request.
                    override fun onSubscribe(d: Disposable) {
                        setDisposable(d)
                    }

                    override fun onSuccess(data: Tuple8<PushList, CalendarEventList, Response<NotificationNewInfo>,
                            NotificationTroubleInfo, Optional<WeatherForecast>, Optional<Horoscopes>, Optional<LaundryIndex>,
                            Optional<Finance>>) {
                        val (pushList, calendarEvents, newInfoResponse, troubleInfo, weather, horoscopes, laundryIndex, finance) = data
                        // body() can be null, as for the Response.empty fallback, so a default
                        // object is passed on instead.
                        val newInfo = newInfoResponse.body() ?: NotificationNewInfo()
                        // The Optional wrappers are unwrapped with value for state resolution, but
                        // updateState receives the wrappers themselves, so the adapter can still
                        // tell Present, Empty and Unavailable apart.
                        val state = PushListState.resolveState(
                                pushList, calendarEvents, newInfo, troubleInfo,
                                weather.value, horoscopes.value, laundryIndex.value, finance.value)

                        view.showState(state)

                        // For the EMPTY state neither the adapter data nor the saved badge update
                        // time changes; onLoadFinished runs either way.
                        if (state != PushListState.EMPTY) {
                            updateState(
                                    pushList, calendarEvents, newInfo, troubleInfo,
                                    weather, horoscopes, laundryIndex, finance)
                        }

                        view.onLoadFinished()
                    }

                    // Since the other seven sources recover on their own, errors reaching here
                    // come from the cached push list or from the zip step itself.
                    override fun onError(e: Throwable) {
                        view.showState(PushListState.fromThrowable(e))
                        onFetchError(e)
                        view.onLoadFinished()
                    }
                })

    }

    private fun getCalendarEvents(): Single<CalendarEventList> {
        // Calendar events are only loaded for a signed-in user (the calendar is the user's own).
        if (!loginService.isLoggedIn) {
            return Single.just(CalendarEventList())
        }

        // Window runs from the start of the day three days ago to exactly 24 hours after now, e.g. 12:00 today to
        // 12:00 tomorrow.
        val startDate = Date()
        // Despite its name, this is the window's start and is passed first to getEvents.
        val endPointDate = PushListAdapterPresenter.getStartOfDay(startDate, -3)
        val endDate = Date(startDate.time + TimeUnit.DAYS.toMillis(1))

        return calendarService.getEvents(endPointDate, endDate, true, false)
    }

    private fun updateState(pushList: PushList, calendarEvents: CalendarEventList, newInfo: NotificationNewInfo,
                            troubleInfo: NotificationTroubleInfo,
                            weather: Optional<WeatherForecast>, horoscopes: Optional<Horoscopes>,
                            laundryIndex: Optional<LaundryIndex>, finance: Optional<Finance>) {
        adapter.updateData(
                pushList, calendarEvents, newInfo, troubleInfo, weather, horoscopes, laundryIndex, finance)
        // Signed-out users save the badge time under a null user ID, signed-in users under their
        // own.
        val userId = if (loginService.isLoggedIn) loginService.getYid2() else null
        homePreference.saveBadgeUpdateTime(MenuBadgeType.PUSH_LIST, userId, pushList.badgeUpdateTime)
    }

    private fun getWeatherForecast(): Single<Optional<WeatherForecast>> {
        // isFinanceValid passes any non-Finance value, so on success the forecast is always
        // Present and only an error yields Empty.
        return purposeAchievementService
                .getWeatherForecast()
                .map { if (isFinanceValid(it)) Optional.Present(it) else Optional.Empty }
                .onErrorReturnItem(Optional.Empty)
    }

    private fun getHoroscopes(): Single<Optional<Horoscopes>> {
        // Same pattern as the forecast: Present on success, Empty on error.
        return purposeAchievementService
                .getHoroscopes()
                .map { if (isFinanceValid(it)) Optional.Present(it) else Optional.Empty }
                .onErrorReturnItem(Optional.Empty)
    }

    private fun getLaundryIndex(): Single<Optional<LaundryIndex>> {
        // When the NEGATIVE bucket is active the request is not made at all and Unavailable is
        // returned, a third outcome distinct from Empty, which here means the request failed.
        return if (!bucketService.isActive(PurposeAchievementInfoBucket.NEGATIVE)) {
            purposeAchievementService
                    .getLaundryIndex()
                    .map { if (isFinanceValid(it)) Optional.Present(it) else Optional.Empty }
                    .onErrorReturnItem(Optional.Empty)
        } else {
            Single.just(Optional.Unavailable)
        }
    }

    private fun getFinance(): Single<Optional<Finance>> {
        // Same bucket gate as the laundry index, but here the validity check can also turn a
        // successful response into Empty.
        return if (!bucketService.isActive(PurposeAchievementInfoBucket.NEGATIVE)) {
            purposeAchievementService
                    .getFinance()
                    .map { if (isFinanceValid(it)) Optional.Present(it) else Optional.Empty }
                    .onErrorReturnItem(Optional.Empty)
        } else {
            Single.just(Optional.Unavailable)
        }
    }

    // Finance data is usable only when every price has a known change color; other values are always usable.
    private fun isFinanceValid(value: Any) =
            if (value is Finance) {
                // For example, a Finance whose nyDow color is known but whose nikkei color is
                // UNKNOWN still fails, since both must be known.
                listOf(value.nyDow.changeColor, value.nikkei.changeColor)
                        .none { it == Finance.Price.ChangeColor.UNKNOWN }
            } else {
                true
            }

    /**
     * Disposing stops delivery of a fetch still running, so the view is not called back after
     * this.
     */
    override fun onDestroy() {
        disposable.dispose()
    }

    /**
     * Called from the fetch observer's onSubscribe; replacing the field does not dispose the
     * previous handle, which fetchList has already disposed before subscribing.
     */
    fun setDisposable(disposable: Disposable) {
        this.disposable = disposable
    }

    private fun onFetchError(error: Throwable) {
        // The status comes from the error's cause, not the error itself; when that cause is null
        // or not an HttpException, the event is still built, with a null status.
        val cause = error.cause
        // For example, a cause that is an HttpException with code 503 gives an httpError event
        // with screen "pushList" and status "503".
        val httpErrorType = cause
                .takeIf { it is HttpException }
                ?.let { it as HttpException }
                ?.let { it.code }
                .let { CustomEvent.create("httpError", mapOf("screen" to "pushList", "status" to it?.toString())) }
        // The event is logged for every fetch failure, HTTP or not.
        ServiceLogger2.log(httpErrorType)
    }
}
