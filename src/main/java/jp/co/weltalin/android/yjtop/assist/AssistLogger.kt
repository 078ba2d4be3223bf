package jp.co.weltalin.android.yjtop.assist

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen
import jp.co.weltalin.shared.analytics.link.FeatureBuilder
import jp.co.weltalin.shared.analytics.link.LinkScope

/**
 * Default used when no logger is provided. Each fallback builds its own screen.
 */
val LocalAssistLogger: ProvidableCompositionLocal<AssistLogger> = compositionLocalOf { AssistLogger(AssistLogScreen()) }

/**
 * The assist screen's logs on the screen-log server (`yjtop.logUrl`): its page view on each resume,
 * the view and click logs of its parts with the parameters their scopes collect, and its event logs.
 */
class AssistLogger(private val screen: Screen) {

    val lifecycleObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) ServiceLogger2.sendPageView(screen)
    }

    fun view(block: AnalyticsScope.() -> Unit) = ServiceLogger2.sendLink("view", screen, AnalyticsScope().apply(block).link())

    fun click(block: ClickScope.() -> Unit) = ServiceLogger2.sendLink("click", screen, ClickScope().apply(block).link())

    /** Sends the event log [block] makes. */
    fun log(block: () -> CustomEvent) = ServiceLogger2.send(block())
}

/** Collects the parameters of one log from the scopes of its features. */
open class AnalyticsScope {
    private val params = linkedMapOf<String, String>()

    fun <S : LinkScope> scope(feature: FeatureBuilder<S>, block: S.() -> Unit) {
        params += feature.builder().apply(block).params
    }

    internal fun link() = LinkLog(SECTION, "", params = params)

    private companion object {
        const val SECTION = "assist"
    }
}

/** The scope of a click log. */
class ClickScope : AnalyticsScope()
