/*
 * Shows and hides the lightning time-slider sheet inside the radar activity's action sheet as the
 * radar mode enters or leaves LIGHTNING, and drives its playback. start subscribes to mode
 * transitions. show requests a small sheet height, inflates or reuses the binding, attaches it,
 * resets the slider to offset 0 and collects layer-set and time/offset flows into the legend,
 * ruler and labels. Slider offsets flow back to LightningViewModel through progressOffsetFlow, and
 * a posted runnable advances the offset by one every 900 ms while playing. hide pauses playback,
 * detaches the view, cancels every collected job and drops the binding, so the next show inflates
 * a fresh sheet.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.sheet

import jp.co.weltalin.android.weather.feature.common.ui.LifecycleCollector
import jp.co.weltalin.android.weather.feature.radar.databinding.LightningSheetBinding
import jp.co.weltalin.android.weather.core.util.TimeUtils
import jp.co.weltalin.android.weather.core.radar.map.LayerSet
import android.text.format.DateFormat
import android.view.View
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.android.weather.feature.radar.databinding.ActivityRadarBinding
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.feature.log.radar.RadarLogger
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.radar.impl.RadarViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.LightningViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.view.LayerItemFactory
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.view.TimeSeekScrollView
import jp.co.weltalin.android.weather.feature.radar.impl.view.InterceptableFrameLayout
import kotlinx.coroutines.Job

/**
 * [LightningViewModel] と関わる [ActionSheetManager] の処理をまとめたクラス
 */
class LightningSheetController(
    private val activity: FragmentActivity,
    activityBinding: ActivityRadarBinding,
    private val heightRequest: (ActionSheetManager.SheetHeight, List<ActionSheetManager.SheetHeight>) -> Unit
) {
    private val radarViewModel: RadarViewModel by activity.viewModels()
    private val lightningViewModel: LightningViewModel by activity.viewModels()
    private val radarLogger: RadarLogger by activity.viewModels()
    private val actionSheet: InterceptableFrameLayout = activityBinding.actionSheet
    private val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
    private val layerItemFactory = LayerItemFactory(activity)
    private val dateFormatPattern: String = activity.getString(R.string.lightning_date_format)
    private val timeFormatPattern: String = activity.getString(R.string.lightning_time_description_format)
    /**
     * Holds the collector jobs from setUpSheetView and startObserver so that hide can cancel them
     * all at once and stop updates to a detached binding.
     */
    private val jobs = mutableListOf<Job>()

    // 再生中は一定間隔で次のオフセットへ進める
    private val playbackRunnable = object : Runnable {
        override fun run() {
            // Returns without reposting when the sheet has been hidden, which ends the playback
            // loop.
            val vb = binding ?: return
            val currentOffset = lightningViewModel.getSheetOffset()
            val nextOffset = currentOffset + 1
            vb.timeSeekScrollView.scrollToOffset(nextOffset, true)
            val offsetRange = vb.timeSeekScrollView.offsetRange
            // Example: with an offset range of 0..6 and a current offset of 6, the next offset is
            // 7, which is outside the range, so playback pauses instead of posting another tick.
            val inTheOffsetRange = nextOffset >= offsetRange.first && nextOffset <= offsetRange.last

            if (inTheOffsetRange) {
                vb.root.postDelayed(this, 900)
            } else {
                pausePlayback()
            }
        }
    }

    fun start() {
        // hide runs before show, so a transition whose previous and next modes are both LIGHTNING
        // tears the sheet down and rebuilds it rather than adding the view twice.
        LifecycleCollector.collect(radarViewModel.modeTransitions(), activity) { t ->
            if (t.previous == RadarMode.LIGHTNING) {
                hide()
            }
            if (t.next == RadarMode.LIGHTNING) {
                show()
            }
        }
    }

    private fun startObserver() {
        jobs += LifecycleCollector.collect(lightningViewModel.getLayerSetChanges(), activity) { updateLayers(it) }
        jobs += LifecycleCollector.collect(lightningViewModel.getSheetTimeAndOffsetFlow(), activity) { updateTimeLabels(it) }
    }

    private fun show() {
        requestSmallHeight()
        val binding = inflateSheetView()
        actionSheet.addView(binding.root, layoutParams)
        // Resets the slider to the current time each time the sheet appears.
        binding.timeSeekScrollView.scrollToOffset(0)
        // Runs after the binding is assigned, because updateLayers and updateTimeLabels return
        // early while binding is null.
        startObserver()
    }

    private fun clearJobs() {
        jobs.forEach {
            it.cancel()
        }
        jobs.clear()
    }

    /**
     * Non-null exactly while the sheet is shown: it is set in inflateSheetView and cleared in
     * hide. Every handler uses it as the shown flag.
     */
    private var binding: LightningSheetBinding? = null
    private var playing = false

    /**
     * ActionSheetViewを作る
     */
    private fun inflateSheetView(): LightningSheetBinding =
        binding ?: LightningSheetBinding.inflate(activity.layoutInflater, actionSheet, false).also {
            binding = it
            setUpSheetView(it)
        }

    /**
     * スライダーのActionSheetを小さい高さで表示するよう要求する
     */
    private fun requestSmallHeight() {
        val height = ActionSheetManager.SheetHeight.SMALL
        // Passes SMALL both as the requested height and as the only entry of the height list.
        heightRequest(height, listOf(height))
    }

    private fun updateLayers(layerSet: LayerSet?) {
        val vb = binding ?: return
        // A null layer set, or a null result from the factory, leaves the legend and ruler
        // unchanged.
        val layerItems = layerItemFactory.forLayerSet(layerSet) ?: return
        vb.legendView.setTicks(layerItems)
        // スライダーシート
        vb.timeSeekScrollView.updateTimeRulerTicks(layerItems)
    }

    private fun updateTimeLabels(timeAndOffset: Pair<Long, Int>?) {
        val vb = binding ?: return
        when (timeAndOffset) {
            null -> {
                vb.hourLabel.setText(R.string.lightning_time_placeholder)
                vb.minuteLabel.setText(R.string.lightning_time_placeholder)
                vb.dateLabel.setText(R.string.lightning_time_placeholder)
                vb.elapsedLabel.setText(R.string.lightning_elapsed_placeholder)
                // The before/after state label is hidden when there is no time to describe.
                vb.timeLabelState.isVisible = false
                val timeDescription = activity.getString(R.string.lightning_time_description_empty)
                vb.timeLabel.contentDescription = timeDescription
                vb.timeSeekScrollView.contentDescription =
                    activity.getString(R.string.lightning_seek_description, timeDescription)
            }
            else -> {
                val (currentTime, offset) = timeAndOffset

                vb.timeLabelState.run {
                    setText(
                        when {
                            // The sign of the offset picks the label: 0 means current, positive
                            // means after, negative means before.
                            offset == 0 -> R.string.lightning_time_state_current
                            offset > 0 -> R.string.lightning_time_state_after
                            else -> R.string.lightning_time_state_before
                        }
                    )
                    isVisible = true
                }

                val time = DateFormat.format(dateFormatPattern, currentTime)
                vb.dateLabel.text = time
                vb.elapsedLabel.text = activity.getString(R.string.lightning_elapsed_format, TimeUtils.dayOfWeekText(currentTime))

                // "H:mm" gives, for example, "9:05", which splits into "9" and "05": the hour has
                // no leading zero and the minutes are always two digits.
                val tokenHourMin = DateFormat.format("H:mm", currentTime).split(":")
                vb.hourLabel.text = tokenHourMin[0]
                vb.minuteLabel.text = tokenHourMin[1]

                val timeDescription = DateFormat.format(timeFormatPattern, currentTime)
                // Read after the setText above, so the accessibility description includes the
                // chosen state label, joined to the time with ", ".
                val offsetDescription = vb.timeLabelState.text
                val realtimeTimeDescription = listOf(timeDescription, offsetDescription).joinToString()
                vb.timeLabel.contentDescription = realtimeTimeDescription
                vb.timeSeekScrollView.contentDescription =
                    activity.getString(R.string.lightning_seek_description, realtimeTimeDescription)

                // The reload button appears only when the slider is away from offset 0.
                vb.reloadButton.isVisible = offset != 0
            }
        }
    }

    fun pausePlayback() {
        val vb = binding ?: return
        // Removing the pending callback is what actually stops the periodic advance.
        vb.root.removeCallbacks(playbackRunnable)
        vb.playButton.setImageResource(R.drawable.ic_lightning_play)
        vb.playButton.contentDescription = activity.getString(R.string.lightning_play)
        playing = false
    }

    fun resetPlayback() {
        val vb = binding ?: return
        pausePlayback()
        // Pausing first keeps a pending tick from moving the slider off 0 right after the reset.
        vb.timeSeekScrollView.scrollToOffset(0)
    }

    private fun hide() {
        val vb = binding ?: return
        pausePlayback()
        // pausePlayback runs before binding is nulled, because it returns early once binding is
        // null.
        actionSheet.removeView(vb.root)
        clearJobs()
        binding = null
    }

    private fun setUpSheetView(binding: LightningSheetBinding) {
        // This job also goes into jobs, so hide cancels it; the next show inflates again and
        // registers a new one.
        jobs += LifecycleCollector.collect(binding.timeSeekScrollView.progressOffsetFlow, activity) {
            lightningViewModel.updateSheetOffset(it)
        }
        binding.timeSeekScrollView.run {
            setTouchStartListener { onTouchStart() }
            setDragUpListener { onDragUp() }
        }
        binding.playButton.setOnClickListener { onPlayClick(binding, it) }
        binding.reloadButton.setOnClickListener { onStopClick(it) }
    }

    private fun onTouchStart() {
        // Touching the slider stops playback so that the drag and the runnable do not both move
        // the offset.
        pausePlayback()
    }

    private fun onDragUp() {
        radarLogger.logSliderTap()
        radarViewModel.experiencedTimeSeek()
    }

    private fun onPlayClick(binding: LightningSheetBinding, view: View) {
        radarViewModel.experiencedTimeSeek()
        if (playing) {
            pausePlayback()
            radarLogger.logPsTap()
        } else {
            // Playback does not start while a finger is on the slider.
            if (binding.timeSeekScrollView.isTouching()) {
                return
            }
            playing = true
            binding.playButton.setImageResource(R.drawable.ic_lightning_pause)
            binding.playButton.contentDescription = activity.getString(R.string.lightning_pause)
            // At the last offset, playback rewinds to 0 first. Otherwise the first tick would step
            // out of range and pause immediately.
            if (lightningViewModel.getSheetOffset() == binding.timeSeekScrollView.offsetRange.last) {
                binding.timeSeekScrollView.scrollToOffset(0, true)
            }
            // The first advance happens 900 ms after the click, the same interval the runnable
            // reposts with.
            binding.root.postDelayed(playbackRunnable, 900)
            radarLogger.logSlideTap()
        }
    }

    private fun onStopClick(view: View) {
        // Refetches the layer set and returns the slider to offset 0 with playback stopped.
        lightningViewModel.fetchLayerSet()
        resetPlayback()
        radarLogger.updateMode()
        radarLogger.logAsheetRedrawTap()
    }
}
