/*
 * Receives a finished map snapshot and posts a SnapshotReadyRunnable through manager.map, which
 * carries the style, the waiting continuation and the bitmap.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mapbox

import android.graphics.Bitmap
import com.mapbox.maps.MapView
import com.mapbox.maps.Style
import kotlin.Result
import kotlinx.coroutines.CancellableContinuation

internal class SnapshotReadyListener(
    private val manager: MapboxManager,
    private val style: Style,
    private val continuation: CancellableContinuation<Result<Bitmap>>,
) : MapView.OnSnapshotReady {

    override fun onSnapshotReady(bitmap: Bitmap?) {
        // The work is posted rather than done inside this callback; a null bitmap is passed on
        // unchanged for the runnable to turn into a failure.
        manager.map.post(
            SnapshotReadyRunnable(
                manager = manager,
                style = style,
                continuation = continuation,
                bitmap = bitmap,
            ),
        )
    }
}
