/*
 * Chooses and loads wind data for the radar map. Wind info is combined with camera states to pick
 * the fine MSM model or the coarse GSM model. That choice goes into the activity-scoped
 * WindViewModel as wind arguments. While the radar is in wind mode, each change of arguments
 * fetches the mesh and then prefetches the next time step into WindModeController. Camera movement
 * events pause and refresh the particles. Call start() once to set up all three flows.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mapbox

import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity

import com.mapbox.geojson.Point
import com.mapbox.maps.CameraState
import com.mapbox.maps.CoordinateBounds
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.toCameraOptions

import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.core.radar.map.wind.WindInfo
import jp.co.weltalin.android.weather.core.viewbinding.collect
import jp.co.weltalin.android.weather.core.radar.map.wind.WindModel
import jp.co.weltalin.android.weather.feature.radar.impl.RadarViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mapbox.controller.WindModeController
import jp.co.weltalin.android.weather.feature.radar.impl.mode.WindViewModel

import kotlinx.coroutines.flow.combine

internal class WindModeHelper(
    private val activity: FragmentActivity,
    private val mapboxMap: MapboxMap,
    private val windModeController: WindModeController,
) {
    private val radarViewModel: RadarViewModel by activity.viewModels()
    private val windViewModel: WindViewModel by activity.viewModels()

    private fun updateWindInfo(info: WindInfo, cameraState: CameraState) {
        // Use the fine-grained model only while the visible area lies entirely inside the wind mesh
        val windRegion = CoordinateBounds(
            Point.fromLngLat(info.msm.startLon, info.msm.startLat),
            Point.fromLngLat(info.msm.endLon, info.msm.endLat),
        )
        val cameraRegion = mapboxMap
            .coordinateBoundsZoomForCameraUnwrapped(cameraState.toCameraOptions())
            .bounds
        // If any part of the camera bounds falls outside the mesh bounds, for example after
        // panning past the mesh edge, GSM is chosen.
        val windModel = when {
            windRegion.contains(cameraRegion, false) -> WindModel.MSM
            else -> WindModel.GSM
        }
        windViewModel.updateWindArguments(info, windModel, cameraState.center)
    }

    private fun requestWind(args: WindViewModel.WindArguments) {
        // loadWind runs only in the completion callback, so the prefetch of the next step follows
        // the current fetch.
        windViewModel.fetchWindMesh(args.windInfo, args.model, args.time) {
            loadWind(args)
        }
    }

    private fun loadWind(args: WindViewModel.WindArguments) {
        // The step after the current offset is prefetched. No request is made if that time is null
        // or the controller already holds it.
        val targetTime = args.windInfo.timeAt(args.offset + 1)
        if (null == targetTime || windModeController.hasWindData(args.model, targetTime)) {
            return
        }
        windViewModel.prefetchWindMesh(args.windInfo, args.model, targetTime) {
            windModeController.applyWindMesh(it)
        }
    }

    fun start() {
        // A new value from either flow re-evaluates the model, and null wind info is skipped.
        combine(windViewModel.distinctWindInfo(), radarViewModel.cameraStates(), ::Pair)
            .collect(activity) { (w, c) ->
                w?.run { updateWindInfo(this, c) }
            }
        combine(radarViewModel.modeRequests(), windViewModel.windMeshArgumentsChanges()) { m, a ->
            a.takeIf { RadarMode.WIND == m }
        }
            .collect(activity) { a ->
                a?.run { requestWind(this) }
            }
        // Particles stop while the camera moves and start again where it rests.
        radarViewModel.movingEvents()
            .collect(activity) { moving ->
                when {
                    !moving -> windModeController.refresh()
                    else -> windModeController.stopParticles()
                }
            }
    }
}
