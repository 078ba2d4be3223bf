/*
 * Drives the rain-mode content of the radar screen's action sheet. When a mode transition enters
 * rain mode, it requests a sheet height, inflates or reuses the sheet layout, adds it to the
 * action sheet container and starts collecting view-model flows; leaving rain mode stops
 * auto-play, removes the view, cancels those collections and drops the binding. The collected
 * flows fill in the address, forecast, time labels, rain strength, accessibility text and time
 * ruler, while the time seek's offset flows back into the rain view model. Sheet drag motion is
 * turned into fractions that fade, resize and move views, and auto-play advances the seek one
 * offset per posted runnable. Most methods return early while the binding is null, so they do
 * nothing when the sheet is not shown.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.sheet

import jp.co.weltalin.android.weather.core.radar.map.point.PointRadar
import jp.co.weltalin.android.weather.feature.common.ui.LifecycleCollector
import jp.co.weltalin.android.weather.feature.radar.databinding.SheetBinding
import jp.co.weltalin.android.weather.core.util.TimeUtils
import jp.co.weltalin.android.weather.core.common.geocoder.GeolocationAddress
import jp.co.weltalin.android.weather.feature.common.ui.MathUtils.lerp
import jp.co.weltalin.android.weather.feature.radar.databinding.ActivityRadarBinding
import android.text.format.DateFormat
import android.util.TypedValue
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.accessibility.AccessibilityManager
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.FragmentActivity
import com.mapbox.maps.CameraState
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.feature.log.radar.RadarLogger
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.radar.impl.RadarViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.RainViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.view.LayerItemFactory
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.view.TimeRulerTicks
import jp.co.weltalin.android.weather.feature.radar.impl.view.InterceptableFrameLayout
import jp.co.weltalin.android.weather.tool.util.extension.hasValue
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * motionDataStream supplies the sheet's drag position for applySheetMotion, and heightRequest
 * receives the initial height together with the list of heights the sheet may settle at.
 */
class RainSheetController constructor(
    private val activity: FragmentActivity,
    activityBinding: ActivityRadarBinding,
    private val motionDataStream: Flow<ActionSheetManager.MotionData>,
    private val heightRequest: (ActionSheetManager.SheetHeight, List<ActionSheetManager.SheetHeight>) -> Unit,
) {

    /**
     * Obtained with activity.viewModels(), so these instances are scoped to the activity and
     * shared with anything else in it that asks for the same types.
     */
    private val radarViewModel: RadarViewModel by activity.viewModels()

    private val rainViewModel: RainViewModel by activity.viewModels()

    private val radarLogger: RadarLogger by activity.viewModels()

    private val resources = activity.resources
    private val actionSheet: InterceptableFrameLayout = activityBinding.actionSheet
    /**
     * One params instance is reused each time the sheet root is added, so the sheet always fills
     * the action sheet container.
     */
    private val sheetLayoutParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT,
    )
    private val seekHelper: LayerItemFactory = LayerItemFactory(activity)

    /**
     * getDimension returns pixel values, which is why the text sizes below are applied with
     * COMPLEX_UNIT_PX.
     */
    private val heightLarge: Float = resources.getDimension(R.dimen.radar_sheet_rain_seek_height_large)
    private val heightMiddle: Float = resources.getDimension(R.dimen.radar_sheet_rain_seek_height_middle)
    private val heightSmall: Float = resources.getDimension(R.dimen.radar_sheet_rain_seek_height_small)
    private val colonOffsetStart: Float = resources.getDimension(R.dimen.radar_sheet_colon_offset_start)
    private val colonOffsetEnd: Float = resources.getDimension(R.dimen.radar_sheet_colon_offset_end)
    private val datePattern: String = activity.getString(R.string.radar_sheet_date_format)
    private val accessibilityTimePattern: String = activity.getString(R.string.radar_sheet_time_description_format)

    private val rainGraphMarginLarge: Float = resources.getDimension(R.dimen.radar_sheet_rain_graph_margin_large)
    private val rainGraphMarginSmall: Float = resources.getDimension(R.dimen.radar_sheet_rain_graph_margin_small)
    private val leftMargin: Float = resources.getDimension(R.dimen.radar_sheet_reload_spacing_start)
    private val rightMargin: Float = resources.getDimension(R.dimen.radar_sheet_reload_spacing_end)
    private val reloadButtonMargin: Float = resources.getDimension(R.dimen.radar_sheet_reload_margin)

    private val rainGraphWidthFull: Float = resources.getDimension(R.dimen.radar_sheet_forecast_width_full)
    private val rainGraphWidthCompact: Float = resources.getDimension(R.dimen.radar_sheet_forecast_width_compact)

    private val timeLabelMarginLarge: Float = resources.getDimension(R.dimen.radar_sheet_time_label_margin_large)
    private val timeLabelMarginSmall: Float = resources.getDimension(R.dimen.radar_sheet_time_label_margin_small)
    private val colonTextSizeLarge: Float = resources.getDimension(R.dimen.radar_sheet_time_text_size_large)
    private val colonTextSizeSmall: Float = resources.getDimension(R.dimen.radar_sheet_time_text_size_small)
    private val timeTextSizeLarge: Float = resources.getDimension(R.dimen.radar_sheet_date_text_size_large)
    private val timeTextSizeSmall: Float = resources.getDimension(R.dimen.radar_sheet_date_text_size_small)
    private val dayTextSizeLarge: Float = resources.getDimension(R.dimen.radar_sheet_day_text_size_large)
    private val dayTextSizeSmall: Float = resources.getDimension(R.dimen.radar_sheet_day_text_size_small)

    private val addressSuffix: String = resources.getString(R.string.radar_sheet_address_suffix)

    /**
     * Cold flow that only runs while collected in startObservers; it re-emits whenever either
     * source emits. A point radar that is non-null and not equal to PointRadar.empty() takes
     * priority, otherwise the ticks come from the layer set.
     */
    private val timeRulerTicksFlow: Flow<TimeRulerTicks?> = combine(
        rainViewModel.getLayerSetFlow(),
        rainViewModel.getPointRadarFlow(),
    ) { layerSet, pointRadar ->
        if (pointRadar != null && pointRadar != PointRadar.empty()) {
            seekHelper.forPointRadar(pointRadar)
        } else {
            seekHelper.forLayerSet(layerSet)
        }
    }

    /**
     * Set by ensureSheetBinding and cleared by removeSheetView; null both before the first show
     * and after leaving rain mode.
     */
    private var binding: SheetBinding? = null

    /**
     * Collections started by setUpSheetView and startObservers, all cancelled together by
     * cancelJobs when the sheet is removed.
     */
    private val jobs: ArrayList<Job> = ArrayList()

    /**
     * True from a play click that starts auto-play until stopAutoPlay runs.
     */
    private var playing: Boolean = false

    /**
     * Width of the state label, captured only while alphaLarge is 0 and reused for the reload
     * button position while the sheet is expanding.
     */
    private var labelWidth: Int = 0

    /**
     * Each run moves the seek one offset forward and reschedules itself after 900 ms while the new
     * offset is still inside offsetRange. Example with range 0..6: at offset 5 it scrolls to 6 and
     * posts again; at offset 6 it asks for 7, which is outside the range, so auto-play stops.
     */
    private val autoPlayRunnable = object : Runnable {
        override fun run() {
            val sheet = binding ?: return
            val currentOffset = rainViewModel.getCurrentOffset()
            sheet.timeSeek.scrollToOffset(currentOffset + 1, true)
            val offsetRange = sheet.timeSeek.offsetRange
            if (currentOffset + 1 in offsetRange) {
                sheet.root.postDelayed(this, 900)
            } else {
                stopAutoPlay()
            }
        }
    }

    /**
     * Starts at LARGE when the hint should be shown and at MIDDLE otherwise, while allowing all
     * three heights.
     */
    private fun requestSheetHeight() {
        val current = if (radarViewModel.shouldShowHint()) {
            ActionSheetManager.SheetHeight.LARGE
        } else {
            ActionSheetManager.SheetHeight.MIDDLE
        }
        heightRequest(
            current,
            listOf(
                ActionSheetManager.SheetHeight.SMALL,
                ActionSheetManager.SheetHeight.MIDDLE,
                ActionSheetManager.SheetHeight.LARGE,
            )
        )
    }

    /**
     * Every camera state pushes its center to the rain view model as the location to query.
     */
    private fun onCameraChanged(point: CameraState) {
        rainViewModel.updateLocation(point.center)
    }

    /**
     * Three states: a null address shows the error view, an address equal to
     * GeolocationAddress.empty() hides everything without an error, and any other address shows
     * the text. Only addresses whose detailCode has a value get the suffix, the detail indicator
     * and a tap that opens the detail dialog.
     */
    private fun updateAddress(address: GeolocationAddress?) {
        val sheet = binding ?: return
        if (address == null) {
            sheet.addressText.text = ""
            sheet.addressText.contentDescription = activity.getString(R.string.radar_sheet_address_error)
            sheet.addressError.isVisible = true
            sheet.addressArea.isVisible = false
            sheet.goDetail.isVisible = false
        } else if (address == GeolocationAddress.empty()) {
            sheet.addressText.contentDescription = null
            sheet.addressText.text = ""
            sheet.addressError.isVisible = false
            sheet.addressArea.isVisible = false
            sheet.goDetail.isVisible = false
        } else {
            sheet.addressText.contentDescription = null
            sheet.addressError.isVisible = false
            sheet.addressArea.isVisible = true
            if (address.detailCode.hasValue()) {
                sheet.addressText.text = address.displayText + addressSuffix
                sheet.goDetail.isVisible = true
                sheet.addressArea.setOnClickListener {
                    GoDetailDialog.show(activity, address)
                    radarLogger.logAddressTap()
                    radarViewModel.experiencedAreaWeather()
                }
            } else {
                sheet.addressText.text = address.displayText
                sheet.goDetail.isVisible = false
                // setOnClickListener marks a view clickable even when given null, so clickable has
                // to be cleared afterwards.
                sheet.addressArea.setOnClickListener(null)
                sheet.addressArea.isClickable = false
            }
        }
    }

    private fun setTimeSeekDescription(string: String) {
        val sheet = binding ?: return
        sheet.timeSeek.contentDescription = string
    }

    private fun updateLocationButton(location: RadarViewModel.MapLocationState) {
        val sheet = binding ?: return
        // Only MATCH_CENTER_FINE gets the highlighted icon and background; every other state
        // clears the background.
        if (location == RadarViewModel.MapLocationState.MATCH_CENTER_FINE) {
            sheet.locationButton.setImageResource(R.drawable.radar_sheet_location_fine)
            sheet.locationButton.setBackgroundResource(R.drawable.radar_sheet_location_fine_background)
        } else {
            sheet.locationButton.setImageResource(R.drawable.radar_sheet_location)
            sheet.locationButton.background = null
        }
    }

    /**
     * position is the motion index plus its fractional offset. alphaSmall covers index 0 to 1 and
     * alphaLarge covers 1 to 2. Example: index 1 with offset 0.4 gives position 1.4, alphaSmall 1
     * and alphaLarge 0.4; index 0 with offset 0.5 gives alphaSmall 0.5 and alphaLarge 0.
     */
    private fun applySheetMotion(motion: ActionSheetManager.MotionData) {
        val sheet = binding ?: return

        val position = motion.position + motion.offset
        // Recorded only once the sheet has settled at position 2, not while it is being dragged
        // there.
        if (motion.isIdle && motion.position == 2) {
            radarViewModel.experiencedExpandRain()
        }

        // Fetching is turned off whenever position is 0 or below.
        rainViewModel.setFetchEnabled(position > 0)

        val alphaSmall = position.coerceIn(0f, 1f)
        arrayOf(
            sheet.forecastText,
            sheet.forecastError,
            sheet.addressArea,
            sheet.locationButton,
            sheet.addressText,
            sheet.addressError,
            sheet.goDetail,
            sheet.rainGraph,
        ).forEach {
            it.alpha = alphaSmall
        }

        // 1: summary and address are tappable unless the sheet is at position 0
        val middleEnabled = motion.position != 0
        sheet.forecastText.isEnabled = middleEnabled
        sheet.addressArea.isEnabled = middleEnabled

        // 2: fade in the views shown on the large sheet
        val alphaLarge = (position - 1).coerceIn(0f, 1f)
        arrayOf(
            sheet.rainStrengthText,
            sheet.graphIndicator,
            sheet.graphView,
        ).forEach {
            it.alpha = alphaLarge
        }

        // 3: change height based on action sheet's position
        sheet.timeSeek.updateLayoutParams<ViewGroup.LayoutParams> {
            // The integer position chooses the range: at 0 the height follows alphaSmall between
            // the small and middle heights, otherwise alphaLarge between the middle and large
            // heights.
            height = if (motion.position == 0) {
                lerp(heightSmall, heightMiddle, alphaSmall)
            } else {
                lerp(heightMiddle, heightLarge, alphaLarge)
            }.toInt()
        }

        // 4: rain graph motion offset
        sheet.rainGraph.setActionSheetMotionOffset(alphaLarge)

        // 5: rain graph bottom margin
        sheet.rainGraph.layoutParams =
            (sheet.rainGraph.layoutParams as ViewGroup.MarginLayoutParams).apply {
                bottomMargin = lerp(rainGraphMarginLarge, rainGraphMarginSmall, alphaLarge).toInt()
            }

        // 6: time label text sizes and margins
        applyTextLayout(sheet, alphaLarge)

        // 7: scale forecast summary and error text
        val rainGraphScale = lerp(1f, rainGraphWidthCompact / rainGraphWidthFull, alphaLarge)
        sheet.forecastText.scaleX = rainGraphScale
        sheet.forecastText.scaleY = rainGraphScale
        sheet.forecastError.scaleX = rainGraphScale
        sheet.forecastError.scaleY = rainGraphScale

        // 8: reload button position
        if (alphaLarge == 0f) {
            labelWidth = sheet.timeLabelState.width
        }
        val buttonStartOffset = lerp(timeLabelMarginLarge, timeLabelMarginSmall, alphaLarge).toInt() + labelWidth
        // Half the root width minus the label offset and both spacings. At alphaLarge 0 the
        // buttonWidth term drops out, leaving marginStart at buttonStartOffset plus
        // reloadButtonMargin; at 1 the whole buttonWidth is added.
        val buttonWidth = sheet.root.width / 2 - buttonStartOffset - leftMargin - rightMargin
        sheet.reloadButton.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            marginStart = (buttonWidth * alphaLarge + buttonStartOffset + reloadButtonMargin).toInt()
        }
    }

    /**
     * Nothing is announced for an empty string, without a binding, without an accessibility
     * service, or while accessibility is disabled.
     */
    private fun announceAccessibility(string: String) {
        if (string.isEmpty()) return
        val sheet = binding ?: return
        val accessibilityManager =
            ContextCompat.getSystemService(activity, AccessibilityManager::class.java) ?: return
        if (!accessibilityManager.isEnabled) return
        sheet.root.announceForAccessibility(string)
    }

    /**
     * A null radar shows the error view and hides the graph indicator. The rain graph then
     * receives PointRadar.empty(), while graphView receives null.
     */
    private fun updateForecast(rain: PointRadar?) {
        val sheet = binding ?: return
        if (rain != null) {
            sheet.forecastText.text = rain.announceText
            sheet.forecastError.isVisible = false
            sheet.graphIndicator.isVisible = true
        } else {
            sheet.forecastText.text = ""
            sheet.forecastError.isVisible = true
            sheet.graphIndicator.isVisible = false
        }
        if (rain != null && rain.targetIndex >= 0) {
            // Relative distance from the current index to the target, fixed when this radar
            // arrives; for example targetIndex 5 and currentIndex 2 make the tap scroll forward by
            // 3.
            val neededOffset = rain.targetIndex - rain.currentIndex
            sheet.forecastText.setOnClickListener {
                sheet.timeSeek.scrollToOffset(neededOffset, true, 250)
            }
        } else {
            sheet.forecastText.setOnClickListener(null)
            sheet.forecastText.isClickable = false
        }
        sheet.rainGraph.setRadarData(rain ?: PointRadar.empty())
        sheet.graphView.setRadarPoint(rain)
    }

    /**
     * A null pair puts placeholders in all labels and hides the state label. Otherwise the sign of
     * the offset selects now, future or past.
     */
    private fun updateTimeLabels(timeAndOffset: Pair<Long, Int>?) {
        val sheet = binding ?: return
        if (timeAndOffset == null) {
            sheet.hourText.setText(R.string.radar_sheet_time_placeholder)
            sheet.minuteText.setText(R.string.radar_sheet_time_placeholder)
            sheet.dateText.setText(R.string.radar_sheet_time_placeholder)
            sheet.timeLabelDayOfWeek.setText(R.string.radar_sheet_day_of_week_placeholder)
            sheet.timeLabelState.isInvisible = true
            sheet.timeLabelContainer.contentDescription = activity.getString(R.string.radar_sheet_time_description_empty)
        } else {
            val (timeEpoch, offset) = timeAndOffset
            sheet.timeLabelState.setText(
                when {
                    offset == 0 -> R.string.radar_sheet_time_state_now
                    offset > 0 -> R.string.radar_sheet_time_state_future
                    else -> R.string.radar_sheet_time_state_past
                }
            )
            sheet.timeLabelState.isVisible = true
            sheet.dateText.text = DateFormat.format(datePattern, timeEpoch)
            sheet.timeLabelDayOfWeek.text = activity.getString(R.string.radar_sheet_day_of_week_format, TimeUtils.dayOfWeekText(timeEpoch))
            // Splits the formatted time on its colon, so 9:05 becomes "9" and "05".
            val (hour, minute) = DateFormat.format("H:mm", timeEpoch).split(":")
            sheet.hourText.text = hour
            sheet.minuteText.text = minute
            // The accessibility time text and the state text are joined with the default ", "
            // separator.
            sheet.timeLabelContainer.contentDescription = listOf(
                DateFormat.format(accessibilityTimePattern, timeEpoch),
                sheet.timeLabelState.text,
            ).joinToString()
            // The reload button is shown only away from offset 0; a null pair leaves its
            // visibility as it was.
            sheet.reloadButton.isVisible = offset != 0
        }
    }

    /**
     * A null value is ignored, so the previous ticks stay on both views. The ruler and the seek
     * always receive the same ticks.
     */
    private fun updateTimeRuler(timeRulerTicks: TimeRulerTicks?) {
        val sheet = binding ?: return
        if (timeRulerTicks == null) return
        sheet.timeRuler.setTicks(timeRulerTicks)
        sheet.timeSeek.updateTimeRulerTicks(timeRulerTicks)
    }

    /**
     * stopAutoPlay needs the binding, so it runs before the binding is cleared; the jobs are
     * cancelled before the binding is dropped.
     */
    private fun removeSheetView() {
        val sheet = binding ?: return
        stopAutoPlay()
        actionSheet.removeView(sheet.root)
        cancelJobs()
        binding = null
    }

    /**
     * Runs only for a freshly inflated binding. It forwards every seek offset to the rain view
     * model, stops auto-play on touch and logs on drag-up.
     */
    private fun setUpSheetView(binding: SheetBinding) {
        jobs += LifecycleCollector.collect(binding.timeSeek.progressOffsetFlow, activity) {
            rainViewModel.setOffset(it)
        }
        binding.timeSeek.setTouchStartListener {
            stopAutoPlay()
        }
        binding.timeSeek.setDragUpListener {
            radarLogger.logSliderTap()
            radarViewModel.experiencedTimeSeek()
        }
        binding.playButton.setOnClickListener {
            onPlayClick(binding)
        }
        binding.reloadButton.setOnClickListener { onNowClick() }
    }

    /**
     * While playing, a tap stops auto-play. Otherwise it is ignored during a touch on the seek; if
     * the current offset is the last one it rewinds to 0 first, and the first step comes 900 ms
     * later.
     */
    private fun onPlayClick(binding: SheetBinding) {
        radarViewModel.experiencedTimeSeek()
        if (playing) {
            stopAutoPlay()
            radarLogger.logPsTap()
        } else {
            if (binding.timeSeek.isTouching()) return
            playing = true
            binding.playButton.setImageResource(R.drawable.radar_sheet_pause)
            binding.playButton.contentDescription = activity.getString(R.string.radar_sheet_pause)
            if (rainViewModel.getCurrentOffset() == binding.timeSeek.offsetRange.last) {
                binding.timeSeek.scrollToOffset(0, true)
            }
            binding.root.postDelayed(autoPlayRunnable, 900)
            radarLogger.logSlideTap()
        }
    }

    /**
     * Refetches the layer set and the point radar for the last point, then returns the seek to
     * offset 0, which also stops auto-play.
     */
    private fun onNowClick() {
        rainViewModel.fetchLayerSet()
        rainViewModel.fetchPointRadarForLastPoint()
        resetTimeSeek()
        radarLogger.updateMode()
        radarLogger.logAsheetRedrawTap()
    }

    /**
     * Called by showSheet after the binding exists. Every collection is added to jobs so that
     * cancelJobs ends it when the sheet is removed.
     */
    private fun startObservers() {
        jobs += LifecycleCollector.collect(radarViewModel.cameraStates(), activity) {
            onCameraChanged(it)
        }
        jobs += LifecycleCollector.collect(radarViewModel.mapLocationStates(), activity) {
            updateLocationButton(it)
        }
        jobs += LifecycleCollector.collect(motionDataStream, activity) {
            applySheetMotion(it)
        }
        jobs += LifecycleCollector.collect(rainViewModel.getAddressFlow(), activity) {
            updateAddress(it)
        }
        jobs += LifecycleCollector.collect(rainViewModel.getPointRadarFlow(), activity) {
            updateForecast(it)
        }
        jobs += LifecycleCollector.collect(rainViewModel.getTimeAndOffsetFlow(), activity) {
            updateTimeLabels(it)
        }
        jobs += LifecycleCollector.collect(rainViewModel.getAnnounceFlow(), activity) {
            announceAccessibility(it)
        }
        jobs += LifecycleCollector.collect(rainViewModel.getGraphDescriptionFlow(), activity) {
            setTimeSeekDescription(it)
        }
        jobs += LifecycleCollector.collect(rainViewModel.getRainStrengthFlow(), activity) { (pointRadar, offset) ->
            updateSelectedValue(pointRadar, offset)
        }
        jobs += LifecycleCollector.collect(timeRulerTicksFlow, activity) {
            updateTimeRuler(it)
        }
    }

    /**
     * A null offset leaves the text unchanged. When there is no item at the offset, the text is
     * empty if rain equals PointRadar.empty(), otherwise the fixed placeholder. For the
     * placeholder, the content description uses the "none" string instead of the raw text.
     */
    private fun updateSelectedValue(rain: PointRadar?, offset: Int?) {
        val sheet = binding ?: return
        if (offset != null) {
            val value = rain?.getItem(offset)?.strengthText ?: if (rain == PointRadar.empty()) "" else "\uff0d"
            sheet.rainStrengthText.text = value
            val description = if (value == "\uff0d") {
                activity.getString(R.string.radar_sheet_rain_strength_none)
            } else {
                value
            }
            sheet.rainStrengthText.contentDescription = description
        }
    }

    /**
     * The height request comes first and the seek is reset to 0 before observers start, so the
     * first offsets collected start from the beginning.
     */
    private fun showSheet() {
        requestSheetHeight()
        val binding = ensureSheetBinding()
        actionSheet.addView(binding.root, sheetLayoutParams)
        binding.timeSeek.scrollToOffset(0)
        startObservers()
    }

    /**
     * Colon, hour and minute share one size. The colon's end margin is colonWidth times alphaLarge
     * times 2: with a root width of 1080 and offsets of 40 and 60, colonWidth is 440, so the
     * margin is 0 at alphaLarge 0 and 440 at 0.5.
     */
    private fun applyTextLayout(sheet: SheetBinding, alphaLarge: Float) {
        val colonTextSize = lerp(colonTextSizeLarge, colonTextSizeSmall, alphaLarge)
        sheet.timeLabelColon.setTextSize(TypedValue.COMPLEX_UNIT_PX, colonTextSize)
        sheet.hourText.setTextSize(TypedValue.COMPLEX_UNIT_PX, colonTextSize)
        sheet.minuteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, colonTextSize)

        val timeLabelMargin = lerp(timeLabelMarginLarge, timeLabelMarginSmall, alphaLarge).toInt()
        sheet.timeLabelDayOfWeek.updateLayoutParams<MarginLayoutParams> {
            marginEnd = timeLabelMargin
        }
        sheet.timeLabelState.updateLayoutParams<MarginLayoutParams> {
            marginStart = timeLabelMargin
        }

        val dateTextSize = lerp(timeTextSizeLarge, timeTextSizeSmall, alphaLarge)
        sheet.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateTextSize)

        val dayTextSize = lerp(dayTextSizeLarge, dayTextSizeSmall, alphaLarge)
        sheet.timeLabelDayOfWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX, dayTextSize)
        sheet.timeLabelState.setTextSize(TypedValue.COMPLEX_UNIT_PX, dayTextSize)

        val colonWidth = sheet.root.width / 2 - colonOffsetStart - colonOffsetEnd
        sheet.timeLabelColon.updateLayoutParams<MarginLayoutParams> {
            marginEnd = (colonWidth * alphaLarge * 2).toInt()
        }
    }

    /**
     * The list is cleared after cancelling so that the next show starts with only its own jobs.
     */
    private fun cancelJobs() {
        jobs.forEach { it.cancel() }
        jobs.clear()
    }

    /**
     * Reuses an existing binding; only a new inflation, made with attachToRoot false because
     * showSheet adds it itself, is wired up by setUpSheetView.
     */
    private fun ensureSheetBinding(): SheetBinding {
        return binding ?: SheetBinding.inflate(activity.layoutInflater, actionSheet, false)
            .also {
                binding = it
                setUpSheetView(it)
            }
    }

    companion object

    /**
     * Removal runs before showing, so a rain-to-rain transition rebuilds the sheet. This
     * collection is not added to jobs, so cancelJobs leaves it running.
     */
    fun start() {
        LifecycleCollector.collect(radarViewModel.modeTransitions(), activity) { transition ->
            if (transition.previous == RadarMode.RAIN) {
                removeSheetView()
            }
            if (transition.next == RadarMode.RAIN) {
                showSheet()
            }
        }
    }

    /**
     * Stops auto-play and returns the seek to offset 0.
     */
    fun resetTimeSeek() {
        val sheet = binding ?: return
        stopAutoPlay()
        sheet.timeSeek.scrollToOffset(0)
    }

    /**
     * Removes any pending auto-play step and restores the play icon and description. Without a
     * binding nothing happens, and playing keeps its value.
     */
    fun stopAutoPlay() {
        val sheet = binding ?: return
        sheet.root.removeCallbacks(autoPlayRunnable)
        sheet.playButton.setImageResource(R.drawable.radar_sheet_play)
        sheet.playButton.contentDescription = activity.getString(R.string.radar_sheet_play)
        playing = false
    }
}
