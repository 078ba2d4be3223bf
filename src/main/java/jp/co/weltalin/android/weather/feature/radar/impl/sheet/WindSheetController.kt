/*
 * Drives the wind variant of the radar action sheet: when the radar mode enters WIND it requests
 * the middle sheet height, inflates the sheet layout into the action sheet and starts collectors
 * that push camera, location, address, time, point wind and forecast data from the view models
 * into the views. Leaving WIND removes the view and cancels those collectors. Sheet drag events
 * from motionDataStream fade, resize and reposition the sheet contents on every frame. A play
 * button steps the time seek forward on a 1500 ms timer until it runs past the last offset. The
 * shared binding is null while the sheet is not attached, and each view-binding method returns
 * early in that case.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.sheet

import jp.co.weltalin.android.weather.feature.radar.databinding.WindSheetBinding
import jp.co.weltalin.android.weather.feature.common.ui.LifecycleCollector
import jp.co.weltalin.android.weather.core.common.geocoder.GeolocationAddress
import jp.co.weltalin.android.weather.tool.util.extension.hasValue
import jp.co.weltalin.android.weather.feature.common.ui.MathUtils
import jp.co.weltalin.android.weather.core.util.TimeUtils
import android.text.format.DateFormat
import android.util.TypedValue
import android.view.ViewGroup.MarginLayoutParams
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.FragmentActivity
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraState
import jp.co.weltalin.android.weather.feature.radar.databinding.ActivityRadarBinding
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.core.radar.map.wind.PointWind
import jp.co.weltalin.android.weather.core.radar.map.wind.WindModel
import jp.co.weltalin.android.weather.feature.log.radar.RadarLogger
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.radar.impl.RadarViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.WindViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.view.LayerItemFactory
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.view.TimeRulerTicks
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Owns the wind sheet for one activity. heightRequest receives the wanted sheet height and the
 * list of heights the sheet may settle at. motionDataStream is collected only while the sheet is
 * attached.
 */
class WindSheetController(
    private val activity: FragmentActivity,
    activityBinding: ActivityRadarBinding,
    private val motionDataStream: Flow<ActionSheetManager.MotionData>,
    private val heightRequest: (ActionSheetManager.SheetHeight, List<ActionSheetManager.SheetHeight>) -> Unit
) {
    /**
     * The three view models come from activity.viewModels, so each is created lazily and shared
     * with anything else in the same activity that asks for the same type.
     */
    private val radarViewModel by activity.viewModels<RadarViewModel>()
    private val windViewModel by activity.viewModels<WindViewModel>()
    private val radarLogger by activity.viewModels<RadarLogger>()

    /**
     * The dimensions below are read once at construction with getDimension, which returns pixel
     * values. That is why text sizes are later set with COMPLEX_UNIT_PX.
     */
    private val resources = activity.resources
    private val actionSheet = activityBinding.actionSheet
    /**
     * One params instance is reused each time the sheet root is added, and it makes the root fill
     * the action sheet.
     */
    private val fullSizeLayoutParams = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT
    )

    private val sheetView = LayerItemFactory(activity)

    // レイアウト値
    private val smallSheetHeight = resources.getDimension(R.dimen.radar_sheet_wind_seek_height_small)
    private val middleSheetHeight = resources.getDimension(R.dimen.radar_sheet_wind_seek_height_middle)
    private val largeSheetHeight = resources.getDimension(R.dimen.radar_sheet_wind_seek_height_large)

    private val labelLeftOffset = resources.getDimension(R.dimen.radar_sheet_colon_offset_start)
    private val labelRightOffset = resources.getDimension(R.dimen.radar_sheet_colon_offset_end)

    private val datePattern = activity.getString(R.string.radar_sheet_date_format)
    private val dayOfWeekPattern = activity.getString(R.string.radar_sheet_time_description_format)

    private val windGraphTopMarginCollapsed = resources.getDimension(R.dimen.radar_sheet_wind_graph_margin_collapsed)
    private val windGraphTopMarginExpanded = resources.getDimension(R.dimen.radar_sheet_wind_graph_margin_expanded)
    private val windGraphTopMarginLarge = resources.getDimension(R.dimen.radar_sheet_wind_graph_margin_large)

    private val reloadSpacingStart = resources.getDimension(R.dimen.radar_sheet_reload_spacing_start)
    private val reloadSpacingEnd = resources.getDimension(R.dimen.radar_sheet_reload_spacing_end)
    private val reloadMargin = resources.getDimension(R.dimen.radar_sheet_reload_margin)

    private val timeSeekMarginSmall = resources.getDimension(R.dimen.radar_sheet_forecast_width_full)
    private val timeSeekMarginLarge = resources.getDimension(R.dimen.radar_sheet_forecast_width_compact)

    private val timeLabelMarginSmall = resources.getDimension(R.dimen.radar_sheet_time_label_margin_large)
    private val timeLabelMarginLarge = resources.getDimension(R.dimen.radar_sheet_time_label_margin_small)

    private val timeTextSizeSmall = resources.getDimension(R.dimen.radar_sheet_time_text_size_large)
    private val timeTextSizeLarge = resources.getDimension(R.dimen.radar_sheet_time_text_size_small)
    private val dayTextSizeSmall = resources.getDimension(R.dimen.radar_sheet_date_text_size_large)
    private val dayTextSizeLarge = resources.getDimension(R.dimen.radar_sheet_date_text_size_small)
    private val stateTextSizeSmall = resources.getDimension(R.dimen.radar_sheet_day_text_size_large)
    private val stateTextSizeLarge = resources.getDimension(R.dimen.radar_sheet_day_text_size_small)

    private val calmText = activity.getString(R.string.radar_sheet_wind_calm)
    private val lightWindText = activity.getString(R.string.radar_sheet_wind_light)
    private val moderateWindText = activity.getString(R.string.radar_sheet_wind_moderate)
    private val strongWindText = activity.getString(R.string.radar_sheet_wind_strong)
    private val addressSuffix = resources.getString(R.string.radar_sheet_address_suffix)

    // binding
    private var binding: WindSheetBinding? = null

    /**
     * Built at construction, so windViewModel is resolved as soon as the controller exists. Each
     * ruler from distinctWindInfo is turned into ticks by the layer item factory, and the flow is
     * collected only after the sheet is attached.
     */
    private val timeRulerTicksFlow = windViewModel.distinctWindInfo().map { ruler ->
        sheetView.forWindInfo(ruler)
    }

    /**
     * Holds every collector started for the attached sheet, from both startObservers and
     * setUpSheetView, so cancelJobs can stop them together.
     */
    private val jobs = mutableListOf<Job>()

    /**
     * Width of the state label, captured only while the middle-to-large fraction is 0. It stays 0
     * until the first such motion frame.
     */
    private var timeLabelWidth = 0
    /**
     * True from a play tap that starts playback until the next stopPlayback.
     */
    private var autoPlaying = false

    /**
     * Each run advances the seek one step past the view model's current wind offset and reposts
     * itself on the root view 1500 ms later. stopPlayback removes it from that same view's queue.
     */
    private val seekRunnable = object : Runnable {
        override fun run() {
            val binding = this@WindSheetController.binding ?: return
            // Example: current offset 5 scrolls to 6. If the range is 0..6, the next run computes
            // 7, which is outside the range, so playback stops.
            val index = windViewModel.currentWindOffset() + 1
            binding.timeSeek.scrollToOffset(index, true)
            val seekRange = binding.timeSeek.offsetRange
            if (index !in seekRange.first..seekRange.last) {
                // Stop once the end of the range is passed
                stopPlayback()
                return
            }
            binding.root.postDelayed(this, 1500L)
        }
    }

    /** Starts watching radar mode changes to show or remove the wind sheet. */
    fun start() {
        // This collector is not added to jobs, so it outlives removeSheet and keeps watching mode
        // changes. The previous mode is handled first, so leaving WIND tears the sheet down before
        // any new one is attached.
        LifecycleCollector.collect(radarViewModel.modeTransitions(), activity) {
            if (it.previous == RadarMode.WIND) {
                removeSheet()
            }
            if (it.next == RadarMode.WIND) {
                attachAndObserve()
            }
        }
    }

    /**
     * Stops playback before scrolling back to offset 0, so the timer cannot move the seek again
     * right after the reset. Does nothing while no sheet is attached.
     */
    fun resetTimeSeek() {
        val binding = this.binding ?: return
        stopPlayback()
        binding.timeSeek.scrollToOffset(0)
    }

    /**
     * Asks for MIDDLE as the starting height and allows all three heights as settle points.
     */
    private fun requestMiddleHeight() {
        heightRequest(
            ActionSheetManager.SheetHeight.MIDDLE,
            listOf(
                ActionSheetManager.SheetHeight.SMALL,
                ActionSheetManager.SheetHeight.MIDDLE,
                ActionSheetManager.SheetHeight.LARGE
            )
        )
    }

    /**
     * Each collector only forwards values to a handler. The binding handlers themselves check
     * whether the sheet is still attached.
     */
    private fun startObservers() {
        jobs += LifecycleCollector.collect(radarViewModel.cameraStates(), activity) {
            onCameraChanged(it)
        }
        jobs += LifecycleCollector.collect(radarViewModel.mapLocationStates(), activity) {
            updateLocationButton(it)
        }
        jobs += LifecycleCollector.collect(windViewModel.windModelChanges(), activity) {
            bindWindModel(it)
        }
        jobs += LifecycleCollector.collect(windViewModel.pointWindArgumentsChanges(), activity) {
            requestPointWind(it)
        }
        jobs += LifecycleCollector.collect(windViewModel.pointWindChanges(), activity) {
            bindPointWind(it)
        }
        jobs += LifecycleCollector.collect(windViewModel.centerAddress(), activity) {
            bindAddress(it)
        }
        jobs += LifecycleCollector.collect(windViewModel.sheetTimeAndOffsetChanges(), activity) {
            bindTime(it)
        }
        jobs += LifecycleCollector.collect(windViewModel.windStatusChanges(), activity) {
            bindForecast(it.first, it.second)
        }
        jobs += LifecycleCollector.collect(timeRulerTicksFlow, activity) {
            bindTimeRuler(it)
        }
        // Action sheet flow
        jobs += LifecycleCollector.collect(motionDataStream, activity) {
            onSheetMotion(it)
        }
    }

    /**
     * The binding must exist and sit in the action sheet before startObservers runs, so values
     * collected afterwards find a live binding instead of returning early.
     */
    private fun attachAndObserve() {
        // Initialize height
        requestMiddleHeight()

        // Initialize views
        val binding = inflateBinding()
        actionSheet.addView(binding.root, fullSizeLayoutParams)
        binding.timeSeek.scrollToOffset(0)

        startObservers()
    }

    /** Clean up all observers. */
    private fun cancelJobs() {
        // The list is emptied after cancelling, so the next attach starts with no stale jobs.
        jobs.forEach { it.cancel() }
        jobs.clear()
    }

    /** Returns the sheet binding, inflating and setting it up on first use. */
    private fun inflateBinding(): WindSheetBinding {
        // removeSheet sets binding to null, so each new attach inflates a fresh layout and runs
        // setUpSheetView again. A second call while attached reuses the binding and adds no
        // listeners twice.
        binding?.let { return it }
        // attachToRoot is false; attachAndObserve adds the root itself with fullSizeLayoutParams.
        val newBinding = WindSheetBinding.inflate(activity.layoutInflater, actionSheet, false)
        binding = newBinding
        setUpSheetView(newBinding)
        return newBinding
    }

    private fun onCameraChanged(state: CameraState) {
        // Every camera update moves the wind point to the map center and logs the zoom.
        windViewModel.onPointChanged(state.center)
        radarLogger.logWindZoom(state.zoom)
    }

    /** Updates the location button for the map location state. */
    private fun updateLocationButton(location: RadarViewModel.MapLocationState) {
        val binding = this.binding ?: return

        // Only MATCH_CENTER_FINE gets the highlighted icon and background; every other state
        // clears the background.
        if (location == RadarViewModel.MapLocationState.MATCH_CENTER_FINE) {
            binding.locationButton.setImageResource(R.drawable.radar_sheet_location_fine)
            binding.locationButton.setBackgroundResource(R.drawable.radar_sheet_location_fine_background)
        } else {
            binding.locationButton.setImageResource(R.drawable.radar_sheet_location)
            binding.locationButton.background = null
        }
    }

    private fun bindWindModel(windModel: WindModel) {
        radarLogger.logWindModel(windModel)
    }

    /** Binds the center address, or the center coordinates when no address is known. */
    private fun bindAddress(centerAddress: WindViewModel.CenterAddress) {
        val binding = this.binding ?: return
        val address = centerAddress.address
        // Four outcomes. No address but a point shows coordinates. No address and no point shows
        // the error marker with an error description for accessibility. The empty address shows
        // nothing. A real address shows its name and is tappable only when it has a code.
        when {
            address == null -> {
                val point = centerAddress.point
                if (point != null) {
                    val text = formatLocation(point)
                    binding.addressText.text = text
                    binding.addressText.contentDescription = text
                    binding.addressError.isVisible = false
                } else {
                    binding.addressText.text = ""
                    binding.addressText.contentDescription =
                        activity.getString(R.string.radar_sheet_address_error)
                    binding.addressError.isVisible = true
                }
                // In both null cases the tappable area and the detail arrow are hidden.
                binding.addressArea.isVisible = false
                binding.goDetail.isVisible = false
            }

            // Compared by equality with GeolocationAddress.empty(), so any equal instance also
            // counts as empty.
            address == GeolocationAddress.empty() -> {
                binding.addressText.contentDescription = null
                binding.addressText.text = ""
                binding.addressError.isVisible = false
                binding.addressArea.isVisible = false
                binding.goDetail.isVisible = false
            }

            else -> {
                binding.addressText.contentDescription = null
                binding.addressError.isVisible = false
                binding.addressArea.isVisible = true
                // With a code, the name gets the suffix, and a tap opens the detail dialog for
                // this address and records the tap.
                if (address.code.hasValue()) {
                    binding.addressText.text = formatAddress(address) + addressSuffix
                    binding.goDetail.isVisible = true
                    binding.addressArea.setOnClickListener {
                        GoDetailDialog.show(activity, address)
                        radarLogger.logAddressTap()
                        radarViewModel.experiencedAreaWeather()
                    }
                } else {
                    binding.addressText.text = formatAddress(address)
                    binding.goDetail.isGone = true
                    // Android's setOnClickListener marks a view clickable even when given null, so
                    // clickable is cleared right after.
                    binding.addressArea.setOnClickListener(null)
                    binding.addressArea.isClickable = false
                }
            }
        }
    }

    /** Requests the point wind for the given arguments. */
    private fun requestPointWind(pointWindArguments: WindViewModel.PointWindArguments) {
        windViewModel.fetchPointWind(
            pointWindArguments.windInfo,
            pointWindArguments.model,
            pointWindArguments.center
        )
    }

    /** Binds the point wind to the legend and the graph. */
    private fun bindPointWind(pointWind: PointWind?) {
        val binding = this.binding ?: return

        // A null point wind is passed on to both views and hides the graph indicator.
        binding.windLegend.setWindData(pointWind)
        binding.windGraph.setPointWind(pointWind)
        binding.graphIndicator.isVisible = pointWind != null
    }

    /** Binds the selected time and its offset. */
    private fun bindTime(timeAndOffset: Pair<Long, Int>?) {
        val binding = this.binding ?: return
        // With no time, placeholder text fills every label and the state label is hidden.
        if (timeAndOffset == null) {
            binding.hour.setText(R.string.radar_sheet_time_placeholder)
            binding.minute.setText(R.string.radar_sheet_time_placeholder)
            binding.date.setText(R.string.radar_sheet_time_placeholder)
            binding.timeLabelDayOfWeek.setText(R.string.radar_sheet_day_of_week_placeholder)
            binding.timeLabelState.isInvisible = true

            // With no time, both the label and the seek use the empty-time description for
            // accessibility.
            activity.getString(R.string.radar_sheet_time_description_empty).also { now ->
                binding.timeLabel.contentDescription = now
                binding.timeSeek.contentDescription =
                    activity.getString(R.string.radar_sheet_seek_description, now)
            }
            return
        }

        val (dateTime, offset) = timeAndOffset

        // Offset 0 is now, any positive offset is future, and any negative offset is past.
        binding.timeLabelState.setText(
            when (offset) {
                0 -> R.string.radar_sheet_time_state_now
                in 1..Integer.MAX_VALUE -> R.string.radar_sheet_time_state_future
                else -> R.string.radar_sheet_time_state_past
            }
        )
        binding.timeLabelState.isVisible = true
        binding.date.text = DateFormat.format(datePattern, dateTime)
        binding.timeLabelDayOfWeek.text = activity.getString(
            R.string.radar_sheet_day_of_week_format, TimeUtils.dayOfWeekText(dateTime)
        )

        // H:mm gives an unpadded hour, so 9:05 splits into hour "9" and minute "05".
        DateFormat.format("H:mm", dateTime).split(":").also { time ->
            binding.hour.text = time[0]
            binding.minute.text = time[1]
        }

        // Reads timeLabelState.text after it was set above, so the description ends with the
        // current state. joinToString joins the two parts with a comma and a space.
        listOf(
            DateFormat.format(dayOfWeekPattern, dateTime),
            binding.timeLabelState.text
        ).joinToString().also { now ->
            binding.timeLabel.contentDescription = now
            binding.timeSeek.contentDescription =
                activity.getString(R.string.radar_sheet_seek_description, now)
        }

        // The reload button is shown only when the offset is not 0.
        binding.reloadButton.isGone = offset == 0
    }

    private fun bindTimeRuler(timeRulerTicks: TimeRulerTicks?) {
        val binding = this.binding ?: return
        // A null ruler leaves the previous ticks in place.
        if (timeRulerTicks == null) return
        binding.timeRuler.setTicks(timeRulerTicks)
        binding.timeSeek.updateTimeRulerTicks(timeRulerTicks)
    }

    /** Binds the wind status at the selected offset. */
    private fun bindForecast(offset: Int?, pointWind: PointWind?) {
        val binding = this.binding ?: return
        // A null offset keeps whatever forecast was shown before.
        if (offset == null) {
            return
        }

        // A missing point wind, or no status at this offset, fills the fields with placeholders
        // and shows the error marker.
        val pointWindStatus = pointWind?.getStatusAt(offset)
        if (pointWindStatus != null) {
            binding.forecastText.text = pointWindStatus.overview
            binding.forecastError.isGone = true
            binding.descriptionText.text = windDescription(pointWindStatus)
            binding.speedText.text = pointWindStatus.speedString
            binding.strengthText.text = windStrengthLabel(pointWindStatus)
            // The spoken speed adds the unit m/s to the displayed number.
            binding.speedLabel.contentDescription = pointWindStatus.speedString + "m/s"
        } else {
            binding.forecastText.text = ""
            binding.forecastError.isVisible = true
            binding.descriptionText.text = "--"
            binding.speedText.text = "--"
            binding.strengthText.text = "---"
            binding.speedLabel.contentDescription = null
        }
    }

    private fun onSheetMotion(motionData: ActionSheetManager.MotionData) {
        val binding = this.binding ?: return

        // Set visibility, update radarViewModel
        val offset = (motionData.position + motionData.offset)
        // Only an idle sheet at position 2 counts as having expanded the wind sheet.
        if (motionData.isIdle && motionData.position == 2) {
            radarViewModel.experiencedExpandWind()
        }
        // Fetching stays off only while position plus offset is 0 or below.
        windViewModel.setFetchEnabled(offset > 0.0f)
        // Position plus offset gives one continuous value that splits into two clamped fractions.
        // Example: position 1 with offset 0.4 gives 1.4, so collapsedToMiddle is 1.0 and
        // middleToLarge is 0.4. Position 0 with offset 0.3 gives 0.3 and 0.0.
        val collapsedToMiddle = offset.coerceIn(0.0f, 1.0f)
        listOf(
            binding.forecastText,
            binding.forecastError,
            binding.locationButton,
            binding.addressText,
            binding.addressArea,
            binding.goDetail,
            binding.windGraph
        ).forEach { view ->
            view.alpha = collapsedToMiddle
        }
        // The address area accepts taps only away from position 0.
        binding.addressArea.isEnabled = motionData.position != 0

        val middleToLarge = (offset - 1.0f).coerceIn(0.0f, 1.0f)
        listOf(
            binding.descriptionText,
            binding.speedText,
            binding.directionText,
            binding.strengthText,
            binding.graphIndicator,
            binding.windLegend
        ).forEach { view ->
            view.alpha = middleToLarge
        }

        // Set time seek height
        binding.timeSeek.run {
            // At position 0 the height uses collapsedToMiddle between the large and middle values.
            // At higher positions it uses middleToLarge between the middle and small values.
            updateLayoutParams {
                height = if (motionData.position == 0) {
                    MathUtils.lerp(largeSheetHeight, middleSheetHeight, collapsedToMiddle)
                } else {
                    MathUtils.lerp(middleSheetHeight, smallSheetHeight, middleToLarge)
                }.toInt()
            }
        }
        binding.windGraph.apply {
            // The graph gets the same middle-to-large fraction for its own drawing. Its bottom
            // margin is chosen by the same position split as the seek height.
            setActionSheetMotionOffset(middleToLarge)
            updateLayoutParams<MarginLayoutParams> {
                bottomMargin = if (motionData.position == 0) {
                    MathUtils.lerp(
                        windGraphTopMarginCollapsed,
                        windGraphTopMarginExpanded,
                        collapsedToMiddle
                    )
                } else {
                    MathUtils.lerp(
                        windGraphTopMarginExpanded,
                        windGraphTopMarginLarge,
                        middleToLarge
                    )
                }.toInt()
            }
        }

        // 時間のアニメーション
        applyTextOffset(binding, middleToLarge)

        // Animate forecast text
        val forecastScale =
            MathUtils.lerp(1.0f, timeSeekMarginLarge / timeSeekMarginSmall, middleToLarge)
        // The forecast scale uses middleToLarge between 1.0 and the ratio of the two seek margin
        // values. The error marker gets the same scale so both stay aligned.
        binding.forecastText.scaleX = forecastScale
        binding.forecastText.scaleY = forecastScale
        binding.forecastError.scaleX = forecastScale
        binding.forecastError.scaleY = forecastScale

        // Cache and get the starting position of the reload button
        if (middleToLarge == 0.0f) {
            // Width is measured only when the fraction is 0. Later frames reuse that width while
            // applyTextOffset resizes the label.
            timeLabelWidth = binding.timeLabelState.width
        }
        val timeLabelEnd =
            timeLabelWidth + MathUtils.lerp(timeLabelMarginSmall, timeLabelMarginLarge, middleToLarge)
                .toInt()

        // Move the reload button between its starting position and the center of the screen
        val deltaX = binding.root.width / 2 - timeLabelEnd -
                reloadSpacingStart -
                reloadSpacingEnd
        // deltaX is half the root width minus the label end and both spacings. Example: root 1080
        // px, label end 200 and spacings 16 and 16 give 308, so at middleToLarge 0.5 the start
        // margin is 200 + 154 + reloadMargin.
        binding.reloadButton.updateLayoutParams<MarginLayoutParams> {
            marginStart = (timeLabelEnd + deltaX * middleToLarge + reloadMargin).toInt()
        }
    }

    private fun removeSheet() {
        // stopPlayback runs while binding is still set, because it needs the binding to remove the
        // timer and reset the play button.
        val binding = this.binding ?: return
        stopPlayback()
        // Collectors are cancelled after the view is removed, and binding is cleared last, so any
        // late call returns early.
        actionSheet.removeView(binding.root)
        cancelJobs()
        this.binding = null
    }

    /**
     * Wires the seek, play and reload controls of one inflated binding. progressOffsetFlow updates
     * the sheet offset and the graph on each change, while progressOffsetSkipWhileTouchingFlow is
     * the only source that sets the wind offset here.
     */
    private fun setUpSheetView(binding: WindSheetBinding) {
        // These collectors are added to jobs, so cancelJobs stops them when the sheet is
        // removed.
        jobs += LifecycleCollector.collect(binding.timeSeek.progressOffsetFlow, activity) { offset: Int ->
            windViewModel.setSheetOffset(offset)
            binding.windGraph.setProgressOffset(offset)
        }
        binding.timeSeek.apply {
            // Touching the seek cancels auto playback, so the timer does not move the seek during
            // a drag.
            setTouchStartListener {
                stopPlayback()
            }

            setDragUpListener {
                radarLogger.logSliderTap()
                radarViewModel.experiencedTimeSeek()
            }
            this@WindSheetController.jobs += LifecycleCollector.collect(progressOffsetSkipWhileTouchingFlow, activity) { offset ->
                windViewModel.setWindOffset(offset)
            }
        }
        // A tap while playing pauses. A tap while the seek is being touched is ignored. Otherwise
        // playback starts and the button switches to pause.
        binding.playButton.setOnClickListener {
            radarViewModel.experiencedTimeSeek()
            if (autoPlaying) {
                stopPlayback()
                radarLogger.logPsTap()
                return@setOnClickListener
            }
            if (binding.timeSeek.isTouching()) {
                return@setOnClickListener
            }
            autoPlaying = true
            binding.playButton.setImageResource(R.drawable.radar_sheet_pause)
            binding.playButton.contentDescription =
                activity.getString(R.string.radar_sheet_pause)

            // From the last offset the seek first jumps back to 0, so the timed steps have room to
            // advance.
            if (windViewModel.currentWindOffset() == binding.timeSeek.offsetRange.last) {
                // Start playback at the beginning of the range if we are at the end.
                binding.timeSeek.scrollToOffset(0, true)
            }

            // The first step happens 1500 ms after the tap, the same interval seekRunnable uses
            // between steps.
            binding.root.postDelayed(seekRunnable, 1500L)
            radarLogger.logSlideTap()
        }
        // Refreshes both point wind and wind info, then returns the seek to offset 0 through
        // resetTimeSeek, which also stops playback.
        binding.reloadButton.setOnClickListener {
            windViewModel.refreshPointWind()
            windViewModel.fetchWindInfo()
            resetTimeSeek()
            radarLogger.updateMode()
            radarLogger.logAsheetRedrawTap()
        }
    }

    /**
     * The hemisphere label comes from the sign, and the value is the absolute value with one
     * decimal. Example: latitude -35.68 gives the south label and 35.7; longitude 139.69 gives the
     * east label and 139.7. Zero counts as north and east.
     */
    private fun formatLocation(latLng: Point): String {
        val latitudeLabel =
            if (latLng.latitude() < 0.0) {
                resources.getString(R.string.radar_sheet_latitude_south)
            } else {
                resources.getString(R.string.radar_sheet_latitude_north)
            }
        val latitude = "%.1f".format(Math.abs(latLng.latitude()))

        val longitudeLabel =
            if (latLng.longitude() < 0.0) {
                resources.getString(R.string.radar_sheet_longitude_west)
            } else {
                resources.getString(R.string.radar_sheet_longitude_east)
            }
        val longitude = "%.1f".format(Math.abs(latLng.longitude()))

        return resources.getString(R.string.radar_sheet_coordinate_format, latitudeLabel, latitude, longitudeLabel, longitude)
    }

    private fun formatAddress(address: GeolocationAddress): String {
        return resources.getString(R.string.radar_sheet_address_format, address.name)
    }

    /**
     * Public so callers can stop the timer. With no attached sheet it returns without changing
     * autoPlaying.
     */
    fun stopPlayback() {
        val binding = this.binding ?: return
        binding.root.removeCallbacks(seekRunnable)
        binding.playButton.setImageResource(R.drawable.radar_sheet_play)
        binding.playButton.contentDescription = activity.getString(R.string.radar_sheet_play)
        autoPlaying = false
    }

    private fun windDescription(pointWindStatus: PointWind.WindStatus): String {
        // Rounded speeds below 1.0 show the calm text instead of a direction.
        return if (pointWindStatus.roundedSpeed < 1.0f) {
            calmText
        } else {
            pointWindStatus.directionExpression
        }
    }

    private fun windStrengthLabel(pointWindStatus: PointWind.WindStatus): String {
        // Thresholds are checked in order: below 8 gives no label, 8 to below 15 light, 15 to
        // below 30 moderate, and 30 or above strong. Example: 14.9 gives light.
        return when {
            pointWindStatus.roundedSpeed < 8.0f -> {
                ""
            }

            pointWindStatus.roundedSpeed < 15.0f -> {
                lightWindText
            }

            pointWindStatus.roundedSpeed < 30.0f -> {
                moderateWindText
            }

            else -> {
                strongWindText
            }
        }
    }

    /**
     * Takes the middle-to-large fraction and resizes the time, date and state texts and their
     * margins with it. All sizes are in pixels.
     */
    private fun applyTextOffset(binding: WindSheetBinding, offset: Float) {
        val timeTextSize =
            MathUtils.lerp(timeTextSizeSmall, timeTextSizeLarge, offset)
        listOf(
            binding.timeLabelColon,
            binding.hour,
            binding.minute
        ).forEach { view ->
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize)
        }
        // The same margin moves the day-of-week label in from its end and the state label in from
        // its start.
        val timeLabelOffset =
            MathUtils.lerp(timeLabelMarginSmall, timeLabelMarginLarge, offset).toInt()
        binding.timeLabelDayOfWeek.updateLayoutParams<MarginLayoutParams> {
            marginEnd = timeLabelOffset
        }
        binding.timeLabelState.updateLayoutParams<MarginLayoutParams> {
            marginStart = timeLabelOffset
        }

        binding.date.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            MathUtils.lerp(dayTextSizeSmall, dayTextSizeLarge, offset)
        )

        val stateTextSize =
            MathUtils.lerp(stateTextSizeSmall, stateTextSizeLarge, offset)

        listOf(
            binding.timeLabelDayOfWeek,
            binding.timeLabelState
        ).forEach { view ->
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, stateTextSize)
        }

        // Example: a 1080 px root with offsets 40 and 60 gives 440, so the colon's end margin is 0
        // at fraction 0, 440 at 0.5 and 880 at 1.
        val hourHorizontalSpace =
            (binding.root.width / 2 - labelLeftOffset - labelRightOffset)
        binding.timeLabelColon.updateLayoutParams<MarginLayoutParams> {
            marginEnd = (hourHorizontalSpace * offset * 2).toInt()
        }
    }
}
