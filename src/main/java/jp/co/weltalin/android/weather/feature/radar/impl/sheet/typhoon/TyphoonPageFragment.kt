/*
 * Shows one typhoon's details as a single scrolling list. The fragment reads a TyphoonDetail from
 * its arguments and joins two adapters with ConcatAdapter: a fixed block of three rows (info,
 * image, no-data notice), then one row per forecast and a trailing placeholder. ForecastAdapter
 * works out each row's header and repeated-day flags once, when it is built, so binding only reads
 * them. Two activity-scoped view models drive the list: fullscreen events set whether it can
 * scroll, and any emission from the typhoon flow scrolls it back to the top. Pages must be built
 * through create so the arguments hold the detail before onViewCreated reads it.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.sheet.typhoon

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updateMarginsRelative
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import coil.load
import coil.request.Disposable
import jp.co.weltalin.android.weather.core.util.TimeUtils
import jp.co.weltalin.android.weather.core.viewbinding.collect
import jp.co.weltalin.android.weather.core.viewbinding.viewBinding
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.radar.databinding.TyphoonForecastItemBinding
import jp.co.weltalin.android.weather.feature.radar.databinding.TyphoonImageBinding
import jp.co.weltalin.android.weather.feature.radar.databinding.TyphoonInfoBinding
import jp.co.weltalin.android.weather.feature.radar.databinding.TyphoonNoDataBinding
import jp.co.weltalin.android.weather.feature.radar.databinding.TyphoonPlaceholderBinding
import jp.co.weltalin.android.weather.feature.radar.databinding.WrFragmentTyphoonPageBinding
import jp.co.weltalin.android.weather.feature.radar.impl.RadarViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.TyphoonViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.model.TyphoonInfo

internal class TyphoonPageFragment : Fragment(R.layout.wr_fragment_typhoon_page) {

    companion object {
        /**
         * Bundle key shared by create and onViewCreated; both must use the same key or the detail
         * cannot be read back.
         */
        private const val KEY_TYPHOON = "KEY_TYPHOON"
        /**
         * Puts the detail in the fragment arguments, which the FragmentManager keeps when it
         * recreates the fragment, so a restored page can still read its detail.
         */
        fun create(detail: TyphoonInfo.TyphoonDetail) = TyphoonPageFragment().apply {
            arguments = bundleOf(
                KEY_TYPHOON to detail,
            )
        }
    }

    /**
     * Set in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var detail: TyphoonInfo.TyphoonDetail

    private var binding by viewBinding<WrFragmentTyphoonPageBinding>()

    /**
     * Scoped to the activity, so every typhoon page in it shares this instance and receives the
     * same fullscreen events.
     */
    private val radarViewModel: RadarViewModel by activityViewModels()

    private val typhoonViewModel: TyphoonViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val bundle = requireArguments()
        // runCatching turns any read failure into null, and the following !! then throws a
        // NullPointerException, so a missing or unreadable argument fails here rather than later
        // during binding.
        detail = runCatching {
            BundleCompat.getParcelable(bundle, KEY_TYPHOON, TyphoonInfo.TyphoonDetail::class.java)
        }.getOrNull()!!

        binding = WrFragmentTyphoonPageBinding.bind(view)

        // Order matters: the detail rows take the first three positions and the forecast rows
        // follow them.
        binding.root.adapter = ConcatAdapter(
            DetailAdapter(layoutInflater, detail),
            ForecastAdapter(layoutInflater, detail),
        )

        // Each emitted value is passed straight to the list's setScrollable.
        radarViewModel.fullscreenEvents()
            .collect(viewLifecycleOwner) { binding.root.setScrollable(it) }

        // The emitted value is ignored, and every emission returns the list to position 0, the
        // info row.
        typhoonViewModel.getScrollableFlow()
            .collect(viewLifecycleOwner) { binding.root.scrollToPosition(0) }
    }

    /**
     * Per-row display flags. isHeader is true only for the first forecast and hides its top
     * border. withoutDate hides the date and selects the smaller marker margin.
     */
    private data class ForecastData(
        val forecast: TyphoonInfo.TyphoonForecast,
        val isHeader: Boolean,
        val withoutDate: Boolean,
    )

    private class DetailAdapter(
        private val layoutInflater: LayoutInflater,
        private val detail: TyphoonInfo.TyphoonDetail,
    ) : RecyclerView.Adapter<DetailViewHolder>() {

        /**
         * The count is fixed and the view type equals the position, so position 0 is always info,
         * 1 is the image and 2 is the no-data row.
         */
        override fun getItemCount(): Int = 3

        override fun getItemViewType(position: Int): Int = position

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder {
            return when (viewType) {
                0 -> InfoViewHolder.create(layoutInflater, parent)
                1 -> ImageViewHolder.create(layoutInflater, parent)
                else -> NoDataViewHolder.create(layoutInflater, parent)
            }
        }

        override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
            holder.bind(detail, position)
        }

        /**
         * Lets the image row cancel a pending load before its holder is reused.
         */
        override fun onViewRecycled(holder: DetailViewHolder) {
            holder.recycle()
        }
    }

    private abstract class DetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(detail: TyphoonInfo.TyphoonDetail, position: Int)
        /**
         * No-op by default; only ImageViewHolder overrides it.
         */
        open fun recycle() {
        }
    }

    private class InfoViewHolder(private val binding: TyphoonInfoBinding) : DetailViewHolder(binding.root) {
        override fun bind(detail: TyphoonInfo.TyphoonDetail, position: Int) {
            val context = binding.root.context

            // Without a numeric category the name is shown without the "熱低" prefix
            binding.typhoonName.text = detail.category.toIntOrNull()?.let {
                // Example: category "3" gives typhoon_name_format filled with 3 and the name. A
                // category of "" or "TD" is not numeric, so the depression format is used with the
                // text after "熱低". substringAfter returns the whole name when that prefix is
                // absent.
                context.getString(R.string.typhoon_name_format, it, detail.typhoonName)
            } ?: context.getString(R.string.typhoon_depression_name_format, detail.typhoonName.substringAfter("熱低"))
            binding.typhoonNameEnglish.text = detail.nameEnglish

            binding.typhoonCode.text = detail.code

            binding.typhoonCenterPressure.text = detail.pressure
            // "---" marks a missing value; the text is still shown, but its unit is hidden.
            binding.typhoonCenterPressureUnit.isVisible = detail.pressure != "---"

            // Speeds below 10 are shown as a fixed text without a unit
            val speed = detail.speed.toIntOrNull()
            // Example: "7" shows typhoon_speed_slow with no unit, and "15" is shown with its unit.
            // "---" does not parse, so it takes the else branch and is shown with its unit hidden.
            if (speed != null && speed < 10) {
                binding.typhoonSpeed.setText(R.string.typhoon_speed_slow)
                binding.typhoonSpeedUnit.isVisible = false
            } else {
                binding.typhoonSpeed.text = detail.speed
                binding.typhoonSpeedUnit.isVisible = detail.speed != "---"
            }

            binding.typhoonWindSpeed.text = detail.windSpeed
            binding.typhoonWindSpeedUnit.isVisible = detail.windSpeed != "---"

            binding.typhoonInstWindSpeed.text = detail.instantWindSpeed
            binding.typhoonInstWindSpeedUnit.isVisible = detail.instantWindSpeed != "---"
        }

        companion object {
            fun create(layoutInflater: LayoutInflater, parent: ViewGroup): InfoViewHolder {
                val binding = TyphoonInfoBinding.inflate(layoutInflater, parent, false)
                return InfoViewHolder(binding)
            }
        }
    }

    private class ImageViewHolder(private val binding: TyphoonImageBinding) : DetailViewHolder(binding.root) {

        /**
         * Handle for the image request in flight; recycle uses it to cancel the request.
         */
        private var disposable: Disposable? = null

        override fun bind(detail: TyphoonInfo.TyphoonDetail, position: Int) {
            binding.typhoonName.text = detail.name
            if (detail.imageUrl.isNotEmpty()) {
                // The view is made visible again because an earlier bind, or an error on this
                // reused holder, may have hidden it.
                binding.typhoonImage.isVisible = true
                disposable = binding.typhoonImage.load(detail.imageUrl) {
                    listener(onError = { _, _ ->
                        binding.typhoonImage.isVisible = false
                    })
                }
            } else {
                // Clears any image left from a previous bind, so a reused holder never shows
                // another typhoon's picture.
                binding.typhoonImage.setImageDrawable(null)
                binding.typhoonImage.isVisible = false
            }
        }

        override fun recycle() {
            // Disposing the request stops a late result or error from changing the view after it
            // has been rebound.
            disposable?.dispose()
            disposable = null
        }

        companion object {
            fun create(layoutInflater: LayoutInflater, parent: ViewGroup): ImageViewHolder {
                val binding = TyphoonImageBinding.inflate(layoutInflater, parent, false)
                return ImageViewHolder(binding)
            }
        }
    }

    private class NoDataViewHolder(private val binding: TyphoonNoDataBinding) : DetailViewHolder(binding.root) {
        override fun bind(detail: TyphoonInfo.TyphoonDetail, position: Int) {
            // Shown only when there are no forecasts, which is also the case where ForecastAdapter
            // shows no rows at all.
            binding.typhoonForecastNoData.isVisible = detail.forecasts.isEmpty()
        }

        companion object {
            fun create(layoutInflater: LayoutInflater, parent: ViewGroup): NoDataViewHolder {
                val binding = TyphoonNoDataBinding.inflate(layoutInflater, parent, false)
                return NoDataViewHolder(binding)
            }
        }
    }

    private abstract class ForecastViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(data: ForecastData)
    }

    private class ForecastItemViewHolder(private val binding: TyphoonForecastItemBinding) : ForecastViewHolder(binding.root) {
        override fun bind(data: ForecastData) {
            val forecast = data.forecast
            binding.typhoonTitle.text = forecast.title
            // isInvisible keeps the border's space in the layout, so header and non-header rows
            // stay aligned.
            binding.typhoonBorderTop.isInvisible = data.isHeader
            // The date is invisible rather than gone, so the row keeps its height; the marker's
            // top margin below compensates.
            binding.typhoonDate.isInvisible = data.withoutDate

            // The marker margin depends on whether a date is shown above the time.
            binding.typhoonTimeMarker.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                updateMarginsRelative(
                    top = binding.root.resources.getDimensionPixelSize(
                        if (data.withoutDate) {
                            R.dimen.typhoon_time_marker_margin_top_without_date
                        } else {
                            R.dimen.typhoon_time_marker_margin_top
                        },
                    ),
                )
            }

            val context = binding.root.context
            // The date text is set even when it is hidden, so a reused row never keeps a stale
            // date.
            binding.typhoonDate.text = DateFormat.format(context.getString(R.string.typhoon_forecast_date_format), forecast.time)
            binding.typhoonTime.text = DateFormat.format(
                context.getString(
                    if (forecast.isEstimate) R.string.typhoon_forecast_time_format_estimate else R.string.typhoon_forecast_time_format,
                ),
                forecast.time,
            )
            binding.typhoonDirection.text = forecast.direction

            binding.typhoonCenterPressure.text = forecast.centerPressure
            binding.typhoonCenterPressureUnit.isVisible = forecast.centerPressure != "---"

            binding.typhoonWindSpeed.text = forecast.windSpeed
            binding.typhoonWindSpeedUnit.isVisible = forecast.windSpeed != "---"

            binding.typhoonInstWindSpeed.text = forecast.instantWindSpeed
            binding.typhoonInstWindSpeedUnit.isVisible = forecast.instantWindSpeed != "---"
        }

        companion object {
            fun create(inflater: LayoutInflater, parent: ViewGroup): ForecastItemViewHolder {
                val binding = TyphoonForecastItemBinding.inflate(inflater, parent, false)
                return ForecastItemViewHolder(binding)
            }
        }
    }

    private class PlaceholderViewHolder(binding: TyphoonPlaceholderBinding) : ForecastViewHolder(binding.root) {
        /**
         * The placeholder row has no data and only takes space after the last forecast.
         */
        override fun bind(data: ForecastData) {
        }

        companion object {
            fun create(inflater: LayoutInflater, parent: ViewGroup): PlaceholderViewHolder {
                val binding = TyphoonPlaceholderBinding.inflate(inflater, parent, false)
                return PlaceholderViewHolder(binding)
            }
        }
    }

    private class ForecastAdapter(
        private val layoutInflater: LayoutInflater,
        detail: TyphoonInfo.TyphoonDetail,
    ) : RecyclerView.Adapter<ForecastViewHolder>() {
        companion object {
            /**
             * onCreateViewHolder checks only ITEM; any other type produces a placeholder.
             */
            private const val VIEW_TYPE_ITEM = 10
            private const val VIEW_TYPE_PLACEHOLDER = 11
        }

        // The date is omitted when a forecast falls on the same day as the previous one
        private val forecasts: List<ForecastData> = if (detail.forecasts.isEmpty()) {
            // An empty list makes getItemCount return 0, so no placeholder row is added.
            emptyList()
        } else {
            // Starts at 0, so the first forecast shows its date unless its day value is also 0.
            // Example: forecasts on days A, A, B give withoutDate false, true, false.
            var lastDayMillis = 0L
            detail.forecasts.mapIndexed { index, forecast ->
                val currentDayMillis = TimeUtils.toDayMillis(forecast.time)
                ForecastData(
                    forecast = forecast,
                    isHeader = index == 0,
                    withoutDate = lastDayMillis == currentDayMillis,
                ).also {
                    // Updated after the row is built, so the next forecast is compared with this
                    // one and not with itself.
                    lastDayMillis = currentDayMillis
                }
            }
        }

        // A trailing placeholder row follows the forecasts
        override fun getItemCount(): Int = if (forecasts.isEmpty()) 0 else forecasts.size + 1

        /**
         * The placeholder sits just after the last forecast. Example: 4 forecasts give 5 items,
         * and position 4 is the placeholder.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position == forecasts.size) VIEW_TYPE_PLACEHOLDER else VIEW_TYPE_ITEM
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ForecastViewHolder {
            return when (viewType) {
                VIEW_TYPE_ITEM -> ForecastItemViewHolder.create(layoutInflater, parent)
                else -> PlaceholderViewHolder.create(layoutInflater, parent)
            }
        }

        override fun onBindViewHolder(holder: ForecastViewHolder, position: Int) {
            // Skips the placeholder position, which has no ForecastData behind it.
            if (position < forecasts.size) {
                holder.bind(forecasts[position])
            }
        }
    }
}
