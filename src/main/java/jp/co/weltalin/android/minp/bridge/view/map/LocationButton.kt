/*
 * Builds a 48dp image button pinned to the bottom-end corner of its FrameLayout parent.
 */
package jp.co.weltalin.android.minp.bridge.view.map

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * The map's current-location button: a tap asks for the location when it is available.
 */
@SuppressLint("ViewConstructor")
internal class LocationButton(
    context: Context,
    private val locationManager: LocationManager,
    private val listener: Listener
) : ImageView(context) {

    interface Listener {
        fun onLocationDetected()
    }

    init {
        // Converts 48dp to pixels; at density 2.0 the button is 96 by 96 px.
        val size = (48 * resources.displayMetrics.density).toInt()
        layoutParams = FrameLayout.LayoutParams(size, size, Gravity.BOTTOM or Gravity.END)
        setImageResource(android.R.drawable.ic_menu_mylocation)
        setOnClickListener {
            // Any other state, such as a denied permission, makes the tap do nothing.
            if (locationManager.checkLocationState() == LocationState.AVAILABLE) {
                listener.onLocationDetected()
            }
        }
    }
}
