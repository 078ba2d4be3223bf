// Written by hand in place of the generated view binding of layout/lightning_sheet.xml (the lightning sheet of the radar).
package jp.co.weltalin.android.weather.feature.radar.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.view.TimeRulerView
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.view.TimeSeekScrollView

/**
 * Holds typed references to the lightning sheet's ten child views and its root, each found once,
 * so callers never repeat id lookups. The constructor is private, so instances come only from
 * bind, directly or through inflate.
 */
class LightningSheetBinding private constructor(
    private val rootView: LinearLayout,
    val timeSeekScrollView: TimeSeekScrollView,
    val legendView: TimeRulerView,
    val timeLabel: View,
    val timeLabelState: TextView,
    val hourLabel: TextView,
    val minuteLabel: TextView,
    val dateLabel: TextView,
    val elapsedLabel: TextView,
    val reloadButton: ImageView,
    val playButton: ImageView,
) : ViewBinding {
    /**
     * Returns the root narrowed to LinearLayout, the class bind cast it to, so callers need no
     * cast.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * When attachToParent is true, LayoutInflater.inflate returns parent rather than the new
         * view, so the parent's last child, the view just appended, is bound instead. parent must
         * then be non-null or the !! throws.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): LightningSheetBinding =
            bind(inflater.inflate(R.layout.lightning_sheet, parent, attachToParent).let { if (attachToParent) parent!!.getChildAt(parent.childCount - 1) else it })

        /**
         * Casts the root to LinearLayout and looks up each child by id; a root or child of another
         * class fails with ClassCastException.
         */
        @JvmStatic
        fun bind(view: View): LightningSheetBinding =
            LightningSheetBinding(
                view as LinearLayout,
                view.findViewById(R.id.time_seek_scroll_view),
                view.findViewById(R.id.legend_view),
                view.findViewById(R.id.time_label),
                view.findViewById(R.id.time_label_state),
                view.findViewById(R.id.hour_label),
                view.findViewById(R.id.minute_label),
                view.findViewById(R.id.date_label),
                view.findViewById(R.id.elapsed_label),
                view.findViewById(R.id.reload_button),
                view.findViewById(R.id.play_button),
            )
    }
}
