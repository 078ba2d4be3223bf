package jp.co.weltalin.android.yjtop.follow.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

@Composable
fun LoggerEffect(
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current,
    onSendViewLog: () -> Unit,
    onSendPageView: () -> Unit,
) {
    // Keyed on the owner, so a new owner removes the observer from the old lifecycle and registers
    // it on the new one.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // Runs on every resume, so both logs repeat each time the screen returns to the
                // foreground.
                Lifecycle.Event.ON_RESUME -> {
                    onSendViewLog()
                    onSendPageView()
                }
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}
