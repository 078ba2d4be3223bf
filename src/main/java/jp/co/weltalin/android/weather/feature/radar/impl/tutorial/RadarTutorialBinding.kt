// Written by hand in place of the generated view binding of layout/radar_tutorial.xml (a <merge> layout: the
// radar tutorial's views go into the RadarTutorialView given as parent).
package jp.co.weltalin.android.weather.feature.radar.impl.tutorial

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import jp.co.weltalin.android.weather.feature.radar.R

/**
 * Holds the radar tutorial's views, found by id under the parent they were inflated into. That
 * parent is the root.
 */
class RadarTutorialBinding private constructor(
    private val rootView: ViewGroup,
    val contentBackground: View,
    val animationView: LottieAnimationView,
    val closeButton: ImageButton,
    val titleText: TextView,
    val descriptionText: TextView,
    val pageIndicator: TextView,
    val previousButton: Button,
    val nextButton: Button,
    val completeButton: Button,
    val modeSwitchArea: View,
    val page1HighlightArea: View,
    val page2HighlightArea: View,
    val page3HighlightArea: View,
) : ViewBinding {
    /**
     * The root is the parent itself, because the layout's views are added straight into it.
     */
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): RadarTutorialBinding {
            // The parent is required for inflating into it. The views are then looked up from that
            // parent.
            inflater.inflate(R.layout.radar_tutorial, parent)
            return bind(parent)
        }

        /**
         * The view must be a ViewGroup, or the cast fails. Each view is found by its id among it
         * and its descendants.
         */
        @JvmStatic
        fun bind(view: View): RadarTutorialBinding = RadarTutorialBinding(
            view as ViewGroup,
            view.findViewById(R.id.content_background),
            view.findViewById(R.id.animation_view),
            view.findViewById(R.id.close_button),
            view.findViewById(R.id.title_text),
            view.findViewById(R.id.description_text),
            view.findViewById(R.id.page_indicator),
            view.findViewById(R.id.previous_button),
            view.findViewById(R.id.next_button),
            view.findViewById(R.id.complete_button),
            view.findViewById(R.id.mode_switch_area),
            view.findViewById(R.id.page1_highlight_area),
            view.findViewById(R.id.page2_highlight_area),
            view.findViewById(R.id.page3_highlight_area),
        )
    }
}
