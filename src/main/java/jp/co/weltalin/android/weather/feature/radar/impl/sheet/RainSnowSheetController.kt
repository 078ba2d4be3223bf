/*
 * Manages the rain/snow panel inside the radar action sheet. When the radar mode switches into
 * RAIN_SNOW, it inflates the panel, asks for the small height and starts collecting layer and time
 * flows from RainSnowViewModel; leaving the mode tears the panel down. The time seek view pushes
 * its offset into the view model, and the view model's time/offset pair comes back as labels and
 * accessibility text. Playback reposts a runnable every 900 ms that advances the offset by one
 * until it leaves the seek range. The binding is the shared state: most methods return early while
 * it is null, and collectors started while shown live in jobs until removal.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.sheet

import jp.co.weltalin.android.weather.feature.common.ui.LifecycleCollector
import jp.co.weltalin.android.weather.feature.radar.databinding.RainSnowSheetBinding
import jp.co.weltalin.android.weather.core.util.TimeUtils
import jp.co.weltalin.android.weather.core.radar.map.LayerSet
import android.text.format.DateFormat
import android.view.View
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.android.weather.feature.radar.databinding.ActivityRadarBinding
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.feature.log.radar.RadarLogger
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.radar.impl.RadarViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.RainSnowViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.view.LayerItemFactory
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.view.TimeSeekScrollView
import kotlinx.coroutines.Job

/**
 * heightRequest receives the wanted sheet height plus the list of heights the sheet may take.
 */
class RainSnowSheetController(
        private val activity: FragmentActivity,
        activityBinding: ActivityRadarBinding,
        private val heightRequest: (ActionSheetManager.SheetHeight, List<ActionSheetManager.SheetHeight>) -> Unit,
) {
    /**
     * Delegated to activity.viewModels(), so these are activity-scoped instances created lazily on
     * first access.
     */
    private val radarViewModel: RadarViewModel by activity.viewModels()

    private val rainSnowViewModel: RainSnowViewModel by activity.viewModels()

    private val radarLogger: RadarLogger by activity.viewModels()

    private val actionSheet = activityBinding.actionSheet
    /**
     * Null while the panel is not shown; ensureBinding sets it and removeSheetView clears it.
     */
    private var binding: RainSnowSheetBinding? = null
    /**
     * True from a play press until collapseSheet runs.
     */
    private var playing = false

    private val layoutParams = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT,
    )

    private val layerSetConverter = LayerItemFactory(activity)
    private val datePattern = activity.getString(R.string.radar_sheet_date_format)
    private val weekdayPattern = activity.getString(R.string.radar_sheet_time_description_format)

    /**
     * Collectors started for one showing of the panel; removeSheetView cancels and empties them.
     */
    private val jobs = mutableListOf<Job>()

    // Advances the seek bar one step at a time while playing
    private val autoScrollRunnable: Runnable = object : Runnable {
        override fun run() {
            val binding = binding ?: return
            // The next offset is read from the view model, not the view. At offset 3, this scrolls
            // with animation to 4.
            val next = rainSnowViewModel.getOffset() + 1
            binding.timeSeekScrollView.scrollToOffset(next, true)

            val offsetRange = binding.timeSeekScrollView.offsetRange
            // With range 0..5, a next of 6 falls outside, and collapseSheet removes this runnable
            // and restores the play icon; otherwise the runnable reposts itself 900 ms later.
            if (next !in offsetRange) {
                collapseSheet()
            } else {
                binding.root.postDelayed(this, 900)
            }
        }
    }

    private fun observeViewModels() {
        // Runs on every showSheet; its jobs are cancelled in removeSheetView, so collectors don't
        // pile up across showings.
        jobs.add(LifecycleCollector.collect(rainSnowViewModel.layerSetFlow(), activity) { layerSet ->
            updateLayers(layerSet)
        })

        jobs.add(LifecycleCollector.collect(rainSnowViewModel.timeAndOffsetFlow(), activity) { timeAndOffset ->
            updateTimeLabels(timeAndOffset)
        })
    }

    private fun cancelJobs() {
        for (job in jobs) {
            job.cancel()
        }
        // Cleared so the next showing starts with an empty list.
        jobs.clear()
    }

    private fun ensureBinding(): RainSnowSheetBinding {
        // Reuses a live binding; otherwise it inflates with attachToRoot false, because showSheet
        // adds the view itself with layoutParams. setUpSheetView runs once per inflation, so
        // listeners are not registered twice.
        return binding ?: RainSnowSheetBinding.inflate(
            activity.layoutInflater,
            actionSheet,
            false,
        ).also {
            binding = it
            setUpSheetView(it)
        }
    }

    private fun showSheet() {
        requestSmallHeight()

        val binding = ensureBinding()
        actionSheet.addView(binding.root, layoutParams)
        // Each showing starts at offset 0 without animation.
        binding.timeSeekScrollView.scrollToOffset(0)
        observeViewModels()
    }

    private fun requestSmallHeight() {
        val height = ActionSheetManager.SheetHeight.SMALL
        // The allowed list holds only SMALL, so the sheet is limited to that height.
        heightRequest.invoke(height, listOf(height))
    }

    private fun updateLayers(layerSet: LayerSet?) {
        val binding = binding ?: return
        // A null result from the factory leaves the previous ticks in place.
        val layerSlides = layerSetConverter.forLayerSet(layerSet) ?: return
        binding.layerView.setTicks(layerSlides)

        binding.timeSeekScrollView.updateTimeRulerTicks(layerSlides)
    }

    private fun updateTimeLabels(timeAndOffset: Pair<Long, Int>?) {
        val binding = binding ?: return
        // Without data, placeholders are shown and the state label is hidden; the reload button's
        // visibility is left as it was.
        if (timeAndOffset == null) {
            binding.hourText.setText(R.string.radar_sheet_time_placeholder)
            binding.minuteText.setText(R.string.radar_sheet_time_placeholder)
            binding.dateText.setText(R.string.radar_sheet_time_placeholder)
            binding.relativeText.setText(R.string.radar_sheet_day_of_week_placeholder)
            binding.timeLabelState.visibility = View.GONE
            activity.getString(R.string.radar_sheet_time_description_empty).let { no_data_desc ->
                binding.timeBar.contentDescription = no_data_desc
                binding.timeSeekScrollView.contentDescription =
                    activity.getString(
                        R.string.radar_sheet_seek_description,
                        no_data_desc,
                    )
            }
        } else {
            val (timeMillis, offset) = timeAndOffset
            binding.timeLabelState.setText(
                when {
                    offset == 0 -> R.string.radar_sheet_time_state_now
                    offset > 0 -> R.string.radar_sheet_time_state_future
                    else -> R.string.radar_sheet_time_state_past
                }
            )

            binding.timeLabelState.visibility = View.VISIBLE

            binding.dateText.text = DateFormat.format(datePattern, timeMillis)
            binding.relativeText.text = activity.getString(
                R.string.radar_sheet_day_of_week_format,
                TimeUtils.dayOfWeekText(timeMillis)
            )

            // "H:mm" gives a 24-hour time with no leading zero on the hour, so 9:05 splits into
            // "9" and "05".
            DateFormat.format("H:mm", timeMillis).split(":").let { parts ->
                binding.hourText.text = parts[0]
                binding.minuteText.text = parts[1]
            }

            val weekday = DateFormat.format(weekdayPattern, timeMillis)
            val state = binding.timeLabelState.text
            // joinToString's default ", " separator gives "weekday, state" for screen readers.
            val content = listOf(weekday, state).joinToString()
            binding.timeBar.contentDescription = content
            binding.timeSeekScrollView.contentDescription =
                activity.getString(R.string.radar_sheet_seek_description, content)

            // Reload appears only when the view is away from offset 0.
            binding.reloadButton.visibility = if (offset != 0) View.VISIBLE else View.GONE
        }
    }

    private fun removeSheetView() {
        val binding = binding ?: return
        // Collapses first, while binding is still set, so the autoscroll callback is removed from
        // the root before it is detached.
        collapseSheet()
        actionSheet.removeView(binding.root)
        cancelJobs()
        // Once binding is null, later flow values and runnable ticks do nothing, and the next show
        // inflates a fresh binding.
        this.binding = null
    }

    private fun setUpSheetView(binding: RainSnowSheetBinding) {
        // Kept in jobs, so this collector ends with the panel; each new binding adds its own.
        jobs.add(LifecycleCollector.collect(binding.timeSeekScrollView.progressOffsetFlow, activity) { offset ->
            rainSnowViewModel.setOffset(offset)
        })
        // Any touch on the seek view stops playback.
        binding.timeSeekScrollView.setTouchStartListener {
            collapseSheet()
        }
        binding.timeSeekScrollView.setDragUpListener {
            radarLogger.logSliderTap()
            radarViewModel.experiencedTimeSeek()
        }
        binding.actionButton.setOnClickListener {
            radarViewModel.experiencedTimeSeek()
            if (playing) {
                collapseSheet()
                radarLogger.logPsTap()
            } else if (!binding.timeSeekScrollView.isTouching()) {
                playing = true
                binding.actionButton.setImageResource(R.drawable.radar_sheet_pause)
                binding.actionButton.contentDescription = activity.getString(R.string.radar_sheet_pause)

                // At the last offset, playback first rewinds with animation to 0 so it runs from
                // the start.
                rainSnowViewModel.getOffset().takeIf { it == binding.timeSeekScrollView.offsetRange.last }
                        ?.run { binding.timeSeekScrollView.scrollToOffset(0, true) }

                // The first step comes 900 ms after the press.
                binding.root.postDelayed(autoScrollRunnable, 900)
                radarLogger.logSlideTap()
            }
        }
        binding.reloadButton.setOnClickListener {
            // Reload fetches a new layer set and rewinds the panel to offset 0.
            rainSnowViewModel.fetchLayerSet()
            resetSheet()
            radarLogger.updateMode()
            radarLogger.logAsheetRedrawTap()
        }
    }

    fun observeRadarMode() {
        // This collector is not stored in jobs, so removeSheetView never cancels it; call this
        // once. A transition whose previous and next are both RAIN_SNOW removes the panel and then
        // shows it again.
        LifecycleCollector.collect(radarViewModel.modeTransitions(), activity) { transition ->
            if (transition.previous == RadarMode.RAIN_SNOW) {
                removeSheetView()
            }
            if (transition.next == RadarMode.RAIN_SNOW) {
                showSheet()
            }
        }
    }

    /**
     * Does nothing when no panel is shown; otherwise it stops autoscroll and resets the button to
     * play.
     */
    fun collapseSheet() {
        val binding = binding
        if (binding != null) {
            binding.root.removeCallbacks(autoScrollRunnable)
            binding.actionButton.setImageResource(R.drawable.radar_sheet_play)
            binding.actionButton.contentDescription = activity.getString(R.string.radar_sheet_play)
            playing = false
        }
    }

    /**
     * Stops playback and jumps to offset 0 without animation, only while the panel exists.
     */
    fun resetSheet() {
        val binding = binding
        if (binding != null) {
            collapseSheet()
            binding.timeSeekScrollView.scrollToOffset(0)
        }
    }

    companion object
}
