/*
 * Shows the notification list in a RecyclerView whose rows are ListItem objects kept by
 * PushListAdapterPresenter. The adapter takes each row's view type from its item, builds a holder
 * for that type and leaves binding to the presenter; updateData and resetItems change the
 * presenter's list and redraw every row. Most items bind into RowHolder by setting its title,
 * second line, side text and row tap. They log their clicks, and some log a view on each bind,
 * then call their listener or the presenter.
 */
package jp.co.weltalin.android.yjtop.pushlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.databinding.PushListContentsHeaderBinding
import jp.co.weltalin.android.yjtop.databinding.PushListHeaderLabelBinding
import jp.co.weltalin.android.yjtop.databinding.PushListItemBinding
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
import jp.co.weltalin.android.yjtop.pushlist.PushListAdapterPresenter.ItemPosition
import jp.co.weltalin.android.yjtop.pushlist.PushListAdapterPresenter.ListItem
import jp.co.weltalin.android.yjtop.pushlist.view.FinanceComposeView
import jp.co.weltalin.android.yjtop.pushlist.view.LaundryIndexComposeView
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.pushlist.PushListScreen
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The rows of the notification list, as [presenter] lays them out: the appeals, the everyday
 * information (two to a row), the calendar and the notifications by day and category.
 */
class PushListAdapter(private val presenter: PushListAdapterPresenter) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Whether coming back to the list needs a reload (the sign or the area changed). */
    val shouldRefresh: Boolean get() = presenter.needsRefresh()

    /**
     * The data goes to the presenter first, then every row is redrawn because no changed range is
     * known.
     */
    fun updateData(
        pushList: PushList, calendarEventList: CalendarEventList, notificationNewInfo: NotificationNewInfo,
        notificationTroubleInfo: NotificationTroubleInfo, weather: Optional<WeatherForecast>, horoscopes: Optional<Horoscopes>,
        laundryIndex: Optional<LaundryIndex>, finance: Optional<Finance>
    ) {
        presenter.updateData(pushList, calendarEventList, notificationNewInfo, notificationTroubleInfo, weather, horoscopes, laundryIndex, finance)
        notifyDataSetChanged()
    }

    /** The list loads in one page. */
    fun hasNextPage(): Boolean = false

    /**
     * Clears the presenter's own list in place, so the count drops to zero and no rows show until
     * that list is filled again.
     */
    fun resetItems() {
        presenter.getItems().clear()
        notifyDataSetChanged()
    }

    /**
     * Same as getItemViewType; a position outside the items throws.
     */
    fun getItemType(position: Int): Int = getItemViewType(position)

    override fun getItemCount(): Int = presenter.getItems().size

    /**
     * The view type is the TYPE_ constant each ListItem passes to its superclass, so the item
     * decides which holder onCreateViewHolder builds.
     */
    override fun getItemViewType(position: Int): Int = presenter.getItems()[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Types with no branch of their own, such as appeals, weather, horoscope, calendar events
        // and notifications, share RowHolder; a new type needs a branch here only if it uses
        // another layout.
        return when (viewType) {
            TYPE_SECTION_HEADER, TYPE_DATE_HEADER -> TextHolder(PushListHeaderLabelBinding.inflate(inflater, parent, false).root)
            TYPE_CATEGORY_TITLE -> TextHolder(PushListContentsHeaderBinding.inflate(inflater, parent, false).root)
            // The old-notifications header has fixed text, so it is set once when the holder is
            // made.
            TYPE_OLD_HEADER -> TextHolder(PushListContentsHeaderBinding.inflate(inflater, parent, false).root).apply {
                bind(parent.context.getString(R.string.assist_old_notifications))
            }
            // Laundry and finance rows are compose views built in code, with no inflated layout.
            TYPE_LAUNDRY_INDEX -> LaundryIndexItem.LaundryIndexViewHolder(LaundryIndexComposeView(parent.context))
            TYPE_FINANCE -> FinanceItem.FinanceViewHolder(FinanceComposeView(parent.context))
            // The footers use a plain layout; TextHolder.bind sets text only if that layout's root
            // is a TextView.
            TYPE_CALENDAR_FOOTER, TYPE_CATEGORY_FOOTER, TYPE_FOOTER ->
                TextHolder(inflater.inflate(R.layout.push_list_contents_footer, parent, false))
            else -> RowHolder(PushListItemBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = presenter.onBindItem(holder, position)

    /** A row of one text (headers, category titles, footers). */
    class TextHolder(view: View) : RecyclerView.ViewHolder(view) {
        // A view that is not a TextView is left as it is.
        fun bind(text: CharSequence) {
            (itemView as? android.widget.TextView)?.text = text
        }
    }

    /** A row with a title, a second line and a side text (a notification, an appeal, a notice). */
    class RowHolder(val binding: PushListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Each bind clears the side text's tap, so an item that wants one, like the close on the
         * login and calendar appeals, sets it after calling bind.
         */
        fun bind(title: CharSequence, subtitle: CharSequence?, side: CharSequence?, onClick: (() -> Unit)?) {
            binding.title.text = title
            binding.subtitle.text = subtitle
            // A null or empty second line is hidden, so the row shrinks to the title and side
            // text.
            binding.subtitle.visibility = if (subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
            binding.time.text = side
            binding.time.setOnClickListener(null)
            // A null onClick sets a null listener, dropping any tap a recycled holder kept from an
            // earlier item of the same type.
            binding.root.setOnClickListener(onClick?.let { click -> View.OnClickListener { click() } })
        }
    }

    /**
     * View types. Holders are recycled only among items of one type, so each value must stay
     * distinct.
     */
    companion object {
        const val TYPE_LOGIN_APPEAL = 1
        const val TYPE_RECOMMEND_CALENDAR = 2
        const val TYPE_NOTIFICATION_SETTING = 3
        const val TYPE_TROUBLE_INFO = 4
        const val TYPE_NEW_INFO = 5
        const val TYPE_CALENDAR_HEADER = 6
        const val TYPE_CALENDAR_ERROR = 7
        const val TYPE_DATE_HEADER = 8
        const val TYPE_CALENDAR_FOOTER = 9
        const val TYPE_CALENDAR_EVENT = 10
        const val TYPE_SECTION_HEADER = 11
        const val TYPE_CATEGORY_TITLE = 12
        const val TYPE_PUSH_NOTIFICATION = 13
        const val TYPE_PUSH_DELIVERY = 14
        const val TYPE_CATEGORY_FOOTER = 15
        const val TYPE_OLD_HEADER = 16
        const val TYPE_FOOTER = 17
        const val TYPE_WEATHER = 18
        const val TYPE_WEATHER_LOADING = 19
        const val TYPE_HOROSCOPE = 20
        const val TYPE_HOROSCOPE_LOADING = 21
        const val TYPE_LAUNDRY_INDEX = 22
        const val TYPE_FINANCE = 23
    }
}

private typealias Logger = ServiceLogger2<PushListScreen>

/**
 * Resolves and formats a string through the holder's view context.
 */
private fun RecyclerView.ViewHolder.string(resId: Int, vararg args: Any): String = itemView.context.getString(resId, *args)

class LoginAppealItem(
    private val presenter: PushListAdapterPresenter,
    private val listener: LoginAppealItemClickListener,
    private val serviceLogger: Logger
) : ListItem<PushListAdapter.RowHolder>(PushListAdapter.TYPE_LOGIN_APPEAL) {

    override fun onBind(adapter: RecyclerView.Adapter<*>, viewHolder: PushListAdapter.RowHolder) {
        // A tap on the row logs the login appeal click and then asks the listener to sign in; the
        // side text reads close.
        viewHolder.bind(viewHolder.string(R.string.push_list_login_appeal), null, viewHolder.string(R.string.push_list_close)) {
            serviceLogger.logClick(serviceLogger.screen.clickLinks().appeal("login"))
            listener.onLoginClick()
        }
        // Set after bind, which clears it; the presenter's removeLoginAppeal runs before the
        // listener's onCloseClick.
        viewHolder.binding.time.setOnClickListener {
            presenter.removeLoginAppeal()
            listener.onCloseClick()
        }
        // Logged on each bind, so scrolling the row back into view logs it again.
        serviceLogger.logView(serviceLogger.screen.viewLinks().appeal("login"))
    }

    interface LoginAppealItemClickListener {
        fun onCloseClick()
        fun onLoginClick()
    }
}

class NotificationSettingAppealItem(
    private val listener: NotificationSettingAppealItemClickListener,
    private val serviceLogger: Logger
) : ListItem<PushListAdapter.RowHolder>(PushListAdapter.TYPE_NOTIFICATION_SETTING) {

    override fun onBind(adapter: RecyclerView.Adapter<*>, viewHolder: PushListAdapter.RowHolder) {
        // No side text and no view log; only the tap is logged.
        viewHolder.bind(viewHolder.string(R.string.push_list_notification_setting_appeal), null, null) {
            serviceLogger.logClick(serviceLogger.screen.clickLinks().appeal("setting"))
            listener.onSettingClick()
        }
    }

    interface NotificationSettingAppealItemClickListener {
        fun onSettingClick()
    }
}

class RecommendCalendarItem(
    private val presenter: PushListAdapterPresenter,
    private val listener: RecommendCalendarItemClickListener,
    private val serviceLogger: Logger
) : ListItem<PushListAdapter.RowHolder>(PushListAdapter.TYPE_RECOMMEND_CALENDAR) {

    override fun onBind(adapter: RecyclerView.Adapter<*>, viewHolder: PushListAdapter.RowHolder) {
        // A row tap logs the calendar appeal and asks the listener to open the calendar.
        viewHolder.bind(viewHolder.string(R.string.push_list_calendar_appeal), null, viewHolder.string(R.string.push_list_close)) {
            serviceLogger.logClick(serviceLogger.screen.clickLinks().appeal("calendar"))
            listener.onCalendarClick()
        }
        // The close calls the presenter's dismissCalendarRecommendation and then
        // removeCalendarItem; the listener is not told.
        viewHolder.binding.time.setOnClickListener {
            presenter.dismissCalendarRecommendation()
            presenter.removeCalendarItem()
        }
    }

    interface RecommendCalendarItemClickListener {
        fun onCalendarClick()
    }
}

class NotificationTroubleInfoItem(
    private val listener: NotificationTroubleInfoItemClickListener,
    private val serviceLogger: Logger
) : ListItem<PushListAdapter.RowHolder>(PushListAdapter.TYPE_TROUBLE_INFO) {

    /**
     * An empty notice until bindData supplies the loaded one.
     */
    private var troubleInfo = NotificationTroubleInfo()

    /**
     * Takes effect at the next bind; the adapter is not told.
     */
    fun bindData(troubleInfo: NotificationTroubleInfo) {
        this.troubleInfo = troubleInfo
    }

    override fun onBind(adapter: RecyclerView.Adapter<*>, viewHolder: PushListAdapter.RowHolder) {
        val url = troubleInfo.url
        // With no url the tap is null, so the row opens nothing and logs no click; the view is
        // still logged on each bind.
        viewHolder.bind(troubleInfo.text, null, null, url?.let { { listener.accept(it) } })
        serviceLogger.logView(serviceLogger.screen.viewLinks().appeal("trouble"))
    }

    interface NotificationTroubleInfoItemClickListener {
        fun accept(url: String)
    }
}

class NotificationNewInfoItem(
    private val listener: NotificationNewInfoItemClickListener,
    private val serviceLogger: Logger
) : ListItem<PushListAdapter.RowHolder>(PushListAdapter.TYPE_NEW_INFO) {

    private var newInfo = NotificationNewInfo()

    /** Set while a trouble notice shows above it. */
    var isVisible = false

    fun bindData(newInfo: NotificationNewInfo) {
        // newInfo is read again when the tap happens, so a bindData after binding changes which
        // url the tap passes.
        this.newInfo = newInfo
    }

    override fun onBind(adapter: RecyclerView.Adapter<*>, viewHolder: PushListAdapter.RowHolder) {
        viewHolder.bind(newInfo.title, newInfo.text, null) {
            serviceLogger.logClick(serviceLogger.screen.clickLinks().appeal("new"))
            listener.accept(newInfo.url)
        }
    }

    interface NotificationNewInfoItemClickListener {
        fun accept(url: String)
    }
}

class WeatherForecastItem(
    val forecast: WeatherForecast,
    private val presenter: PushListAdapterPresenter,
    private val serviceLogger: Logger
) : ListItem<PushListAdapter.RowHolder>(PushListAdapter.TYPE_WEATHER) {

    override fun onBind(adapter: RecyclerView.Adapter<*>, viewHolder: PushListAdapter.RowHolder) {
        // Only the first hour is shown. A first hour of 22 degrees and a 30 percent chance of rain
        // passes 22 and 30 to push_list_weather_hour. With no hours the second line is hidden, and
        // with no current temperature the side text is empty.
        val hour = forecast.hours.firstOrNull()
        val subtitle = hour?.let { viewHolder.string(R.string.push_list_weather_hour, it.temperature, it.probabilityOfPrecipitation) }
        val now = forecast.temperatureNow?.let { viewHolder.string(R.string.push_list_weather_now, it) }
        viewHolder.bind(viewHolder.string(R.string.push_list_weather), subtitle, now) {
            serviceLogger.logClick(serviceLogger.screen.clickLinks().weather())
            // Passes the forecast's localJis to the presenter's openWeatherForecast.
            presenter.openWeatherForecast(forecast.localJis)
        }
        serviceLogger.logView(serviceLogger.screen.viewLinks().weather())
    }

    interface WeatherForecastClickListener {
        fun accept(url: String)
    }
}

class WeatherLoadingItem(
    private val presenter: PushListAdapterPresenter,
    private val serviceLogger: Logger
) : ListItem<PushListAdapter.RowHolder>(PushListAdapter.TYPE_WEATHER_LOADING) {

    override fun onBind(adapter: RecyclerView.Adapter<*>, viewHolder: PushListAdapter.RowHolder) {
        // Shows the weather title over push_list_info_error; the tap calls
        // openWeatherForecastForCurrentLocation instead of passing an area.
        viewHolder.bind(viewHolder.string(R.string.push_list_weather), viewHolder.string(R.string.push_list_info_error), null) {
            serviceLogger.logClick(serviceLogger.screen.clickLinks().weather())
            presenter.openWeatherForecastForCurrentLocation()
        }
    }
}

/** The horoscope row's state: the sign shown, whether the user chose a sign, and its tap. */
data class HoroscopeUiState(val horoscope: Horoscopes.Data, val hasAstrologyCode: Boolean, val onClick: () -> Unit)

/** The horoscope row without horoscopes: the chosen sign and the fortune site's top. */
data class HoroscopeErrorUiState(val astrologyCode: AstrologyCode, val openSiteTop: () -> Unit)

class HoroscopeItem(
    private val horoscopes: Horoscopes,
    private val presenter: PushListAdapterPresenter,
    private val serviceLogger: Logger
) : ListItem<PushListAdapter.RowHolder>(PushListAdapter.TYPE_HOROSCOPE) {

    /** The sign chosen when the row was made; a change reloads the list. */
    val astrologyCode: Int = presenter.getHoroscopeErrorUiState().astrologyCode.value

    override fun onBind(adapter: RecyclerView.Adapter<*>, viewHolder: PushListAdapter.RowHolder) {
        // The ui state is requested on each bind; the rank shows only when the user chose a sign,
        // so without one the side text is empty.
        val uiState = presenter.getHoroscopeUiState(horoscopes)
        val rank = if (uiState.hasAstrologyCode) viewHolder.string(R.string.push_list_horoscope_rank, uiState.horoscope.ranking) else null
        viewHolder.bind(uiState.horoscope.name, uiState.horoscope.summary, rank) {
            serviceLogger.logClick(serviceLogger.screen.clickLinks().horoscope())
            uiState.onClick()
        }
        serviceLogger.logView(serviceLogger.screen.viewLinks().horoscope())
    }

    interface HoroscopeItemClickListener {
        fun onSettingClick()
        fun onLinkClick(url: String)
    }
}

class HoroscopeLoadingItem(
    private val presenter: PushListAdapterPresenter,
    private val serviceLogger: Logger
) : ListItem<PushListAdapter.RowHolder>(PushListAdapter.TYPE_HOROSCOPE_LOADING) {

    override fun onBind(adapter: RecyclerView.Adapter<*>, viewHolder: PushListAdapter.RowHolder) {
        // The error state is read at bind, so the tap opens the site top captured then.
        val uiState = presenter.getHoroscopeErrorUiState()
        viewHolder.bind(viewHolder.string(R.string.push_list_horoscope), viewHolder.string(R.string.push_list_info_error), null) {
            serviceLogger.logClick(serviceLogger.screen.clickLinks().horoscope())
            uiState.openSiteTop()
        }
    }
}

class CalendarHeaderItem(
    private val listener: CalendarHeaderItemClickListener,
    private val serviceLogger: Logger
) : ListItem<PushListAdapter.RowHolder>(PushListAdapter.TYPE_CALENDAR_HEADER) {

    var isValid = true

    override fun onBind(adapter: RecyclerView.Adapter<*>, viewHolder: PushListAdapter.RowHolder) {
        // Logs the click as the calendar_header appeal, then asks the listener to open the
        // calendar.
        viewHolder.bind(viewHolder.string(R.string.push_list_calendar), null, viewHolder.string(R.string.push_list_calendar_open)) {
            serviceLogger.logClick(serviceLogger.screen.clickLinks().appeal("calendar_header"))
            listener.onCalendarClick()
        }
    }

    interface CalendarHeaderItemClickListener {
        fun onCalendarClick()
    }
}

class CalendarErrorItem(private val calendarEventList: CalendarEventList) :
    ListItem<PushListAdapter.RowHolder>(PushListAdapter.TYPE_CALENDAR_ERROR) {

    override fun onBind(adapter: RecyclerView.Adapter<*>, viewHolder: PushListAdapter.RowHolder) {
        // A row that can't be tapped: the null onClick gives it no listener.
        viewHolder.bind(viewHolder.string(R.string.push_list_calendar_error), null, null, null)
    }
}

class DateHeaderItem(private val presenter: PushListAdapterPresenter, private val date: Date) :
    ListItem<PushListAdapter.TextHolder>(PushListAdapter.TYPE_DATE_HEADER) {

    override fun onBind(adapter: RecyclerView.Adapter<*>, viewHolder: PushListAdapter.TextHolder) {
        // Formatted on each bind in the default time zone: 5 March gives 3/5, and today's date is
        // put into push_list_today.
        val day = SimpleDateFormat("M/d", Locale.JAPAN).format(date)
        viewHolder.bind(if (PushListAdapterPresenter.isToday(date)) viewHolder.string(R.string.push_list_today, day) else day)
    }
}

class CalendarEventItem(
    private val listener: CalendarEventItemClickListener,
    private val event: CalendarEvent,
    private val isFutureEvent: Boolean,
    private val serviceLogger: Logger
) : ListItem<PushListAdapter.RowHolder>(PushListAdapter.TYPE_CALENDAR_EVENT) {

    /**
     * Stays at the default until the presenter calls setPosition; globalPosition goes to the click
     * log and isLast to the divider.
     */
    private var position = ItemPosition(0, 0, 0, 1)

    override fun setPosition(attributes: ItemPosition) {
        position = attributes
    }

    override fun onBind(adapter: RecyclerView.Adapter<*>, viewHolder: PushListAdapter.RowHolder) {
        // All-day events show push_list_all_day; others show the start as 24-hour time, so 9:05 pm
        // reads 21:05.
        val time = if (event.isAllDay) viewHolder.string(R.string.push_list_all_day)
        else SimpleDateFormat("HH:mm", Locale.JAPAN).format(event.startTime)
        // The click log gets the row's global position and the event's uid before the listener
        // gets the event.
        viewHolder.bind(event.summary, null, time) {
            serviceLogger.logClick(serviceLogger.screen.clickLinks().item(position.globalPosition, event.uid))
            listener.onEventClick(event)
        }
        // Both divider and alpha are set for each state on every bind, so a recycled row doesn't
        // keep the previous event's.
        viewHolder.binding.divider.visibility = if (position.isLast) View.GONE else View.VISIBLE
        viewHolder.itemView.alpha = if (isFutureEvent) 1f else PAST_ALPHA
    }

    interface CalendarEventItemClickListener {
        fun onEventClick(calendarEvent: CalendarEvent)
    }

    private companion object {
        const val PAST_ALPHA = 0.6f
    }
}

class SectionHeaderItem(private val title: String, private val datePosition: Int, private val serviceLogger: Logger) :
    ListItem<PushListAdapter.TextHolder>(PushListAdapter.TYPE_SECTION_HEADER) {

    override fun onBind(adapter: RecyclerView.Adapter<*>, viewHolder: PushListAdapter.TextHolder) {
        viewHolder.bind(title)
    }
}

class CategoryTitleItem(private val title: String) : ListItem<PushListAdapter.TextHolder>(PushListAdapter.TYPE_CATEGORY_TITLE) {

    override fun onBind(adapter: RecyclerView.Adapter<*>, viewHolder: PushListAdapter.TextHolder) {
        viewHolder.bind(title)
    }
}

/** A received notification: its page is the radar for a located one, the article for an article, else the browser. */
class PushNotificationItem(
    private val listener: PushNotificationItemClickListener,
    private val item: PushList.Item,
    private val serviceLogger: Logger
) : ListItem<PushListAdapter.RowHolder>(PushListAdapter.TYPE_PUSH_NOTIFICATION) {

    private var position = ItemPosition(0, 0, 0, 1)

    override fun setPosition(attributes: ItemPosition) {
        position = attributes
    }

    override fun onBind(adapter: RecyclerView.Adapter<*>, viewHolder: PushListAdapter.RowHolder) {
        viewHolder.bind(item.title, item.subtitle, item.timeString) {
            serviceLogger.logClick(serviceLogger.screen.clickLinks().item(position.globalPosition, item.puid))
            // Each value is read once into a local, so the check and the use see the same value. A
            // location goes to the weather first; the article opens only when both content and
            // service ids exist; anything else opens the url. An item with a location and a
            // contentId opens the weather.
            val location = item.location
            val contentId = item.contentId
            val serviceId = item.serviceId
            when {
                location != null -> listener.onWeatherClick(location.lat, location.lon, true, FROM)
                contentId != null && serviceId != null -> listener.onArticleClick(contentId, serviceId, FROM)
                else -> listener.onLinkClick(item.url)
            }
        }
        viewHolder.binding.divider.visibility = if (position.isLast) View.GONE else View.VISIBLE
        // Logged on each bind with the row's global position and puid.
        serviceLogger.logView(serviceLogger.screen.viewLinks().item(position.globalPosition, item.puid))
    }

    interface PushNotificationItemClickListener {
        fun onArticleClick(contentId: String, serviceId: String, from: String)
        fun onLinkClick(url: String)
        fun onWeatherClick(locationLat: String, locationLon: String, needNavLink: Boolean, from: String)
    }

    private companion object {
        const val FROM = "pushlist"
    }
}

/** A delivery's progress notice: its steps (or its message) under the title. */
class PushDeliveryItem(
    private val listener: PushDeliveryItemClickListener,
    private val item: PushList.Item,
    private val serviceLogger: Logger
) : ListItem<PushListAdapter.RowHolder>(PushListAdapter.TYPE_PUSH_DELIVERY) {

    private var position = ItemPosition(0, 0, 0, 1)

    override fun setPosition(attributes: ItemPosition) {
        position = attributes
    }

    override fun onBind(adapter: RecyclerView.Adapter<*>, viewHolder: PushListAdapter.RowHolder) {
        val stepper = item.stepper
        // A message's text wins over the steps, and steps Packed and Shipped give Packed ›
        // Shipped. With no stepper the second line is hidden and the title falls back to the
        // item's; an empty step list gives an empty line, which is also hidden.
        val progress = stepper?.message?.text ?: stepper?.steps?.joinToString(" › ") { it.text }
        viewHolder.bind(stepper?.title ?: item.title, progress, item.timeString) {
            serviceLogger.logClick(serviceLogger.screen.clickLinks().item(position.globalPosition, item.puid))
            // The tap hands the listener the puid and url; no view is logged for this row.
            listener.onItemClick(item.puid, item.url)
        }
        viewHolder.binding.divider.visibility = if (position.isLast) View.GONE else View.VISIBLE
    }

    interface PushDeliveryItemClickListener {
        fun onItemClick(puid: String, url: String)
    }
}
