/*
 * Drives the snow-depth panel of the radar screen's action sheet, inflating it when the radar mode
 * switches to SNOW_DEPTH and tearing it down when the mode leaves it. While the panel is shown,
 * lifecycle-bound collections feed camera, map location, address, point forecast, time, tick and
 * announcement flows into its views, and each collection's Job is kept so detaching can cancel it.
 * The time seek pushes its offsets into SnowDepthViewModel, and a 900 ms Runnable plays the
 * timeline by stepping that offset forward. Sheet drag motion becomes two ratios that fade, resize
 * and move the panel's views. The binding is nullable, and every view update returns early while
 * it is null.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.sheet

import jp.co.weltalin.android.weather.feature.common.ui.LifecycleCollector
import jp.co.weltalin.android.weather.core.radar.map.point.PointSnowDepth
import jp.co.weltalin.android.weather.feature.radar.databinding.SnowDepthSheetBinding
import jp.co.weltalin.android.weather.core.util.TimeUtils
import jp.co.weltalin.android.weather.core.common.geocoder.GeolocationAddress
import jp.co.weltalin.android.weather.feature.common.ui.MathUtils
import android.text.format.DateFormat
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.mapbox.maps.CameraState
import jp.co.weltalin.android.weather.feature.radar.databinding.ActivityRadarBinding
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.feature.log.radar.RadarLogger
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.radar.impl.RadarViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.SnowDepthViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.view.LayerItemFactory
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.view.TimeRulerTicks
import jp.co.weltalin.android.weather.tool.util.extension.hasValue
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * heightRequest receives the preferred sheet height plus the heights the user may snap to, and
 * motionDataStream supplies the drag positions that applyMotion turns into layout changes.
 */
class SnowDepthSheetController(
    private val activity: FragmentActivity,
    activityBinding: ActivityRadarBinding,
    private val motionDataStream: Flow<ActionSheetManager.MotionData>,
    private val heightRequest: (ActionSheetManager.SheetHeight, List<ActionSheetManager.SheetHeight>) -> Unit,
) {
    /**
     * Obtained through activity.viewModels, so these are activity-scoped instances shared with
     * anything else that asks the same activity for them.
     */
    private val radarViewModel by activity.viewModels<RadarViewModel>()
    private val snowDepthViewModel by activity.viewModels<SnowDepthViewModel>()
    private val radarLogger by activity.viewModels<RadarLogger>()

    private val resources = activity.resources
    private val actionSheetView = activityBinding.actionSheet

    /**
     * One params object is reused for every addView, so the panel always fills the action sheet.
     */
    private val matchParentParams = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    )

    private val sheetHelper = LayerItemFactory(activity)
    /**
     * Appended directly after the centimeter value in the snow-depth label.
     */
    private val nowLabel = activity.getString(R.string.i0)
    private val smallSheetHeight = resources.getDimension(R.dimen.radar_sheet_snow_depth_seek_height_small)
    private val middleSheetHeight = resources.getDimension(R.dimen.radar_sheet_snow_depth_seek_height_middle)
    private val largeSheetHeight = resources.getDimension(R.dimen.radar_sheet_snow_depth_seek_height_large)
    private val graphEdgeGap = resources.getDimension(R.dimen.radar_sheet_colon_offset_start)
    private val graphEdgeGapEnd = resources.getDimension(R.dimen.radar_sheet_colon_offset_end)
    private val dateFormatPattern = activity.getString(R.string.radar_sheet_date_format)
    private val timeFormatPattern = activity.getString(R.string.radar_sheet_time_description_format)
    private val bottomMarginSmall = resources.getDimension(R.dimen.radar_sheet_snow_depth_graph_margin_small)
    private val bottomMarginLarge = resources.getDimension(R.dimen.radar_sheet_snow_depth_graph_margin_large)
    private val timeLabelEndGapSmall = resources.getDimension(R.dimen.radar_sheet_reload_spacing_start)
    private val timeLabelEndGapLarge = resources.getDimension(R.dimen.radar_sheet_reload_spacing_end)
    private val timeLabelGap = resources.getDimension(R.dimen.radar_sheet_reload_margin)
    private val timeLabelBaseSize = resources.getDimension(R.dimen.radar_sheet_forecast_width_full)
    private val timeLabelSheetHeight = resources.getDimension(R.dimen.radar_sheet_forecast_width_compact)
    private val timeLabelStartSmall = resources.getDimension(R.dimen.radar_sheet_time_label_margin_large)
    private val timeLabelStartLarge = resources.getDimension(R.dimen.radar_sheet_time_label_margin_small)
    private val timeTextSizeSmall = resources.getDimension(R.dimen.radar_sheet_time_text_size_large)
    private val timeTextSizeLarge = resources.getDimension(R.dimen.radar_sheet_time_text_size_small)
    private val dayTextSizeSmall = resources.getDimension(R.dimen.radar_sheet_date_text_size_large)
    private val dayTextSizeLarge = resources.getDimension(R.dimen.radar_sheet_date_text_size_small)
    private val subTextSizeSmall = resources.getDimension(R.dimen.radar_sheet_day_text_size_large)
    private val subTextSizeLarge = resources.getDimension(R.dimen.radar_sheet_day_text_size_small)
    private val addressSuffix = resources.getString(R.string.radar_sheet_address_suffix)

    /**
     * Non-null only between showSheet and detachSheetView; a later showSheet inflates a new
     * binding.
     */
    private var binding: SnowDepthSheetBinding? = null

    /**
     * True from a play press until stopPlayback, and decides whether the button pauses or starts
     * playback.
     */
    private var animating = false

    /**
     * Ticks come from the point forecast when one is present and not equal to
     * PointSnowDepth.empty(); otherwise they come from the layer set. Because combine waits for
     * both sources, nothing is emitted until each flow has produced a value.
     */
    private val timeRulerTicksFlow = combine(
        snowDepthViewModel.observeLayerSet(),
        snowDepthViewModel.observePointSnowDepth(),
    ) { layerSet, pointSnowDepth ->
        if (pointSnowDepth != null && pointSnowDepth != PointSnowDepth.empty()) {
            sheetHelper.forPointSnowDepth(pointSnowDepth)
        } else {
            sheetHelper.forLayerSet(layerSet)
        }
    }

    /**
     * Holds every collection started for the current binding, including the seek-offset collection
     * from setUpSheetView, so cancelJobs can stop them all in one pass.
     */
    private val jobs = mutableListOf<Job>()

    /**
     * The mode-transition collection is not added to jobs, so it keeps running across detach and
     * show. Detach runs before show, so a transition whose previous and next are both SNOW_DEPTH
     * rebuilds the panel.
     */
    fun start() {
        LifecycleCollector.collect(radarViewModel.modeTransitions(), activity) { transition ->
            if (transition.previous == RadarMode.SNOW_DEPTH) detachSheetView()
            if (transition.next == RadarMode.SNOW_DEPTH) showSheet()
        }
    }

    /**
     * Playback is stopped first, so a pending step cannot move the seek away from offset 0 after
     * the reset.
     */
    fun resetTimeSeek() {
        binding?.run {
            stopPlayback()
            timeSeek.scrollToOffset(0)
        }
    }

    /**
     * MIDDLE is the height requested on entry, and all three heights stay allowed for dragging.
     */
    private fun requestSheetHeight() {
        val list = listOf(
            ActionSheetManager.SheetHeight.SMALL,
            ActionSheetManager.SheetHeight.MIDDLE,
            ActionSheetManager.SheetHeight.LARGE
        )
        heightRequest.invoke(ActionSheetManager.SheetHeight.MIDDLE, list)
    }

    /**
     * The height request goes out before the panel is attached. Observers start only after the
     * binding exists, because each of their handlers reads this.binding.
     */
    private fun showSheet() {
        requestSheetHeight()
        val binding = ensureBinding()
        actionSheetView.addView(binding.root, matchParentParams)
        startObservers()
    }

    /**
     * Returns without doing anything when no panel is attached. The pending playback callback is
     * removed while the binding is still set, because stopPlayback needs the root view to remove
     * it.
     */
    private fun detachSheetView() {
        val binding = this.binding ?: return
        stopPlayback()
        actionSheetView.removeView(binding.root)
        cancelJobs()
        this.binding = null
    }

    /**
     * Runs once for each inflated binding. The seek's offset collection is stored in jobs, so it
     * ends with the other observers on detach.
     */
    private fun setUpSheetView(binding: SnowDepthSheetBinding) {
        jobs.add(LifecycleCollector.collect(binding.timeSeek.progressOffsetFlow, activity) {
            snowDepthViewModel.setOffset(it)
        })
        binding.timeSeek.setTouchStartListener { onTouchStart() }
        binding.timeSeek.setDragUpListener { onDragUp() }
        binding.sheetAnimationButton.setOnClickListener { onPlayButtonClick(binding, it) }
        binding.reloadButton.setOnClickListener { onReloadClick(it) }
    }

    /**
     * Any touch on the seek cancels playback, so the user's drag takes over from the timer.
     */
    private fun onTouchStart() {
        stopPlayback()
    }

    private fun onDragUp() {
        radarLogger.logSliderTap()
        radarViewModel.experiencedTimeSeek()
    }

    /**
     * Three cases. If playing, it pauses and logs. If the seek is being touched, it does nothing.
     * Otherwise it starts playback with the first step after 900 ms.
     */
    private fun onPlayButtonClick(binding: SnowDepthSheetBinding, view: View) {
        radarViewModel.experiencedTimeSeek()
        if (animating) {
            stopPlayback()
            radarLogger.logPsTap()
        } else if (binding.timeSeek.isTouching()) {
            return
        } else {
            animating = true
            binding.sheetAnimationButton.setImageResource(R.drawable.radar_sheet_pause)
            binding.sheetAnimationButton.contentDescription =
                activity.getString(R.string.radar_sheet_pause)
            // When playback starts at the end of the range it first rewinds. For example, with
            // offsetRange 0..5 and the current offset at 5, the seek scrolls to 0 and steps to 1
            // on the first tick.
            if (snowDepthViewModel.getCurrentOffset() == binding.timeSeek.offsetRange.last) {
                binding.timeSeek.scrollToOffset(0, true)
            }
            binding.root.postDelayed(playbackRunnable, 900)
            radarLogger.logSlideTap()
        }
    }

    // Advances the time seek by one step per interval until it leaves the offset range.
    private val playbackRunnable = object : Runnable {
        // Reads the current offset from snowDepthViewModel, the model that receives the seek's
        // offsets, and moves one step past it. With range 0..5, reaching 5 still reposts; the next
        // run computes 6, which falls outside the range, so playback stops.
        override fun run() {
            val binding = binding ?: return
            val offset = snowDepthViewModel.getCurrentOffset() + 1
            binding.timeSeek.scrollToOffset(offset, true)
            if (offset in binding.timeSeek.offsetRange) {
                binding.root.postDelayed(this, 900)
            } else {
                stopPlayback()
            }
        }
    }

    /**
     * Also called when nothing is playing; it then only resets the button icon, the content
     * description and the flag.
     */
    fun stopPlayback() {
        val binding = binding ?: return
        binding.root.removeCallbacks(playbackRunnable)
        binding.sheetAnimationButton.setImageResource(R.drawable.radar_sheet_play)
        binding.sheetAnimationButton.contentDescription =
            activity.getString(R.string.radar_sheet_play)
        animating = false
    }

    /**
     * Both data sources are fetched again, and the seek returns to offset 0 before the logger
     * records the redraw.
     */
    private fun onReloadClick(view: View) {
        snowDepthViewModel.fetchLayerSet()
        snowDepthViewModel.refetchPointSnowDepth()
        resetTimeSeek()
        radarLogger.updateMode()
        radarLogger.logAsheetRedrawTap()
    }

    /**
     * Each collection is appended to jobs, so detachSheetView can cancel the whole set. Every
     * handler checks the binding, because late emissions can arrive after detach.
     */
    private fun startObservers() {
        jobs.add(LifecycleCollector.collect(radarViewModel.cameraStates(), activity) {
            updateCenter(it)
        })
        jobs.add(LifecycleCollector.collect(radarViewModel.mapLocationStates(), activity) {
            updateLocationButton(it)
        })
        jobs.add(LifecycleCollector.collect(motionDataStream, activity) {
            applyMotion(it)
        })
        jobs.add(LifecycleCollector.collect(snowDepthViewModel.getAddressFlow(), activity) {
            updateAddress(it)
        })
        jobs.add(
            LifecycleCollector.collect(
                snowDepthViewModel.observePointSnowDepth(),
                activity
            ) {
                updateSnowDepth(it)
            }
        )
        jobs.add(
            LifecycleCollector.collect(
                snowDepthViewModel.getSheetTimeAndOffsetFlow(),
                activity
            ) {
                updateTimeLabels(it)
            }
        )
        jobs.add(
            LifecycleCollector.collect(
                snowDepthViewModel.getPointAnnounceFlow_(),
                activity
            ) {
                announce(it)
            }
        )
        jobs.add(
            LifecycleCollector.collect(
                snowDepthViewModel.getGraphContentDescriptionFlow(),
                activity
            ) {
                updateTimeDescription(it)
            }
        )
        jobs.add(
            LifecycleCollector.collect(
                snowDepthViewModel.getSnowDepthFlow(),
                activity
            ) {
                updateDepthLabel(it)
            }
        )
        jobs.add(
            LifecycleCollector.collect(
                timeRulerTicksFlow,
                activity
            ) {
                updateTimeRuler(it)
            }
        )
    }

    /**
     * Every camera change moves the point whose address and forecast the view model tracks.
     */
    private fun updateCenter(point: CameraState) {
        snowDepthViewModel.updateLocation(point.center)
    }

    /**
     * Three states: null shows the error row, GeolocationAddress.EMPTY hides the address rows and
     * leaves the label blank, and any other address shows the area row.
     */
    private fun updateAddress(address: GeolocationAddress?) {
        val binding = this.binding ?: return
        if (address == null) {
            binding.sheetLabelAddress.text = ""
            binding.sheetLabelAddress.contentDescription = activity.getString(R.string.radar_sheet_address_error)
            binding.addressError.visibility = View.VISIBLE
            binding.addressArea.visibility = View.GONE
            binding.goDetail.visibility = View.GONE
        } else if (address == GeolocationAddress.EMPTY) {
            binding.sheetLabelAddress.contentDescription = null
            binding.sheetLabelAddress.text = ""
            binding.addressError.visibility = View.GONE
            binding.addressArea.visibility = View.GONE
            binding.goDetail.visibility = View.GONE
        } else {
            binding.sheetLabelAddress.contentDescription = null
            binding.addressError.visibility = View.GONE
            binding.addressArea.visibility = View.VISIBLE
            // Only addresses with an area name get the suffix, the detail arrow and a click
            // handler that opens GoDetailDialog.
            if (address.areaName.hasValue()) {
                binding.sheetLabelAddress.text = "${address.displayText}$addressSuffix"
                binding.goDetail.visibility = View.VISIBLE
                binding.addressArea.setOnClickListener { v -> onGoDetailClick(address, v) }
            } else {
                binding.sheetLabelAddress.text = address.displayText
                binding.goDetail.visibility = View.GONE
                // Clearing the listener does not reset clickability in Android, so isClickable is
                // set to false explicitly on the next line.
                binding.addressArea.setOnClickListener(null)
                binding.addressArea.isClickable = false
            }
        }
    }

    /**
     * Opens the detail dialog for the tapped address, then records the tap with the logger and the
     * radar view model.
     */
    private fun onGoDetailClick(address: GeolocationAddress, view: View) {
        GoDetailDialog.show(activity, address)
        radarLogger.logAddressTap()
        radarViewModel.experiencedAreaWeather()
    }

    private fun updateTimeDescription(text: String) {
        val binding = this.binding ?: return
        binding.timeSeek.contentDescription = text
    }

    /**
     * Only MATCH_CENTER_FINE gets the highlighted icon and background; every other state shows the
     * plain icon with no background.
     */
    private fun updateLocationButton(location: RadarViewModel.MapLocationState) {
        val binding = this.binding ?: return
        if (location == RadarViewModel.MapLocationState.MATCH_CENTER_FINE) {
            binding.sheetLocationButton.setImageResource(R.drawable.radar_sheet_location_fine)
            binding.sheetLocationButton.setBackgroundResource(R.drawable.radar_sheet_location_fine_background)
        } else {
            binding.sheetLocationButton.setImageResource(R.drawable.radar_sheet_location)
            binding.sheetLocationButton.background = null
        }
    }

    /**
     * Example: position 1 with offset 0.5 gives 1.5, so smallToMiddleAlpha is 1 and
     * middleToLargeRatio is 0.5. At position 0 with offset 0, fetching is disabled and the
     * middle-level views are fully transparent.
     */
    private fun applyMotion(motion: ActionSheetManager.MotionData) {
        val binding = this.binding ?: return
        // 0..1 between small and middle, 1..2 between middle and large
        val offset = motion.position + motion.offset
        // Counts as an expand only when the sheet has settled on the largest position, not while
        // it passes through it.
        if (motion.isIdle && motion.position == 2) {
            radarViewModel.experiencedExpandSnowDepth()
        }
        snowDepthViewModel.setFetchEnabled(offset > 0f)
        val smallToMiddleAlpha = offset.coerceIn(0f, 1f)
        listOf(
            binding.forecastText,
            binding.forecastError,
            binding.addressArea,
            binding.sheetLocationButton,
            binding.sheetLabelAddress,
            binding.addressError,
            binding.goDetail,
            binding.snowDepthGraph
        ).forEach { it.alpha = smallToMiddleAlpha }
        // Uses the snapped position rather than the drag offset, so these views stay disabled
        // throughout the small position even while they fade in.
        val enabled = motion.position != 0
        binding.forecastText.isEnabled = enabled
        binding.addressArea.isEnabled = enabled
        val middleToLargeRatio = (offset - 1f).coerceIn(0f, 1f)
        listOf(
            binding.sheetLabelSnowDepth,
            binding.graphIndicator,
            binding.graphDetail
        ).forEach { it.alpha = middleToLargeRatio }
        val seekParams = binding.timeSeek.layoutParams
        // Below the middle position, the seek height is lerped from largeSheetHeight toward
        // middleSheetHeight. At or above it, the height is lerped from middleSheetHeight toward
        // smallSheetHeight.
        seekParams.height = (
            if (motion.position == 0) {
                MathUtils.lerp(largeSheetHeight, middleSheetHeight, smallToMiddleAlpha)
            } else {
                MathUtils.lerp(middleSheetHeight, smallSheetHeight, middleToLargeRatio)
            }
            ).toInt()
        binding.timeSeek.layoutParams = seekParams
        binding.snowDepthGraph.setActionSheetMotionOffset(middleToLargeRatio)
        val graphParams = binding.snowDepthGraph.layoutParams as ViewGroup.MarginLayoutParams
        graphParams.bottomMargin =
            MathUtils.lerp(bottomMarginSmall, bottomMarginLarge, middleToLargeRatio).toInt()
        binding.snowDepthGraph.layoutParams = graphParams
        layoutByOffset(binding, middleToLargeRatio)
        // The forecast text and its error view are scaled by the ratio of the two dimensions
        // rather than resized, and reach that ratio at the large position.
        val forecastScale = MathUtils.lerp(1f, timeLabelSheetHeight / timeLabelBaseSize, middleToLargeRatio)
        binding.forecastText.scaleX = forecastScale
        binding.forecastText.scaleY = forecastScale
        binding.forecastError.scaleX = forecastScale
        binding.forecastError.scaleY = forecastScale
        // The reload button's start margin at the middle position sits just past the state label.
        // This depends on the measured widths of the label and the root view, so before the first
        // layout it is computed from zero widths.
        val reloadStartSmall =
            MathUtils.lerp(timeLabelStartSmall, timeLabelStartLarge, middleToLargeRatio).toInt() +
                binding.timeLabelState.width + timeLabelGap
        // At the large position, the button's start margin is half the root width minus the two
        // end gaps.
        val reloadStartLarge = binding.root.width / 2 - timeLabelEndGapLarge - timeLabelEndGapSmall
        val reloadParams = binding.reloadButton.layoutParams as ViewGroup.MarginLayoutParams
        reloadParams.marginStart = MathUtils.lerp(reloadStartSmall, reloadStartLarge, middleToLargeRatio).toInt()
        binding.reloadButton.layoutParams = reloadParams
    }

    /**
     * Text sizes are set in raw pixels because they come from getDimension, which already returns
     * pixels.
     */
    private fun layoutByOffset(binding: SnowDepthSheetBinding, largeOffset: Float) {
        val timeTextSize = MathUtils.lerp(timeTextSizeSmall, timeTextSizeLarge, largeOffset)
        listOf(
            binding.timeLabelColon,
            binding.timeLabelHour,
            binding.timeLabelMinute
        ).forEach {
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize)
        }
        val timeLabelStart = MathUtils.lerp(timeLabelStartSmall, timeLabelStartLarge, largeOffset).toInt()
        binding.timeLabelDayOfWeek.also {
            val param = it.layoutParams as ViewGroup.MarginLayoutParams
            param.marginEnd = timeLabelStart
            it.layoutParams = param
        }
        binding.timeLabelState.also {
            val param = it.layoutParams as ViewGroup.MarginLayoutParams
            param.marginStart = timeLabelStart
            it.layoutParams = param
        }
        val dayTextSize = MathUtils.lerp(dayTextSizeSmall, dayTextSizeLarge, largeOffset)
        binding.timeLabelDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, dayTextSize)
        val subTextSize = MathUtils.lerp(subTextSizeSmall, subTextSizeLarge, largeOffset)
        listOf(binding.timeLabelDayOfWeek, binding.timeLabelState).forEach {
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTextSize)
        }
        // The colon's end margin grows with the ratio. At 0.5 it equals maxOffset, and at 1 it is
        // twice maxOffset, that is, the full root width minus twice both graph gaps.
        val maxOffset = (binding.root.width / 2 - graphEdgeGap - graphEdgeGapEnd)
        val timeLabelEnd = maxOffset * largeOffset * 2
        binding.timeLabelColon.also {
            val param = it.layoutParams as ViewGroup.MarginLayoutParams
            param.marginEnd = timeLabelEnd.toInt()
            it.layoutParams = param
        }
    }

    /**
     * Any value other than SnowDepthAmount shows "---".
     */
    private fun updateDepthLabel(depth: PointSnowDepth.SnowDepthValue) {
        val binding = this.binding ?: return
        binding.sheetLabelSnowDepth.text =
            if (depth is PointSnowDepth.SnowDepthValue.SnowDepthAmount) "${depth.centimeters}$nowLabel" else "---"
    }

    /**
     * A null tick set is ignored, so the ruler and seek keep their previous ticks instead of
     * clearing them.
     */
    private fun updateTimeRuler(timeRulerTicks: TimeRulerTicks?) {
        val binding = this.binding ?: return
        timeRulerTicks ?: return
        binding.timeRuler.setTicks(timeRulerTicks)
        binding.timeSeek.updateTimeRulerTicks(timeRulerTicks)
    }

    /**
     * The pair is the time in epoch milliseconds, as passed to DateFormat.format, and the seek
     * offset. An offset of 0 is now, a positive one is the future, and a negative one is the past.
     */
    private fun updateTimeLabels(timeAndOffset: Pair<Long, Int>?) {
        val binding = this.binding ?: return
        if (timeAndOffset == null) {
            val fill = R.string.radar_sheet_time_placeholder
            binding.timeLabelHour.setText(fill)
            binding.timeLabelMinute.setText(fill)
            binding.timeLabelDate.setText(fill)
            binding.timeLabelDayOfWeek.setText(R.string.radar_sheet_day_of_week_placeholder)
            // The state label is INVISIBLE rather than GONE, so it keeps its width, and
            // applyMotion's reload margin still leaves room for it.
            binding.timeLabelState.visibility = View.INVISIBLE
            binding.timeLabel.contentDescription = activity.getString(R.string.radar_sheet_time_description_empty)
        } else {
            val (time, offset) = timeAndOffset
            binding.timeLabelState.setText(
                when {
                    offset == 0 -> R.string.radar_sheet_time_state_now
                    offset > 0 -> R.string.radar_sheet_time_state_future
                    else -> R.string.radar_sheet_time_state_past
                }
            )
            binding.timeLabelState.visibility = View.VISIBLE
            binding.timeLabelDate.text = DateFormat.format(dateFormatPattern, time)
            binding.timeLabelDayOfWeek.text =
                activity.getString(R.string.radar_sheet_day_of_week_format, TimeUtils.dayOfWeekText(time))
            // "H:mm" always contains one colon, so the split yields exactly two parts. For
            // example, 9:05 gives "9" and "05", with no leading zero on the hour.
            val hourAndMinute = DateFormat.format("H:mm", time).split(":")
            binding.timeLabelHour.text = hourAndMinute[0]
            binding.timeLabelMinute.text = hourAndMinute[1]
            // joinToString's default ", " separator joins the spoken time and the state text into
            // one description.
            binding.timeLabel.contentDescription = listOf(
                DateFormat.format(timeFormatPattern, time),
                binding.timeLabelState.text
            ).joinToString()
            // Reload is offered only away from the current time; the null branch above leaves its
            // visibility unchanged.
            binding.reloadButton.visibility = if (offset == 0) View.GONE else View.VISIBLE
        }
    }

    /**
     * Speaks only non-empty text, and only while a panel exists and accessibility services are
     * enabled.
     */
    private fun announce(text: String) {
        if (text.isEmpty()) return
        val binding = this.binding ?: return
        val am =
            ContextCompat.getSystemService(
                activity,
                AccessibilityManager::class.java
            ) ?: return
        if (!am.isEnabled) return
        @Suppress("DEPRECATION", "RestrictedApi")
        binding.root.announceForAccessibility(text)
    }

    /**
     * A null forecast shows the error view and hides the graph indicator. The graph receives the
     * null directly, while the detail view gets PointSnowDepth.empty() instead.
     */
    private fun updateSnowDepth(pointSnowDepth: PointSnowDepth?) {
        val binding = this.binding ?: return
        if (pointSnowDepth != null) {
            binding.forecastText.text = pointSnowDepth.displayText
            binding.forecastError.visibility = View.GONE
            binding.graphIndicator.visibility = View.VISIBLE
        } else {
            binding.forecastText.text = ""
            binding.forecastError.visibility = View.VISIBLE
            binding.graphIndicator.visibility = View.GONE
        }
        binding.snowDepthGraph.setSnowDepth(pointSnowDepth)
        binding.graphDetail.setSnowDepthData(pointSnowDepth ?: PointSnowDepth.empty())
    }


    /**
     * Inflated with attachToRoot false because showSheet adds the root itself with
     * matchParentParams. Listeners and the seek collection are set up only when a new binding is
     * created.
     */
    private fun ensureBinding(): SnowDepthSheetBinding {
        binding?.let { return it }
        val binding = SnowDepthSheetBinding.inflate(activity.layoutInflater, actionSheetView, false)
        this.binding = binding
        setUpSheetView(binding)
        return binding
    }

    /**
     * The list is cleared after cancelling, so the next showSheet starts with only its own jobs.
     */
    private fun cancelJobs() {
        jobs.forEach { it.cancel() }
        jobs.clear()
    }

    companion object
}
