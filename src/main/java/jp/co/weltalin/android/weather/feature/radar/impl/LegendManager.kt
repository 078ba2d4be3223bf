/*
 * Keeps the radar legend image in step with the radar mode and opens a popup of legend items when
 * the image is tapped. register() wires it all up: it dismisses an open popup when the activity
 * stops, sets the tap listener, and collects mode requests into updateLegend. In WIND mode a
 * second collection follows wind model changes, and legendResId remembers the image shown so that
 * an unchanged model skips the redraw.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

import android.view.View
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.core.radar.map.wind.WindModel
import jp.co.weltalin.android.weather.core.viewbinding.collect
import jp.co.weltalin.android.weather.feature.log.radar.RadarLogger
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.radar.impl.mode.WindViewModel
import kotlinx.coroutines.Job

/**
 * Legend表示を制御するクラス
 *
 * 責任:
 * - Legend画像の切り替え
 * - Legendタップでポップアップ表示
 * - WIND モードの風モデル切り替え対応
 */
internal class LegendManager(
    private val activity: FragmentActivity,
    private val legendView: ImageView,
) {
    /**
     * All three come from the activity's ViewModel store, so they are the same instances any other
     * code resolves from this activity.
     */
    private val radarViewModel: RadarViewModel by activity.viewModels()
    private val windViewModel: WindViewModel by activity.viewModels()
    private val radarLogger: RadarLogger by activity.viewModels()

    private var legendPopup: LegendPopup? = null
    /**
     * Holds only the WIND-mode wind model collection, which is cancelled on every mode update so
     * that at most one runs at a time.
     */
    private var windJob: Job? = null
    private var legendResId: Int = R.drawable.legend_rain

    /**
     * Only GSM has its own legend; every other model, including the MSM fallback used when no
     * model is current, shares the generic wind legend.
     */
    private fun windLegendResId(model: WindModel): Int = when (model) {
        WindModel.GSM -> R.drawable.legend_wind_gsm
        else -> R.drawable.legend_wind
    }

    /**
     * 表示状態を更新
     */
    private fun updateLegend(mode: RadarMode) {
        legendResId = when (mode) {
            RadarMode.RAIN -> R.drawable.legend_rain
            RadarMode.TYPHOON -> R.drawable.legend_typhoon
            RadarMode.WIND -> windLegendResId(windViewModel.currentWindModel() ?: WindModel.MSM)
            RadarMode.LIGHTNING -> R.drawable.legend_lightning
            RadarMode.RAIN_SNOW -> R.drawable.legend_rain_snow
            RadarMode.SNOW_DEPTH -> R.drawable.legend_snow_depth
        }
        legendView.setImageResource(legendResId)

        // WIND モード中のみ風モデルの切り替えを追跡して Legend を更新する
        if (mode == RadarMode.WIND) {
            // Cancelling first keeps repeated WIND requests from stacking collectors that would
            // all write to the same view.
            windJob?.cancel()
            windJob = windViewModel.windModelChanges()
                .collect(activity) { windModel ->
                    val newResId = windLegendResId(windModel)
                    if (legendResId != newResId) {
                        legendResId = newResId
                        legendView.setImageResource(legendResId)
                    }
                }
        } else {
            windJob?.cancel()
            windJob = null
        }
    }

    private fun onLegendClick(view: View) {
        // A new popup is made on each tap; the dismiss listener clears the reference so onStop
        // only dismisses a popup that is still open.
        val popup = LegendPopup(activity)
        popup.setOnDismissListener {
            legendPopup = null
        }
        popup.setItems(radarViewModel.getLegendItems())
        legendPopup = popup
        radarLogger.logUsageTap()
    }

    /**
     * 初期化・監視開始
     */
    fun register() {
        // ポップアップライフサイクル管理
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStop(owner: LifecycleOwner) {
                legendPopup?.dismiss()
            }
        })

        // Legendタップでポップアップを表示
        legendView.setOnClickListener { onLegendClick(it) }

        // legend切り替え
        radarViewModel.modeRequests().collect(activity) { updateLegend(it) }
    }
}
