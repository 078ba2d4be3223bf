/*
 * Wraps an already inflated lifetool view through bind and resolves its views by id once, at
 * construction. LocalInfo repeats the pattern for the included local info block and searches only
 * inside that block's root. Because of this, its ids need to be present only within the block.
 * bind does not inflate or attach anything, so the caller owns the view and its place in the
 * hierarchy.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.lifetool.LifetoolCustomizePromoBalloonView

/** View binding of layout fragment_lifetool (with its included lifetool_local_info), written by hand. */
class FragmentLifetoolBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * If local_info is missing, null reaches LocalInfo's non-null parameter and construction
     * throws.
     */
    val localInfo = LocalInfo(rootView.findViewById(R.id.local_info))
    val lifetoolList: RecyclerView = rootView.findViewById(R.id.lifetool_list)
    val loadingView: View = rootView.findViewById(R.id.loading_view)
    val errorView: View = rootView.findViewById(R.id.error_view)
    /**
     * The view at this id must be the app's LifetoolCustomizePromoBalloonView, or the cast made by
     * findViewById fails.
     */
    val customizePromoBalloon: LifetoolCustomizePromoBalloonView = rootView.findViewById(R.id.customize_promo_balloon)
    val homeNoticeHeader: View = rootView.findViewById(R.id.home_notice_header)
    val homeNoticeList: RecyclerView = rootView.findViewById(R.id.home_notice_list)
    val homeNoticeBanner: View = rootView.findViewById(R.id.home_notice_banner)

    override fun getRoot(): View = rootView

    /** The included local info row. */
    class LocalInfo(val root: View) {
        /**
         * Each LocalInfo field is fixed at construction. If views inside the block are replaced
         * later, these references keep pointing at the old ones.
         */
        val locationButton: View = root.findViewById(R.id.location_button)
        val areaName: TextView = root.findViewById(R.id.area_name)
        val locationUnregisteredLabel: View = root.findViewById(R.id.location_unregistered_label)
        val todayWeatherButton: View = root.findViewById(R.id.today_weather_button)
        val todayLabel: TextView = root.findViewById(R.id.today_label)
        val forecastTodayIcon: ImageView = root.findViewById(R.id.forecast_today_icon)
        val todayTemperatureLabel: TextView = root.findViewById(R.id.today_temperature_label)
        val currentTemperature: TextView = root.findViewById(R.id.current_temperature)
        val highestTemperature: TextView = root.findViewById(R.id.highest_temperature)
        val lowestTemperature: TextView = root.findViewById(R.id.lowest_temperature)
        val precipitationRate: TextView = root.findViewById(R.id.precipitation_rate)
        val forecastImage: ImageView = root.findViewById(R.id.forecast_image)
        val tomorrowWeatherButton: View = root.findViewById(R.id.tomorrow_weather_button)
        val tomorrowLabel: TextView = root.findViewById(R.id.tomorrow_label)
        val forecastTomorrowIcon: ImageView = root.findViewById(R.id.forecast_tomorrow_icon)
        val tomorrowTemperatureLabel: TextView = root.findViewById(R.id.tomorrow_temperature_label)
        val weatherRadarButton: View = root.findViewById(R.id.weather_radar_button)
        val secondaryImage: ImageView = root.findViewById(R.id.secondary_image)
        val toolListButton: View = root.findViewById(R.id.tool_list_button)
        val toolListButtonIcon: ImageView = root.findViewById(R.id.tool_list_button_icon)
        val toolListButtonBadge: ImageView = root.findViewById(R.id.tool_list_button_badge)
        val messageBanner: View = root.findViewById(R.id.message_banner)
        val messageBannerIcon: ImageView = root.findViewById(R.id.message_banner_icon)
        val messageBannerText: TextView = root.findViewById(R.id.message_banner_text)
    }

    companion object {
        /**
         * Any View is accepted. The only checks on it are the per-field lookups in the
         * constructor.
         */
        @JvmStatic
        fun bind(view: View): FragmentLifetoolBinding = FragmentLifetoolBinding(view)
    }
}
