// Written by hand in place of the generated view binding of layout/activity_radar.xml (the radar screen).
package jp.co.weltalin.android.weather.feature.radar.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import com.mapbox.maps.MapView
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.radar.impl.view.InterceptableFrameLayout

/**
 * Holds each view of the radar screen layout as a property, found once when bind runs. The
 * constructor is private, so instances come only from inflate or bind. rainbandMessage is a
 * ViewStub; once inflated, the stub leaves the hierarchy, and this property keeps pointing at the
 * stub rather than at the inflated view.
 */
class ActivityRadarBinding private constructor(
    private val rootView: ConstraintLayout,
    val mapView: MapView,
    val guideStatusBar: Guideline,
    val guideToolbarArea: View,
    val backButton: ImageButton,
    val title: TextView,
    val shareMapButton: ImageButton,
    val shareFullscreenButton: ImageButton,
    val radarModule: TextView,
    val modeMessageModule: TextView,
    val failToLoadMapModule: TextView,
    val mapTime: TextView,
    val rainbandMessage: ViewStub,
    val centerMarker: ImageView,
    val legend: ImageView,
    val infoButton: ImageButton,
    val kizashiPost: MaterialButton,
    val locationButton: ImageView,
    val zoomInButton: ImageButton,
    val zoomOutButton: ImageButton,
    val reloadButton: ImageButton,
    val scrim: View,
    val modeSwitchArea: FrameLayout,
    val modeSwitch: RecyclerView,
    val mapArea: View,
    val headerArea: View,
    val toolbarArea: FrameLayout,
    val mapControlArea: View,
    val fullSheetArea: View,
    val toolbarFadeArea: View,
    val actionSheetHeight: View,
    val bottomArea: View,
    val actionSheet: InterceptableFrameLayout,
) : ViewBinding {
    /**
     * Returns the ConstraintLayout root, the view an activity passes to setContentView.
     */
    override fun getRoot(): ConstraintLayout = rootView

    /**
     * JvmStatic lets Java callers reach inflate and bind on the class itself, without going
     * through Companion.
     */
    companion object {
        /**
         * JvmOverloads gives Java the one-, two- and three-argument forms. When attachToParent is
         * true, LayoutInflater.inflate returns the parent, so the new root is taken as the
         * parent's last child. parent must then be non-null, or the !! throws
         * NullPointerException.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ActivityRadarBinding =
            bind(inflater.inflate(R.layout.activity_radar, parent, attachToParent).let { if (attachToParent) parent!!.getChildAt(parent.childCount - 1) else it })

        /**
         * The arguments are positional and must stay in the constructor's order, since several
         * share a type. Swapping two TextView lookups, such as title and mapTime, would still
         * build but would bind the wrong views. The view passed in must be a ConstraintLayout,
         * otherwise the cast throws ClassCastException.
         */
        @JvmStatic
        fun bind(view: View): ActivityRadarBinding =
            ActivityRadarBinding(
                view as ConstraintLayout,
                view.findViewById(R.id.map_view),
                view.findViewById(R.id.guide_status_bar),
                view.findViewById(R.id.guide_toolbar_area),
                view.findViewById(R.id.back_button),
                view.findViewById(R.id.title),
                view.findViewById(R.id.share_map_button),
                view.findViewById(R.id.share_fullscreen_button),
                view.findViewById(R.id.radar_module),
                view.findViewById(R.id.mode_message_module),
                view.findViewById(R.id.fail_to_load_map_module),
                view.findViewById(R.id.map_time),
                view.findViewById(R.id.rainband_message),
                view.findViewById(R.id.center_marker),
                view.findViewById(R.id.legend),
                view.findViewById(R.id.info_button),
                view.findViewById(R.id.kizashi_post),
                view.findViewById(R.id.location_button),
                view.findViewById(R.id.zoom_in_button),
                view.findViewById(R.id.zoom_out_button),
                view.findViewById(R.id.reload_button),
                view.findViewById(R.id.scrim),
                view.findViewById(R.id.mode_switch_area),
                view.findViewById(R.id.mode_switch),
                view.findViewById(R.id.map_area),
                view.findViewById(R.id.header_area),
                view.findViewById(R.id.toolbar_area),
                view.findViewById(R.id.map_control_area),
                view.findViewById(R.id.full_sheet_area),
                view.findViewById(R.id.toolbar_fade_area),
                view.findViewById(R.id.action_sheet_height),
                view.findViewById(R.id.bottom_area),
                view.findViewById(R.id.action_sheet),
            )
    }
}
