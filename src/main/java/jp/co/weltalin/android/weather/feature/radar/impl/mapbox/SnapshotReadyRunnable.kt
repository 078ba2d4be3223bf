/*
 * Completes a map snapshot: it restores area-marker visibility for the current radar mode, clears
 * the snapshotting flag, then resumes the waiting coroutine with the bitmap or a failure.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mapbox

import android.graphics.Bitmap
import com.mapbox.maps.Style
import jp.co.weltalin.android.weather.core.radar.RadarMode
import kotlin.Result
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class SnapshotReadyRunnable(
    private val manager: MapboxManager,
    private val style: Style,
    private val continuation: CancellableContinuation<Result<Bitmap>>,
    private val bitmap: Bitmap?,
) : Runnable {

    override fun run() {
        // Area markers are shown for every mode except TYPHOON.
        MapboxMarkerHelper.updateAreaMarkerVisibility(
            style,
            "AREA_MARKER_LAYER",
            manager.radarViewModel.currentRadarMode() != RadarMode.TYPHOON,
        )
        // The flag is cleared before the active check, so it is reset even when the caller is
        // already gone.
        manager.isSnapshotting.value = false
        // An inactive continuation is cancelled and never resumed.
        if (continuation.isActive.not()) {
            continuation.cancel()
            return
        }
        if (bitmap != null) {
            continuation.resume(Result.success(bitmap))
        } else {
            // A null bitmap is reported as a failed Result holding a NullPointerException, not
            // thrown.
            continuation.resume(Result.failure(NullPointerException()))
        }
    }
}
