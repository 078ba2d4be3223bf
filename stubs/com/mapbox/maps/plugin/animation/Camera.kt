// Stand-in for the Mapbox Maps SDK v11 camera animation plugin (served by no registry): a flight ends at once.
package com.mapbox.maps.plugin.animation

import android.animation.Animator
import android.animation.ValueAnimator
import com.mapbox.common.Cancelable
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.ScreenCoordinate
import java.util.WeakHashMap

class CameraAnimationsPlugin {
    var anchor: ScreenCoordinate? = null
}

class MapAnimationOptions(val duration: Long)

private val plugins = WeakHashMap<MapView, CameraAnimationsPlugin>()

val MapView.camera: CameraAnimationsPlugin get() = plugins.getOrPut(this) { CameraAnimationsPlugin() }

/** Sets the camera and reports the flight as started and ended. */
fun MapboxMap.flyTo(
    cameraOptions: CameraOptions,
    animationOptions: MapAnimationOptions? = null,
    animatorListener: Animator.AnimatorListener? = null,
): Cancelable {
    val animator = ValueAnimator.ofFloat(0f, 1f)
    animatorListener?.onAnimationStart(animator)
    setCamera(cameraOptions)
    animatorListener?.onAnimationEnd(animator)
    return Cancelable { }
}
