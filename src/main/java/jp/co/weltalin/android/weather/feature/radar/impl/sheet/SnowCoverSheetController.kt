/*
 * Shows a snow-cover date panel in the activity's action sheet while the radar is in snow-cover
 * mode, and removes it when the mode changes away. start collects radar mode changes and calls
 * hide or show. show requests a small sheet height, attaches the panel and starts collecting
 * snow-cover info into the date text. hide detaches the panel, cancels that collection and drops
 * the binding. The binding and job fields are non-null only while the panel is shown.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.sheet

import android.text.format.DateFormat
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import databinding.ActivityMainBinding
import databinding.SnowCoverSheetBinding
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.feature.common.extension.collectIn
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.radar.impl.RadarViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.SnowCoverViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.ActionSheetManager.SheetHeight
import kotlinx.coroutines.Job
import model.MapInfo

/**
 * heightRequest receives the height to apply and the list of heights the sheet may take.
 */
internal class SnowCoverSheetController(
    private val activity: FragmentActivity,
    activityBinding: ActivityMainBinding,
    private val heightRequest: (SheetHeight, List<SheetHeight>) -> Unit,
) {

    private val radarViewModel: RadarViewModel by activity.viewModels()

    private val snowCoverViewModel: SnowCoverViewModel by activity.viewModels()

    private val actionSheet = activityBinding.actionSheet

    private val layoutParams =
        FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        )

    // Date format pattern for the snow cover time
    private val title = activity.getString(R.string.snow_cover_date_format)

    /**
     * Cleared by hide, so each show inflates a fresh view.
     */
    private var binding: SnowCoverSheetBinding? = null

    private var job: Job? = null

    private fun show() {
        requestSmallHeight()
        val binding = getOrInflateBinding()
        actionSheet.addView(binding.root, layoutParams)

        // Started after the binding is set, because updateSnowCoverText returns early without one.
        startObserver()
    }

    private fun cancelObserver() {
        job?.cancel()
        job = null
    }

    private fun getOrInflateBinding(): SnowCoverSheetBinding {
        this.binding?.let {
            return it
        }
        // The view is inflated against actionSheet but not attached, so show attaches it with
        // layoutParams.
        val binding = SnowCoverSheetBinding.inflate(activity.layoutInflater, actionSheet, false)
        this.binding = binding
        return binding
    }

    private fun requestSmallHeight() {
        val smallHeight = SheetHeight.SMALL
        heightRequest(
            smallHeight,
            listOf(
                smallHeight,
            ),
        )
    }

    private fun updateSnowCoverText(snowCover: MapInfo?) {
        // Info that arrives after hide leaves the text unchanged.
        val binding = this.binding ?: return

        if (snowCover != null) {
            val formatted = DateFormat.format(title, snowCover.time())
            binding.dateText.text = formatted
        } else {
            binding.dateText.setText(R.string.snow_cover_unavailable)
        }
    }

    private fun hide() {
        // Without a binding, hide returns at once, so a hide with nothing shown does nothing.
        val binding = binding ?: return
        actionSheet.removeView(binding.root)
        cancelObserver()
        this.binding = null
    }

    private fun startObserver() {
        job = snowCoverViewModel.observeInfo().collectIn(activity) {
            updateSnowCoverText(it)
        }
    }

    /**
     * This collection is not stored in job, so hide does not stop it.
     */
    fun start() {
        // Hide when leaving the snow cover mode, show when entering it
        radarViewModel.modeChange().collectIn(activity) {
            // Hide runs before show, so a change from and to SNOW_COVER detaches the old view
            // before a new one is added.
            if (it.oldMode() == RadarMode.SNOW_COVER) {
                hide()
            }

            if (it.newMode() == RadarMode.SNOW_COVER) {
                show()
            }
        }
    }
}
