package jp.co.weltalin.android.weather.feature.radar.impl.mapbox

import wind.WindInfo

import flowutil.collectOnLifecycle

import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity

import com.mapbox.geojson.Point
import com.mapbox.maps.CameraState
import com.mapbox.maps.CoordinateBounds
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.toCameraOptions

import jp.co.weltalin.android.weather.core.radar.RadarMode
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
            Point.fromLngLat(info.mesh.west, info.mesh.south),
            Point.fromLngLat(info.mesh.east, info.mesh.north),
        )
        val cameraRegion = mapboxMap
            .coordinateBoundsZoomForCameraUnwrapped(cameraState.toCameraOptions())
            .bounds
        val windModel = when {
            // Camera bounds are unwrapped, so they are compared without longitude wrapping; any
            // part outside the mesh falls back to GSM.
            windRegion.contains(cameraRegion, false) -> WindModel.MSM
            else -> WindModel.GSM
        }
        windViewModel.setWindInfo(info, windModel, cameraState.center)
    }

    private fun requestWind(args: WindViewModel.WindArguments) {
        // The mesh load starts only after this fetch completes.
        windViewModel.fetchWind(args.timeline, args.tile, args.region) {
            loadWind(args)
        }
    }

    private fun loadWind(args: WindViewModel.WindArguments) {
        // Fetches the mesh for the step after the current index; nothing is fetched when the
        // timeline has no later time or that tile and time are already loaded.
        val targetTime = args.timeline.timeAt(args.index + 1)
        if (null == targetTime || windModeController.isLoaded(args.tile, targetTime)) {
            return
        }
        windViewModel.fetchWindMesh(args.timeline, args.tile, targetTime) {
            windModeController.setWindMesh(it)
        }
    }

    fun start() {
        // The model is re-chosen whenever the wind info or the camera changes; null wind info is
        // skipped.
        combine(windViewModel.windInfoFlow(), radarViewModel.cameraStateFlow(), ::Pair)
            .collectOnLifecycle(activity) { (w, c) ->
                w?.run { updateWindInfo(this, c) }
            }
        // Arguments pass through only in wind mode; other modes yield null, so no wind is
        // requested.
        combine(radarViewModel.radarModeFlow(), windViewModel.windArgumentsFlow()) { m, a ->
            a.takeIf { RadarMode.WIND == m }
        }
            .collectOnLifecycle(activity) { a ->
                a?.run { requestWind(this) }
            }
        radarViewModel.windModeEnabledFlow()
            .collectOnLifecycle(activity) { enabled ->
                when {
                    enabled -> windModeController.show()
                    else -> windModeController.hide()
                }
            }
    }
}
