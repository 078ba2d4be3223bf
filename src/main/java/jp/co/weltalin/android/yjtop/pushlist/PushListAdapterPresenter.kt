/*
 * Builds and maintains the flat list of items that a RecyclerView adapter renders for the push
 * list screen. The list mixes appeal banners, service notices, weather, horoscope, finance and
 * laundry cards, an upcoming calendar section, per-day notifications with past calendar events
 * folded in, and older notification groups. initializeListeners must run first, because it stores
 * the logger, adapter, reused items and click listeners that updateData and the open methods read
 * from lateinit fields. updateData then rebuilds the shared items list from scratch, and getItems
 * and onBindItem expose that list for binding. Later calls remove single items by view type,
 * report whether the horoscope sign or weather location changed since the last build, and turn
 * clicks into URLs handed to the stored listeners.
 */
package jp.co.weltalin.android.yjtop.pushlist

import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.application.push.PushListService
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.AstrologyCode
import jp.co.weltalin.android.yjtop.domain.model.CalendarEvent
import jp.co.weltalin.android.yjtop.domain.model.CalendarEventList
import jp.co.weltalin.android.yjtop.domain.model.Finance
import jp.co.weltalin.android.yjtop.domain.model.Horoscopes
import jp.co.weltalin.android.yjtop.domain.model.LaundryIndex
import jp.co.weltalin.android.yjtop.domain.model.NotificationNewInfo
import jp.co.weltalin.android.yjtop.domain.model.NotificationTroubleInfo
import jp.co.weltalin.android.yjtop.domain.model.PushList
import jp.co.weltalin.android.yjtop.domain.model.WeatherForecast
import jp.co.weltalin.android.yjtop.domain.repository.preference2.CalendarPreference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.DebugPreference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.LifetoolPreference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.LocationPreference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.PushPreference
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.pushlist.PushListScreen
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.yjtop.lifetool.WeatherUrlBuilder

/**
 * Holds one mutable items list shared with PushListAdapter. Every builder below appends to it in
 * display order, and the ItemPosition values assigned along the way number events within each run
 * of sections.
 */
class PushListAdapterPresenter(
    private val loginService: LoginService,
    private val pushListService: PushListService,
    private val pushRepository: PushPreference,
    private val pushListResource: PushListResource,
    private val calendarRepository: CalendarPreference,
    private val lifetoolRepository: LifetoolPreference,
    private val screenSizeService: ScreenSizeService,
    private val locationPreferenceRepository: LocationPreference,
    private val locationService: LocationService,
    private val debugPreferenceRepository: DebugPreference
) {

    companion object {
        /**
         * Moves the date by dayDiff whole 24-hour spans, then truncates to midnight in the default
         * time zone. For example, 10:30 with dayDiff 1 gives 00:00 of the following day, and
         * dayDiff 0, as groupByDate uses it, just truncates.
         */
        fun getStartOfDay(date: Date, dayDiff: Int = 0): Date {
            val calendar = Calendar.getInstance().apply { time = date }
            calendar.timeInMillis += TimeUnit.DAYS.toMillis(dayDiff.toLong())
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            return calendar.time
        }

        /**
         * Compares calendar days by formatting both dates as yyyyMMdd in the default time zone. So
         * 00:00 and 23:59 of one day match, while times on either side of midnight do not.
         */
        fun isSameDay(date: Date, comparisonDate: Date): Boolean {
            val df = SimpleDateFormat("yyyyMMdd", Locale.US)
            return df.format(date).toString() == df.format(comparisonDate).toString()
        }

        /** A notification's day (yyyyMMdd) as the start of that day. */
        fun toDate(yyyyMMdd: String): Date = SimpleDateFormat("yyyyMMdd", Locale.US).parse(yyyyMMdd) ?: Date(0)

        /**
         * Uses the same day test as isSameDay, with the current moment as the default comparison
         * date.
         */
        fun isToday(date: Date, today: Date = Date()): Boolean {
            val df = SimpleDateFormat("yyyyMMdd", Locale.US)
            return df.format(date).toString() == df.format(today).toString()
        }
    }

    /**
     * Rebuilt by updateData and returned as the same instance by getItems, so the adapter sees
     * removals made by removeLoginAppeal and removeCalendarItem.
     */
    private val items: MutableList<ListItem<*>> = ArrayList()

    /**
     * These lateinit fields are set only by initializeListeners; reading any of them before that
     * call throws UninitializedPropertyAccessException.
     */
    private lateinit var serviceLogger: ServiceLogger2<PushListScreen>
    private lateinit var adapter: PushListAdapter
    /**
     * The login appeal, notice and calendar header items are built once and re-added on every
     * rebuild, so the same instances keep state such as isValid between calls.
     */
    private lateinit var loginAppealItem: LoginAppealItem
    private lateinit var notificationTroubleInfoItem: NotificationTroubleInfoItem
    private lateinit var notificationNewInfoItem: NotificationNewInfoItem
    private lateinit var calendarHeaderItem: CalendarHeaderItem
    private lateinit var notificationSettingAppealItemClickListener: NotificationSettingAppealItem.NotificationSettingAppealItemClickListener
    private lateinit var recommendCalendarItemClickListener: RecommendCalendarItem.RecommendCalendarItemClickListener
    private lateinit var calendarEventItemClickListener: CalendarEventItem.CalendarEventItemClickListener
    private lateinit var pushDeliveryItemClickListener: PushDeliveryItem.PushDeliveryItemClickListener
    private lateinit var pushNotificationItemClickListener: PushNotificationItem.PushNotificationItemClickListener
    private lateinit var weatherForecastClickListener: WeatherForecastItem.WeatherForecastClickListener
    private lateinit var horoscopeItemClickListener: HoroscopeItem.HoroscopeItemClickListener
    private lateinit var laundryIndexItemClickListener: LaundryIndexItem.LaundryIndexUrlListener
    private lateinit var financeItemClickListener: FinanceItem.FinanceUrlListener

    fun getItems() = items

    /**
     * Rebuilds the whole list in a fixed order: appeal item, trouble notice, new-info notice,
     * weather, horoscope, finance, laundry index, upcoming calendar section, per-day
     * notifications, then old notification groups. No adapter notification is sent here.
     */
    fun updateData(
        pushList: PushList,
        calendarEventList: CalendarEventList,
        notificationNewInfo: NotificationNewInfo,
        notificationTroubleInfo: NotificationTroubleInfo,
        weather: Optional<WeatherForecast>,
        horoscopes: Optional<Horoscopes>,
        laundryIndex: Optional<LaundryIndex>,
        finance: Optional<Finance>
    ) {
        // Starting from an empty list makes repeated calls replace the content rather than append
        // to it.
        items.clear()

        // Events are split and grouped before anything is added, because both the calendar section
        // and the per-day notifications consume the grouped results.
        val (pastCalendarEvents, upcomingEvents) = splitCalendarEvents(calendarEventList, pushList)
        // When the per-user calendar visibility setting is off, both lists become empty, so no
        // upcoming dates and no past events reach the notification days.
        val isCalendarListEnabled = pushRepository.isCalendarVisible(loginService.getYid2())
        val pastEvents = if (isCalendarListEnabled) pastCalendarEvents else emptyList()
        val futureEvents = if (isCalendarListEnabled) upcomingEvents else emptyList()

        val pastCalendarDates = buildPastItems(pastEvents)
        val upcomingCalendarDates = buildUpcomingItems(futureEvents)

        addAppealItems()
        // Showing the trouble notice also sets isVisible on the new-info item, whether or not
        // notificationNewInfo has data of its own.
        if (notificationTroubleInfo.hasData()) {
            notificationTroubleInfoItem.bindData(notificationTroubleInfo)
            items.add(notificationTroubleInfoItem)

            notificationNewInfoItem.isVisible = true
        }

        if (notificationNewInfo.hasData()) {
            notificationNewInfoItem.bindData(notificationNewInfo)
            items.add(notificationNewInfoItem)
        }

        // Present shows the forecast, Empty shows a loading placeholder, and Unavailable leaves
        // the card out; the horoscope block follows the same three-way rule.
        when (weather) {
            is Optional.Present -> items.add(WeatherForecastItem(weather.value, this, serviceLogger))
            Optional.Empty -> items.add(WeatherLoadingItem(this, serviceLogger))
            Optional.Unavailable -> Unit // 非表示
        }
        when (horoscopes) {
            is Optional.Present -> items.add(HoroscopeItem(horoscopes.value, this, serviceLogger))
            Optional.Empty -> items.add(HoroscopeLoadingItem(this, serviceLogger))
            Optional.Unavailable -> Unit
        }
        // Finance and laundry have no separate loading item: Present and Empty both create the
        // card from getOrNull(), and only Unavailable omits it.
        if (finance !is Optional.Unavailable) {
            items.add(FinanceItem(finance.getOrNull(), this, serviceLogger))
        }
        if (laundryIndex !is Optional.Unavailable) {
            items.add(LaundryIndexItem(laundryIndex.getOrNull(), this, serviceLogger))
        }
        // Only the upcoming section needs login; past events still merge into notification days
        // through pastCalendarDates.
        if (loginService.isLoggedIn) {
            addCalendarSection(items, calendarEventList, upcomingCalendarDates)
        }
        // The returned running event position continues into the old groups, so their
        // globalPosition values follow on from the per-day ones; three items across days make the
        // first old item position 3.
        val notificationTargetDateIndex = addNotifications(items, pushList.notifications, pastCalendarDates)
        val oldNotifications = pushList.oldNotifications
        if (oldNotifications != null) {
            addOldNotifications(items, oldNotifications, notificationTargetDateIndex)
        }
        // The trailing view type 17 item is appended only when something is already in the list,
        // so an empty result stays empty.
        if (items.isNotEmpty()) {
            items.add(ListItem<RecyclerView.ViewHolder>(17))
        }
    }

    /**
     * True when the displayed horoscope sign or weather location no longer matches current
     * settings; with neither card present it is false.
     */
    fun needsRefresh(): Boolean {
        return hasHoroscopeChanged() || hasWeatherLocationChanged()
    }

    /**
     * Must run before updateData and the open methods. Besides storing listeners, it creates the
     * four reused items, each with its listener and the logger.
     */
    fun initializeListeners(
        serviceLogger: ServiceLogger2<PushListScreen>,
        adapter: PushListAdapter,
        loginAppealItemClickListener: LoginAppealItem.LoginAppealItemClickListener,
        notificationTroubleInfoItemClickListener: NotificationTroubleInfoItem.NotificationTroubleInfoItemClickListener,
        notificationNewInfoItemClickListener: NotificationNewInfoItem.NotificationNewInfoItemClickListener,
        calendarHeaderItemClickListener: CalendarHeaderItem.CalendarHeaderItemClickListener,
        notificationSettingAppealItemClickListener: NotificationSettingAppealItem.NotificationSettingAppealItemClickListener,
        recommendCalendarItemClickListener: RecommendCalendarItem.RecommendCalendarItemClickListener,
        calendarEventItemClickListener: CalendarEventItem.CalendarEventItemClickListener,
        pushDeliveryItemClickListener: PushDeliveryItem.PushDeliveryItemClickListener,
        pushNotificationItemClickListener: PushNotificationItem.PushNotificationItemClickListener,
        weatherForecastClickListener: WeatherForecastItem.WeatherForecastClickListener,
        horoscopeItemClickListener: HoroscopeItem.HoroscopeItemClickListener,
        laundryIndexItemClickListener: LaundryIndexItem.LaundryIndexUrlListener,
        financeItemClickListener: FinanceItem.FinanceUrlListener
    ) {
        this.serviceLogger = serviceLogger
        this.adapter = adapter
        this.loginAppealItem = LoginAppealItem(this, loginAppealItemClickListener, serviceLogger)
        this.notificationTroubleInfoItem = NotificationTroubleInfoItem(notificationTroubleInfoItemClickListener, serviceLogger)
        this.notificationNewInfoItem = NotificationNewInfoItem(notificationNewInfoItemClickListener, serviceLogger)
        this.calendarHeaderItem = CalendarHeaderItem(calendarHeaderItemClickListener, serviceLogger)
        this.notificationSettingAppealItemClickListener = notificationSettingAppealItemClickListener
        this.recommendCalendarItemClickListener = recommendCalendarItemClickListener
        this.calendarEventItemClickListener = calendarEventItemClickListener
        this.pushDeliveryItemClickListener = pushDeliveryItemClickListener
        this.pushNotificationItemClickListener = pushNotificationItemClickListener
        this.weatherForecastClickListener = weatherForecastClickListener
        this.horoscopeItemClickListener = horoscopeItemClickListener
        this.laundryIndexItemClickListener = laundryIndexItemClickListener
        this.financeItemClickListener = financeItemClickListener
    }

    fun openWeatherForecast(jisCode: String) {
        val baseUrl = "https://app.portal.example/weather/"
        // The registered flag reflects whether any location is saved, and the screen size comes
        // from ScreenSizeService; the built URL goes to the weather click listener.
        val url = WeatherUrlBuilder.createUrl(
            baseUrl,
            jisCode,
            true,
            isRegistered = locationPreferenceRepository.getLocationList().isNotEmpty(),
            screenSize = screenSizeService.getScreenSize()
        )

        weatherForecastClickListener.accept(url)
    }

    fun openWeatherForecastForCurrentLocation() {
        // Uses the region code from LocationService as the jis code.
        openWeatherForecast(locationService.regionCode)
    }

    /**
     * True when the current list still shows a calendar recommendation that the service no longer
     * offers, meaning the list lags behind that state.
     */
    fun shouldShowCalendarRecommend(): Boolean {
        return items.any { it is RecommendCalendarItem } && pushListService.isRecommendCalendarAvailable().not()
    }

    /**
     * openSiteTop is passed as a function reference, so invoking it opens the horoscope site
     * through horoscopeItemClickListener.
     */
    fun getHoroscopeErrorUiState(): HoroscopeErrorUiState {
        return HoroscopeErrorUiState(
            astrologyCode = getAstrologyCode(),
            openSiteTop = ::openHoroscopeSite
        )
    }

    fun openLifeInfo(jisCode: String?) {
        // A null jis code falls back to the current region code before the life-info URL is built
        // and sent to the laundry listener.
        val jis = jisCode ?: locationService.regionCode
        laundryIndexItemClickListener.accept("https://app.portal.example/weather/lifeinfo?jis=$jis")
    }

    /**
     * The click lambda captures the horoscope chosen here. On click it opens that entry's url if a
     * sign is set; otherwise it asks the listener to open settings.
     */
    fun getHoroscopeUiState(horoscopes: Horoscopes): HoroscopeUiState {
        val horoscope = selectHoroscope(horoscopes)
        return HoroscopeUiState(
            horoscope = horoscope,
            hasAstrologyCode = hasAstrologyCode(),
            onClick = { handleHoroscopeClick(horoscope) }
        )
    }

    fun onBindItem(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Delegates binding to the item at that position, which casts the holder to its own holder
        // type.
        items[position].bindViewHolder(adapter, viewHolder)
    }

    fun openFinanceSite() {
        financeItemClickListener.accept("https://finance.portal.example/stocks/")
    }

    private fun countItemsOfClass(items: List<ListItem<*>>, itemClass: Class<*>): Int {
        // Counts exact class matches through javaClass equality, so subclasses of itemClass are
        // not counted.
        return items.fold(0) { count, item -> if (item.javaClass == itemClass) count + 1 else count }
    }

    fun addAppealItems() {
        // Adds at most one appeal, checked in priority order: login appeal, then notification
        // setting appeal, then calendar recommendation.
        val needsLogin = pushListService.isLoginAppealNeeded()
        if (needsLogin) {
            items.add(loginAppealItem)
        } else if (pushListService.isNotificationSettingNeeded()) {
            items.add(NotificationSettingAppealItem(notificationSettingAppealItemClickListener, serviceLogger))
        } else if (pushListService.isRecommendCalendarAvailable()) {
            items.add(RecommendCalendarItem(this, recommendCalendarItemClickListener, serviceLogger))
        }
    }

    fun removeLoginAppeal() {
        // Removes the first item whose adapter.getItemViewType value is 1. adapter.notifyItemRemoved receives the index the
        // item had before removal.
        val pos = findItemPosition(1)
        // Nothing is removed when no position reports type 1.
        if (pos < 0) return
        items.removeAt(pos)
        adapter.notifyItemRemoved(pos)

        // adapter.notifyItemChanged is called with the same index only when no position reports type 3.
        if (findItemPosition(3) < 0) {
            adapter.notifyItemChanged(pos)
        }
    }

    private fun findItemPosition(type: Int): Int {
        // Asks the adapter for the view type at each index of items and returns the first match,
        // or -1. After a removal it scans the shortened list.
        for (i in items.indices) {
            if (adapter.getItemViewType(i) == type) {
                return i
            }
        }
        return -1
    }

    fun removeCalendarItem() {
        // Removes only the first position reporting type 2, then passes the adapter the index the
        // item had before removal.
        val pos = findItemPosition(2)
        if (pos < 0) return
        items.removeAt(pos)
        adapter.notifyItemRemoved(pos)
    }

    fun dismissCalendarRecommendation() {
        // Stores the dismissal under the user's yid, so it applies per account.
        calendarRepository.setRecommendDismissed(loginService.getYid2(), true)
    }

    private fun getAstrologyCode(): AstrologyCode {
        return lifetoolRepository.getAstrologyCode()
    }

    private fun selectHoroscope(horoscopes: Horoscopes): Horoscopes.Data {
        // With a sign set, picks the entry whose id equals the sign's value. With no sign or no
        // match, picks the lowest ranking value, so rankings 3, 1, 2 give the entry ranked 1. The
        // list must not be empty, since [0] on an empty sorted list throws.
        return (if (hasAstrologyCode()) horoscopes.list.find { it.id == getAstrologyCode().value } else null)
            ?: horoscopes.list.sortedWith(HoroscopeRankComparator())[0]
    }

    private fun hasAstrologyCode(): Boolean {
        // NONE means the user has picked no sign.
        return getAstrologyCode() != AstrologyCode.NONE
    }

    private fun addCalendarSection(
        items: MutableList<ListItem<*>>,
        calendarEventList: CalendarEventList,
        dates: List<DateGroup>
    ) {
        // A valid list with no upcoming dates adds nothing at all, while an invalid list always
        // adds the header and an error item, even with no dates.
        if (dates.isEmpty() && calendarEventList.isValid) return

        // 1. ヘッダ
        this.calendarHeaderItem.isValid = calendarEventList.isValid
        items.add(calendarHeaderItem)

        if (!calendarEventList.isValid) {
            items.add(CalendarErrorItem(calendarEventList))
        } else if (dates.isNotEmpty()) {
            // 2. 日付 -> イベント の順
            var eventPosition = countItemsOfClass(items, CalendarEventItem::class.java)
            // Only updateData calls this, and no CalendarEventItem has been added at that point,
            // so numbering starts at 0. datePos is the 0-based index in dates. Two events on day A
            // and one on day B give a header for A, events (0, 0, not last) and (1, 0, last), a
            // header for B, then event (2, 1, last).
            dates.forEachIndexed { datePos, dateItem ->
                if (dateItem.items.isNotEmpty()) {
                    items.add(DateHeaderItem(this, dateItem.date))

                    dateItem.items.forEachIndexed { eventPos, subItem ->
                        subItem.setPosition(ItemPosition(eventPosition, datePos, eventPos, dateItem.items.size))
                        items.add(subItem)
                        eventPosition++
                    }
                }
            }
        }
        // A view type 9 item closes the section, whether it ended with events or with the error
        // item.
        items.add(ListItem<RecyclerView.ViewHolder>(9))
    }

    private fun addDateSection(
        items: MutableList<ListItem<*>>,
        targetDateItem: DateGroup,
        eventPos: Int,
        datePos: Int
    ): Int {
        // Adds a calendar category title, the day's past events numbered from eventPos, and a view
        // type 15 item. The result is eventPos plus the event count, so eventPos 2 with two events
        // returns 4.
        items.add(CategoryTitleItem(pushListResource.getCalendarCategoryName()))

        // setPosition runs inside mapIndexed, so each event item is updated in place before being
        // added; the Boolean returned by addAll is ignored.
        return items.addAll(targetDateItem.items.mapIndexed { i, item ->
            item.setPosition(ItemPosition(eventPos + i, datePos, i, targetDateItem.items.size))
            item
        }).let {
            items.add(ListItem<RecyclerView.ViewHolder>(15))
            eventPos + targetDateItem.items.size
        }
    }

    private fun addCategory(
        items: MutableList<ListItem<*>>,
        category: PushList.Category,
        eventPos: Int,
        datePos: Int
    ): Int {
        // Mirrors addDateSection for a notification category, choosing the item class per entry.
        items.add(CategoryTitleItem(category.categoryName))
        return items.addAll(category.items.mapIndexed { i, it ->
            val item = when (it.stepper) {
                null -> PushNotificationItem(pushNotificationItemClickListener, it, serviceLogger)
                else -> PushDeliveryItem(pushDeliveryItemClickListener, it, serviceLogger)
            }
            item.setPosition(ItemPosition(eventPos + i, datePos, i, category.items.size))
            item
        }).let {
            items.add(ListItem<RecyclerView.ViewHolder>(15))
            eventPos + category.items.size
        }
    }

    private fun addNotifications(
        items: MutableList<ListItem<*>>,
        notificationList: List<PushList.Notification>,
        pastCalendarDates: List<DateGroup>
    ): Int {
        // eventPos runs across every day and category, while datePos counts shown day sections
        // from 1.
        var eventPos = 0
        var datePos = 0
        notificationList.forEach { notification ->
            val categoryItems = notification.categories.flatMap { it.items }
            val hasItems = categoryItems.isNotEmpty()
            // hasCalendarEvents only checks that some category carries the calendar name; that
            // category's own items may be empty.
            val hasCalendarEvents = notification.categories.firstOrNull { it.categoryName == pushListResource.getCalendarCategoryName() } != null
            val notificationDate = toDate(notification.date)
            // Looks for past events from the same calendar day as the notification.
            val hasPastCalendarEvents = pastCalendarDates.find { isSameDay(notificationDate, it.date) } != null

            // && binds tighter than ||, so a day is shown when it has any items, or when it has a
            // calendar category and same-day past events.
            if (hasItems || hasCalendarEvents && hasPastCalendarEvents) {
                // ++datePos makes the first shown day 1, and skipped days do not consume a number.
                items.add(SectionHeaderItem(notification.dateString, ++datePos, serviceLogger))
                notification.categories.forEach { category ->
                    if (category.categoryName == pushListResource.getCalendarCategoryName() && hasPastCalendarEvents) {
                        // The calendar category with same-day past events is replaced by those
                        // events; this find repeats the test behind hasPastCalendarEvents on the
                        // same list. A calendar category without past events but with items falls
                        // through to addCategory.
                        eventPos = addDateSection(items, pastCalendarDates.find { isSameDay(notificationDate, it.date) }!!, eventPos, datePos)
                    } else if (category.items.isNotEmpty()) {
                        eventPos = addCategory(items, category, eventPos, datePos)
                    }
                }
            }
        }
        // Returned as the starting global position for addOldNotifications.
        return eventPos
    }

    private fun addOldNotifications(
        items: MutableList<ListItem<*>>,
        oldNotifications: List<PushList.OldNotification>,
        pastPushListPos: Int
    ) {
        // Every old group shares one datePos, the count of section headers already added; two
        // shown days give 2.
        val datePos = countItemsOfClass(items, SectionHeaderItem::class.java)

        // The fold threads the global position through the groups. Each group adds its header, a
        // view type 16 item, its entries and a view type 15 item, then returns the next free
        // position. With a start of 3 and groups of 2 and 1 entries, positions are 3, 4, then 5.
        oldNotifications.fold(pastPushListPos) { eventPos, oldNotification ->
            items.add(SectionHeaderItem(oldNotification.categoryName, datePos, serviceLogger))
            items.add(ListItem<RecyclerView.ViewHolder>(16))

            var p = eventPos
            oldNotification.items.forEachIndexed { i, it ->
                if (it.stepper != null) {
                    items.add(
                        PushDeliveryItem(pushDeliveryItemClickListener, it, serviceLogger)
                            .apply { setPosition(ItemPosition(p++, datePos, i, oldNotification.items.size)) }
                    )
                } else {
                    items.add(
                        PushNotificationItem(pushNotificationItemClickListener, it, serviceLogger)
                            .apply { setPosition(ItemPosition(p++, datePos, i, oldNotification.items.size)) }
                    )
                }
            }

            items.add(ListItem<RecyclerView.ViewHolder>(15))
            p
        }
    }

    /**
     * 今後のカレンダーイベントは最大3件まで表示する
     */
    private fun buildUpcomingItems(calendarEvents: List<CalendarEvent>): List<DateGroup> {
        // Sorting by ascending start time before take(3) keeps the three earliest upcoming events,
        // which may span one to three days.
        return calendarEvents
            .sortedWith(UpcomingEventComparator())
            .take(3)
            .let { groupByDate(it, isFutureEvent = true) }
    }

    /**
     * 過去のカレンダーイベント: 開始日時の昇順で日付単位にまとめる
     */
    private fun buildPastItems(calendarEvents: List<CalendarEvent>): List<DateGroup> {
        // Every past event is kept, and the ascending sort is what lets groupByDate merge same-day
        // events.
        return calendarEvents
            .sortedWith(PastEventComparator())
            .let { groupByDate(it, isFutureEvent = false) }
    }

    /**
     * Opens a new DateGroup whenever an event's start-of-day differs from the previous one, so
     * input must be sorted by day; unsorted input would split one day into several groups. Each
     * event becomes a CalendarEventItem carrying isFutureEvent.
     */
    private fun groupByDate(calendarEventList: List<CalendarEvent>, isFutureEvent: Boolean): List<DateGroup> {
        val dateGroups = ArrayList<DateGroup>()
        var currentDate: Date? = null
        for (event in calendarEventList) {
            val startDate = getStartOfDay(event.startTime)
            if (currentDate == null || startDate.time != currentDate.time) {
                dateGroups.add(DateGroup(startDate, ArrayList()))
                currentDate = startDate
            }
            dateGroups.last().items.add(
                CalendarEventItem(calendarEventItemClickListener, event, isFutureEvent, serviceLogger)
            )
        }
        return dateGroups
    }

    /**
     * 過去分（最後の通知以降）と今後のイベントに分ける
     */
    private fun splitCalendarEvents(
        calendarEventList: CalendarEventList,
        pushList: PushList
    ): Pair<List<CalendarEvent>, List<CalendarEvent>> {
        // Midnight beginning the last notification's day, or null when there are no notifications,
        // which leaves the past list empty.
        val notificationLastDate = pushList.notifications.lastOrNull()?.date?.let(::toDate)
        val pastEvents = ArrayList<CalendarEvent>()
        val upcomingEvents = ArrayList<CalendarEvent>()
        Date()
        // Null events yield two empty lists, and events with isShowTab false are dropped. An event
        // starting after now is upcoming; otherwise it counts as past only if it starts after the
        // midnight beginning that notification day, so 09:00 on that day qualifies.
        calendarEventList.events?.forEach { event ->
            if (event.isShowTab) {
                if (isUpcoming(event)) {
                    upcomingEvents.add(event)
                } else if (isAfterLastNotification(event, notificationLastDate)) {
                    pastEvents.add(event)
                }
            }
        }
        return Pair(pastEvents, upcomingEvents)
    }

    private fun isUpcoming(event: CalendarEvent): Boolean {
        // Compares against the current time on each call, so an event moves from upcoming to past
        // between rebuilds.
        return event.startTime.after(Date())
    }

    private fun isAfterLastNotification(
        event: CalendarEvent,
        notificationLastDate: Date?
    ): Boolean {
        // With no notification day there is no lower bound, and the event is excluded.
        notificationLastDate ?: return false
        return event.startTime.after(notificationLastDate)
    }


    private fun hasHoroscopeChanged(): Boolean {
        // Only the first horoscope item is checked; without one there is nothing to refresh.
        val horoscopeItem = items.filterIsInstance<HoroscopeItem>().firstOrNull() ?: return false
        return horoscopeItem.astrologyCode != lifetoolRepository.getAstrologyCode().value
    }

    private fun hasWeatherLocationChanged(): Boolean {
        val weatherItem = items.filterIsInstance<WeatherForecastItem>().firstOrNull() ?: return false
        // Compares the forecast's local jis code with the current region code.
        return weatherItem.forecast.localJis != locationService.regionCode
    }

    private fun openHoroscopeSite() {
        horoscopeItemClickListener.onLinkClick("https://fortune.portal.example/contents/horoscope/")
    }

    private fun handleHoroscopeClick(horoscope: Horoscopes.Data) {
        if (hasAstrologyCode()) {
            val url = horoscope.url
            horoscopeItemClickListener.onLinkClick(url)
        } else {
            horoscopeItemClickListener.onSettingClick()
        }
    }


    /**
     * Base for every list entry; bare ListItem(n) instances carry only their view type.
     * bindViewHolder casts the holder unchecked to ViewHolderT, so the holder must match the
     * item's view type. The default onBind and setPosition do nothing.
     */
    open class ListItem<ViewHolderT>(val viewType: Int) {
        @Suppress("UNCHECKED_CAST")
        fun bindViewHolder(adapter: RecyclerView.Adapter<*>, viewHolder: RecyclerView.ViewHolder) =
            onBind(adapter, viewHolder as ViewHolderT)
        open fun onBind(adapter: RecyclerView.Adapter<*>, viewHolder: ViewHolderT) {}

        open fun setPosition(attributes: ItemPosition) {}
    }

    /**
     * globalPosition counts events across a run of sections, and datePosition identifies the day
     * group. isLast marks the final entry of its group, so itemPosition 2 with size 3 gives true.
     */
    class ItemPosition(
        val globalPosition: Int,
        val datePosition: Int,
        itemPosition: Int,
        size: Int
    ) {
        val isLast = itemPosition == size - 1
    }

    /**
     * Sorts ascending by ranking, so the smallest ranking value comes first.
     */
    private class HoroscopeRankComparator : Comparator<Horoscopes.Data> {
        override fun compare(first: Horoscopes.Data, second: Horoscopes.Data) = compareValues(first.ranking, second.ranking)
    }
    /**
     * Both event comparators order events by ascending start time.
     */
    private class UpcomingEventComparator : Comparator<CalendarEvent> {
        override fun compare(first: CalendarEvent, second: CalendarEvent) = compareValues(first.startTime, second.startTime)
    }
    private class PastEventComparator : Comparator<CalendarEvent> {
        override fun compare(first: CalendarEvent, second: CalendarEvent) = compareValues(first.startTime, second.startTime)
    }
    /**
     * Pairs one calendar day at midnight with its event items in start-time order.
     */
    private class DateGroup(
        val date: Date,
        val items: MutableList<ListItem<*>>
    )
}
