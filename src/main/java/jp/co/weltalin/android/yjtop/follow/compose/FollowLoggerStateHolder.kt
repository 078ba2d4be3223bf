/*
 * Sends screen logs for the follow screen. LoggerEffect adds a lifecycle observer that calls
 * onSendViewLog and then onSendPageView on each resume, and removes it when the effect leaves
 * composition. FollowLoggerStateHolder wraps one ServiceLogger2 and forwards its calls to it:
 * attach binds the logger to the context, start and stop resume and pause it, and the tab and
 * scroll methods send fixed link logs.
 */
package jp.co.weltalin.android.yjtop.follow.compose

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.servicelogger.screen.follow.FollowScreenLogger

@Composable
fun LoggerEffect(
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current,
    onSendViewLog: () -> Unit,
    onSendPageView: () -> Unit,
) {
    // Keyed on lifecycleOwner, so a new owner disposes the old observer and registers a fresh one.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // Each return to the foreground sends both logs again, and all other events are
                // ignored.
                Lifecycle.Event.ON_RESUME -> {
                    onSendViewLog()
                    onSendPageView()
                }
                else -> {}
            }
        }
        // Adding to a lifecycle that is already resumed replays the earlier events, so both logs
        // go out at once.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}

/** The follow tab's screen logs: the screen's logger runs while the tab is started; tab and scroll changes are logged. */
class FollowLoggerStateHolder(
    private val serviceLogger: ServiceLogger2<FollowScreenLogger> = ServiceLoggerImpl(FollowScreenLogger()),
) {
    fun screenLogger(): FollowScreenLogger = serviceLogger.screen

    /**
     * A context that is not a ScreenProvider is skipped, and bind is never called.
     */
    fun attach(context: Context) {
        (context as? ScreenProvider<*>)?.let(serviceLogger::bind)
    }

    fun start() = serviceLogger.resume()

    fun stop() = serviceLogger.pause()

    /**
     * Both tab methods log a click under "tab" and differ only in the second value.
     */
    fun tabSelected() = serviceLogger.logClick(LinkLog("tab", "follow"))

    fun tabUnselected() = serviceLogger.logClick(LinkLog("tab", "other"))

    fun scrollStart() = serviceLogger.logView(LinkLog("scroll", "start"))

    fun scrollEnd() = serviceLogger.logView(LinkLog("scroll", "end"))
}
