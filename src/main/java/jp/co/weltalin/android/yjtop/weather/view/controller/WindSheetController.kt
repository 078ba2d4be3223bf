/*
 * Drives the wind radar bottom sheet. Once setUp runs, each wind-mode emission either wires the
 * listeners and starts the collectors, or tears everything down. Every collector runs under
 * repeatOnLifecycle(RESUMED) and pushes view-model state into the binding's views: point wind,
 * time ruler ticks, per-offset status, address and time. Sheet drag motion arrives the same way.
 * Their jobs are kept in jobs so tearDown can cancel them after resetting the seek bar, hiding the
 * sheet and stopping playback. Playback is a Runnable posted on the sheet every 1500 ms that
 * advances the time offset until it leaves the seek bar's range.
 */
package jp.co.weltalin.android.yjtop.weather.view.controller

import analytics.AnalysisLogger
import android.content.res.Resources
import android.text.format.DateFormat
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.mapbox.geojson.Point
import databinding.WindRadarBinding
import interpolation.Interpolation
import java.util.TimeZone
import jp.co.weltalin.android.weather.ui.view.InterceptableConstraintLayout
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.Address
import jp.co.weltalin.android.yjtop.domain.model.weather.wind.PointWind
import jp.co.weltalin.android.yjtop.servicelogger.screen.weather.WeatherRadarScreen
import jp.co.weltalin.android.yjtop.weather.WindViewModel
import jp.co.weltalin.android.yjtop.weather.view.wind.TimeRulerTicks
import jp.co.weltalin.android.yjtop.weather.view.wind.WindFormatter
import jp.co.weltalin.android.yjtop.weather.view.wind.WindSheetManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * 風関連のUIを制御するクラス。
 *
 * Flowの購読から[jp.co.weltalin.android.yjtop.weather.view.wind]配下のクラス群の指揮も担っている
 */
class WindSheetController(
    private val lifecycleOwner: LifecycleOwner,
    private val resources: Resources,
    private val binding: WindRadarBinding,
    private val windViewModel: WindViewModel,
    private val motionDataFlow: Flow<WindSheetManager.MotionData>,
    private val isWindModeSharedFlow: SharedFlow<Boolean>,
    private val serviceLogger: AnalysisLogger<WeatherRadarScreen>
) {
    /**
     * Works out the weekday from UTC milliseconds with the device's raw zone offset, independent
     * of the locale.
     */
    companion object {
        /**
         * Read once when the class loads. The raw offset leaves out daylight saving, so a later
         * change to the default zone is not picked up.
         */
        private val timeZoneRawOffset = TimeZone.getDefault().rawOffset
        private val weekdayNames = listOf("日", "月", "火", "水", "木", "金", "土")

        /**
         * Returns an index into weekdayNames for non-negative local times. For example, utcTime 0
         * with offset 0 gives 0 + 4 = 4, which is "木".
         */
        private fun dayIndex(utcTime: Long): Int {

            // Integer division truncates to whole local days of 86,400,000 ms. With a +9 h offset,
            // 54,000,000 ms becomes 86,400,000 / 86,400,000 = 1 day, then 1 + 4 = 5, which is "金".
            var daysSinceUnixEpoch = (utcTime + timeZoneRawOffset) / (1000L * 60 * 60 * 24 * 1)
            // Day 0 of the epoch is a Thursday (index 4)
            daysSinceUnixEpoch += 4

            return (daysSinceUnixEpoch % weekdayNames.size).toInt()

        }

        private fun weekdayName(utcTime: Long): String {
            return weekdayNames[dayIndex(utcTime)]
        }
    }

    /**
     * True only while auto-playback is running. The play button sets it, and collapseSheet clears
     * it.
     */
    var isExpanded = false
        private set
    private val radarBottomSheet: InterceptableConstraintLayout = binding.windRadarBottomSheet
    private val windFormatter = WindFormatter(resources)
    /**
     * The five dimensions below are the end points that applySheetMotion interpolates between as
     * the sheet is dragged.
     */
    private val expandedSheetHeight = resources.getDimension(R.dimen.wind_sheet_expanded_height)
    private val collapsedSheetHeight = resources.getDimension(R.dimen.wind_sheet_collapsed_height)
    private val graphMarginStart = resources.getDimension(R.dimen.wind_sheet_graph_margin_start)
    private val graphMarginEnd = resources.getDimension(R.dimen.wind_sheet_graph_margin_end)
    private val indicatorTopMarginMax = resources.getDimension(R.dimen.wind_map_indicator_margin_max)

    private val dateFormatPattern = resources.getString(R.string.wind_map_time_format)
    private val timeDescriptionFormat = resources.getString(R.string.wind_times_time_format)
    private val calmLabel = resources.getString(R.string.wind_time_speed_direction_unknown)
    private val moderateLabel = resources.getString(R.string.wind_time_speed_moderate)
    private val strongLabel = resources.getString(R.string.wind_time_speed_strong)
    private val stormLabel = resources.getString(R.string.wind_time_speed_storm)

    /**
     * A cold mapped flow, so windFormatter rebuilds the ticks for each windInfoState value on
     * every collection.
     */
    private val windInfoFlow: Flow<TimeRulerTicks> = windViewModel.windInfoState.map { windInfo ->
        windFormatter.toTimeRulerTicks(windInfo)
    }

    /**
     * A null argument is ignored, leaving whatever fetch was last requested in place.
     */
    private val pointWindArgumentsCollector = FlowCollector<WindViewModel.PointWindArguments?> { args ->
        if (args == null) return@FlowCollector
        requestPointWind(args)
    }
    private val timeRulerTicksCollector = FlowCollector<TimeRulerTicks> { timeRulerTicks ->
        applyTimeRulerTicks(timeRulerTicks)
    }
    /**
     * Emissions without an offset are dropped. A null pointWind with an offset still reaches
     * applyWindStatus, which then shows the failure texts.
     */
    private val windStatusCollector = FlowCollector<Pair<Int?, PointWind?>> { (offset, pointWind) ->
        if (offset == null) return@FlowCollector
        applyWindStatus(offset, pointWind)
    }
    /**
     * Values flagged as coming from a wind-mode change are skipped, so the graph keeps its current
     * data.
     */
    private val pointWindCollector = FlowCollector<Pair<PointWind?, Boolean>> { (pointWind, isWindModeChanged) ->
        if (isWindModeChanged) return@FlowCollector
        updateGraphPoint(pointWind)
    }
    /**
     * Like pointWindCollector, this skips values flagged as a wind-mode change and leaves the
     * label untouched.
     */
    private val addressCollector = FlowCollector<Pair<Address?, Boolean>> { (address, isWindModeChanged) ->
        if (isWindModeChanged) return@FlowCollector
        updateAddressText(address)
    }
    /**
     * Null is passed through on purpose, so updateTimeLabels can show its placeholder strings.
     */
    private val timeOffsetCollector = FlowCollector<Pair<Long, Int>?> { timeAndOffset ->
        updateTimeLabels(timeAndOffset)
    }
    private val motionCollector = FlowCollector<WindSheetManager.MotionData> { motionData ->
        applySheetMotion(motionData)
    }

    /**
     * Listeners are attached and the sheet made visible before any collector can write into the
     * views.
     */
    private fun setUpAndObserve() {
        setUpSheetListeners()
        startObservers()
    }

    /**
     * Each flow gets its own coroutine because collect suspends indefinitely, so sharing one
     * coroutine would block the rest. repeatOnLifecycle cancels collection below RESUMED and
     * restarts it on resume.
     */
    private fun startObservers() {
        jobs += lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                windViewModel.pointWindArguments.collect(pointWindArgumentsCollector)
            }
        }
        jobs += lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                windInfoFlow.collect(timeRulerTicksCollector)
            }
        }
        jobs += lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                windViewModel.offsetAndPointWind.collect(windStatusCollector)
            }
        }
        jobs += lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                windViewModel.pointWindFlow.collect(pointWindCollector)
            }
        }
        jobs += lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                windViewModel.addressFlow.collect(addressCollector)
            }
        }
        jobs += lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                windViewModel.timeOffsetFlow.collect(timeOffsetCollector)
            }
        }
        jobs += lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                motionDataFlow.collect(motionCollector)
            }
        }
        jobs += lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // The play and now buttons are shown only while the shared flow emits false.
                isWindModeSharedFlow.collect { binding.windPlayButton.isVisible = !it }
            }
        }
        jobs += lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                isWindModeSharedFlow.collect { binding.windNowButton.isVisible = !it }
            }
        }
    }

    /**
     * Holds every collector job started by startObservers. This property is initialised at
     * construction, before any call can reach startObservers.
     */
    private val jobs = mutableListOf<Job>()

    private fun cancelJobs() {
        jobs.forEach { it.cancel() }
        jobs.clear()
    }

    /**
     * Order matters: the seek bar is reset to offset 0 and the sheet hidden, pending playback is
     * removed, and then the collectors are cancelled.
     */
    private fun tearDown() {
        hideSheet()
        collapseSheet()
        cancelJobs()
    }

    private fun hideSheet() {
        binding.windTimeSeek.scrollToOffset(0)
        binding.windRadarBottomSheet.isGone = true
    }

    /**
     * The sign of the day offset picks the label: -1 means past, 0 means today, and 3 means
     * future.
     */
    private fun relativeDayLabelRes(offset: Int): Int {
        return when {
            offset < 0 -> R.string.wind_time_date_offset_past
            offset == 0 -> R.string.wind_time_date_offset_today
            else -> R.string.wind_time_date_offset_future
        }
    }

    /**
     * Rounded speeds below 1 show the calm label instead of a direction.
     */
    private fun directionLabel(status: PointWind.WindStatus): String {
        return if (status.roundedSpeed < 1f) calmLabel else status.directionExpression
    }

    /**
     * Thresholds on rounded speed: below 8 gives no label, 8 up to 15 gives moderate, 15 up to 30
     * gives strong, and 30 or more gives storm. For example, 15.0 is strong.
     */
    private fun speedLabel(status: PointWind.WindStatus): String {
        return when {
            status.roundedSpeed < 8f -> ""
            status.roundedSpeed < 15f -> moderateLabel
            status.roundedSpeed < 30f -> strongLabel
            else -> stormLabel
        }
    }

    /**
     * position + offset spans roughly 0 to 2. From 0 to 1 the overview and address fade in; from 1
     * to 2 the detail views fade in and the layout grows. At 1.5, shrinkPart is 1 and expandPart
     * is 0.5, so the seek bar height sits halfway between the collapsed and expanded heights.
     */
    private fun applySheetMotion(motionData: WindSheetManager.MotionData) {
        val allValues = motionData.position + motionData.offset
        // The address is requested only once the sheet has moved above its fully lowered state,
        // that is when the sum is above 0.
        windViewModel.setShouldFetchAddress(shouldFetchAddress = allValues > 0f)

        val shrinkPart = allValues.coerceIn(0f, 1f)

        arrayOf(binding.windOverview, binding.windAddressLabel).forEach {
            it.alpha = shrinkPart
        }

        val expandPart = (allValues - 1f).coerceIn(0f, 1f)

        arrayOf(
            binding.windTimeLabelDate, binding.windTimeLabelColon,
            binding.windTimeLabelHour, binding.windTimeLabelDayOfWeek, binding.windTimeLabelMinute,
            binding.windDirection,
            binding.windSpeed, binding.windSpeedUnit,
            binding.windDescription,
            binding.windGraphIndicator,
            binding.windGraphBackground
        ).forEach {
            it.alpha = expandPart
        }

        binding.windGraph.setActionSheetMotionOffset(expandPart)

        // The seek bar height interpolates linearly with expandPart, from the collapsed dimension
        // at 0 to the expanded one at 1.
        binding.windTimeSeek.updateLayoutParams<ViewGroup.LayoutParams> {
            height = Interpolation.lerp(collapsedSheetHeight, expandedSheetHeight, expandPart).toInt()
        }

        binding.windGraph.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            bottomMargin = Interpolation.lerp(graphMarginStart, graphMarginEnd, expandPart).toInt()
        }

        arrayOf(binding.windSheetHeaderLeft, binding.windSheetHeaderRight).forEach {
            it.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                // The header margin goes from indicatorTopMarginMax at a sum of 0 down to 0 once
                // the sum reaches 1.
                topMargin = Interpolation.lerp(indicatorTopMarginMax, 0f, shrinkPart).toInt()
            }
        }
    }

    private fun requestPointWind(pointWindArguments: WindViewModel.PointWindArguments) {
        windViewModel.fetchPointWind(
            windInfo = pointWindArguments.windInfo,
            model = pointWindArguments.model,
            center = pointWindArguments.center
        )
    }

    /**
     * The graph background and the graph receive the same value, so they always show the same
     * point.
     */
    private fun updateGraphPoint(pointWind: PointWind?) {
        binding.windGraphBackground.setWindData(pointWind)
        binding.windGraph.setPointWind(pointWind)
        // The indicator is hidden if pointWind is null
        binding.windGraphIndicator.isVisible = pointWind != null
    }

    /**
     * There are three cases. Null falls back to the coordinates of lastPoint, or to empty text
     * with an invalid-address description when there is no point. Address.EMPTY blanks the label.
     * Any other address is formatted.
     */
    private fun updateAddressText(address: Address?) {
        if (address == null) {
            val point = windViewModel.lastPoint
            if (point != null) {
                with(formatCoordinates(point)) {
                    binding.windAddressLabel.text = this
                    binding.windAddressLabel.contentDescription = this
                }
            } else {
                binding.windAddressLabel.text = ""
                binding.windAddressLabel.contentDescription = resources.getString(R.string.wind_address_label_invalid)
            }
        } else if (address == Address.EMPTY) {
            binding.windAddressLabel.text = ""
            binding.windAddressLabel.contentDescription = null
        } else {
            binding.windAddressLabel.contentDescription = null
            binding.windAddressLabel.text = formatAddressLabel(address)
        }
    }

    /**
     * A null pair fills both the collapsed and the expanded labels with placeholder resources and
     * invalid accessibility descriptions, then returns.
     */
    private fun updateTimeLabels(timeAndOffset: Pair<Long, Int>?) {
        if (timeAndOffset == null) {
            binding.windCollapsedDate.text = "--(-)"
            binding.windCollapsedTime.setText(R.string.wind_time_date_offset_unknown)
            binding.windCollapsedDateOffset.setText(R.string.wind_time_date_offset)

            binding.windTimeLabelHour.setText(R.string.wind_time_digit_invalid)
            binding.windTimeLabelMinute.setText(R.string.wind_time_digit_invalid)
            binding.windTimeLabelDate.setText(R.string.wind_time_digit_invalid)
            binding.windTimeLabelDayOfWeek.setText(R.string.wind_time_date_unknown)

            val invalidDateLabelDescription = resources.getString(R.string.wind_times_time_invalid)
            binding.windTimeLabel.contentDescription = invalidDateLabelDescription
            binding.windTimeSeek.contentDescription = resources.getString(R.string.wind_times_scroller_label, invalidDateLabelDescription)

            return
        }

        val (time, offset) = timeAndOffset
        // The date text comes from DateFormat in the device's zone, while the weekday comes from
        // weekdayName's raw-offset arithmetic.
        val dateString = DateFormat.format(dateFormatPattern, time)
        val weekday = weekdayName(time)
        val formattedDate = resources.getString(R.string.wind_time_date, weekday)
        binding.windTimeLabelDate.text = dateString
        binding.windTimeLabelDayOfWeek.text = formattedDate
        binding.windCollapsedDate.text = "$dateString$formattedDate"
        binding.windCollapsedDateOffset.text = resources.getString(relativeDayLabelRes(offset))

        // "H:mm" gives strings such as "7:05", which split into the hour "7" and the minute "05".
        // The pattern always has exactly one colon, so the destructuring finds two parts.
        val hour = DateFormat.format("H:mm", time)
        val (hourA, minuteA) = hour.split(":")
        binding.windTimeLabelHour.text = hourA
        binding.windTimeLabelMinute.text = minuteA
        binding.windCollapsedTime.text = """${hourA}:${minuteA}"""

        val description = DateFormat.format(timeDescriptionFormat, time)
        binding.windTimeLabel.contentDescription = description
        binding.windTimeSeek.contentDescription = resources.getString(R.string.wind_times_scroller_label, description)
    }

    private fun applyTimeRulerTicks(timeRulerTicks: TimeRulerTicks) {
        binding.windTimeRuler.setTimeRulerTicks(timeRulerTicks)
        binding.windTimeSeek.setTimeRulerTicks(timeRulerTicks)
    }

    /**
     * Three outcomes are possible. PointWind.EMPTY clears every text. A status found for the
     * offset fills the views. A null pointWind, or no status for the offset, shows the failure
     * strings.
     */
    private fun applyWindStatus(offset: Int, pointWind: PointWind?) {
        if (pointWind == PointWind.EMPTY) {
            binding.windOverview.text = ""
            binding.windDirection.text = ""
            binding.windSpeed.text = ""
            binding.windDescription.text = ""
            binding.windSpeedGroup.contentDescription = null
            return
        }

        val windStatus = pointWind?.getStatusByOffset(offset)
        if (windStatus != null) {
            binding.windOverview.text = windStatus.overview
            binding.windDirection.text = directionLabel(windStatus)
            binding.windSpeed.text = windStatus.speedString
            binding.windDescription.text = speedLabel(windStatus)
            // Screen readers get the speed with its unit appended, for example "12m/s".
            binding.windSpeedGroup.contentDescription = windStatus.speedString + "m/s"
        } else {
            binding.windOverview.text = "情報を取得できませんでした"
            binding.windDirection.text = "--"
            binding.windSpeed.text = "--"
            binding.windDescription.text = "---"
            binding.windSpeedGroup.contentDescription = null
        }
    }

    /**
     * Stops playback by removing any pending autoScrollRunnable, then restores the expand icon,
     * white tint, blue background and label. It is called from tearDown, seek touches, the
     * runnable's end and both buttons.
     */
    fun collapseSheet() {
        radarBottomSheet.removeCallbacks(autoScrollRunnable)
        binding.windPlayButton.setImageResource(R.drawable.ic_wind_arrow_expand)
        binding.windPlayButton.drawable.setTint(resources.getColor(R.color.white, null))
        binding.windPlayButton.setBackgroundResource(R.drawable.bg_circle_blue)
        binding.windPlayButton.contentDescription = resources.getString(R.string.wind_sheet_expand_label)
        isExpanded = false
    }

    /**
     * Scrolls before checking the range. With timeOffset 5 and range 0..10, it moves to 6 and
     * reposts itself after 1500 ms. From 10, the next offset 11 falls outside the range, so
     * playback collapses and no repost is made.
     */
    private val autoScrollRunnable = object : Runnable {
        override fun run() {
            val nextOffset = windViewModel.timeOffset + 1
            binding.windTimeSeek.scrollToOffset(nextOffset, true)
            val offsetRange = binding.windTimeSeek.offsetRange
            if (nextOffset !in offsetRange.first..offsetRange.last) {
                collapseSheet()
                return
            }
            radarBottomSheet.postDelayed(this, 1500L)
        }
    }

    private fun setUpSheetListeners() {
        // Touching the seek bar stops playback, so the user's scroll is not overridden.
        binding.windTimeSeek.setTouchStartListener {
            collapseSheet()
        }

        binding.windTimeSeek.setDragUpListener {
            serviceLogger.logClick(serviceLogger.screen.beaconClicks.dragUp())
        }

        binding.windPlayButton.setOnClickListener {
            if (isExpanded) {
                collapseSheet()
                serviceLogger.logClick(serviceLogger.screen.beaconClicks.stop())
                serviceLogger.logServiceClick(serviceLogger.screen.serviceClicks.play())
            } else {
                // Playback is not started while a finger is on the seek bar.
                if (binding.windTimeSeek.isTouching) return@setOnClickListener
                isExpanded = true
                binding.windPlayButton.setImageResource(R.drawable.ic_wind_arrow_collapse)
                binding.windPlayButton.drawable.setTint(resources.getColor(R.color.gray_182, null))
                binding.windPlayButton.setBackgroundResource(R.drawable.bg_circle_light_gray)
                binding.windPlayButton.contentDescription = resources.getString(R.string.wind_sheet_collapse_label)
                // Starting playback from the last offset first rewinds to 0, so the first tick has
                // room to advance.
                if (windViewModel.timeOffset == binding.windTimeSeek.offsetRange.last) {
                    binding.windTimeSeek.scrollToOffset(0, true)
                }
                // The first step is delayed like every later one, so offsets advance every 1500 ms
                // after the tap.
                radarBottomSheet.postDelayed(autoScrollRunnable, 1500)
                serviceLogger.logClick(serviceLogger.screen.beaconClicks.play())
                serviceLogger.logServiceClick(serviceLogger.screen.serviceClicks.stop())
            }
        }

        // Stops any playback, jumps to offset 0 and asks the view model to refetch the wind info.
        binding.windNowButton.setOnClickListener {
            if (isExpanded) {
                collapseSheet()
            }
            binding.windTimeSeek.scrollToOffset(0, true)
            serviceLogger.logClick(serviceLogger.screen.beaconClicks.now())
            windViewModel.fetchWindInfo()
        }

        // Undone by hideSheet during tearDown.
        binding.windRadarBottomSheet.isVisible = true
    }

    /**
     * Meant to be called once. Each true emission while RESUMED runs setUpAndObserve, and each
     * false emission runs tearDown.
     */
    fun setUp() {
        lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                isWindModeSharedFlow.collect { isWindMode ->
                    if (isWindMode) setUpAndObserve() else tearDown()
                }
            }
        }
    }

    /**
     * The hemisphere words come from the signs, and the absolute values are printed with one
     * decimal. For example, -33.87 and 151.21 become south "33.9" and east "151.2". String.format
     * uses the default locale, so the decimal separator follows it.
     */
    private fun formatCoordinates(point: Point): String {
        return resources.getString(
            R.string.wind_address_label_coordinates_format,
            if (point.latitude() < 0) {
                resources.getString(R.string.wind_address_direction_south)
            } else {
                resources.getString(R.string.wind_address_direction_north)
            },
            String.format("%.1f", Math.abs(point.latitude())),
            if (point.longitude() < 0) {
                resources.getString(R.string.wind_address_direction_west)
            } else {
                resources.getString(R.string.wind_address_direction_east)
            },
            String.format("%.1f", Math.abs(point.longitude()))
        )
    }

    /**
     * substringBeforeLast returns "" when autonomyName is absent, leaving only autonomyName. For
     * addressLine "A-B-C" and autonomyName "B", the label text is "A-" + "B" = "A-B".
     */
    private fun formatAddressLabel(address: Address): String {
        return resources.getString(
            R.string.wind_address_label_ac_format,
            address.addressLine.substringBeforeLast(address.autonomyName, "") + address.autonomyName
        )
    }
}
