/*
 * Ties a view-log callback to resume events. Registration happens when the effect starts, and
 * removal happens through LifecycleObserverDisposer when the effect ends.
 */
package jp.co.weltalin.android.yjtop.trend

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

// Calls sendViewLog every time the lifecycle owner is resumed.
@Composable
fun LoggerEffect(sendViewLog: () -> Unit, lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current) {
    // Keyed on lifecycleOwner, so a new owner first disposes the old observer and then registers
    // on the new one.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> sendViewLog()
                else -> {}
            }
        }
        // If the owner is already resumed, the observer gets ON_RESUME right away, so the log
        // fires on entry.
        lifecycleOwner.lifecycle.addObserver(observer)

        LifecycleObserverDisposer(lifecycleOwner, observer)
    }
}
