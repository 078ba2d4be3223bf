/*
 * Composes the fortune panel in its FortuneNone state, which carries no data, with an empty
 * icon-click callback. This gives the panel's no-result case, using the same skip and trace
 * pattern as the loaded-state lambda.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import jp.co.weltalin.android.yjtop.assist.AssistInfo

@Suppress("ClassName")
object QuickInfoPanelFortuneLambda5 : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // With changed 10 the mask gives 10, not 2, so the body runs whether or not the composer
        // is skipping.
        if ((changed and 0x0000000b) != 0x00000002 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -751923388, changed, -1,
                    "jp.co.weltalin.android.yjtop.assist.compose.ComposableSingletons\$QuickInfoPanelFortuneKt.lambda-5.<anonymous> (QuickInfoPanelFortune.kt:254)"
                )
            }
            quickInfoPanelFortune(
                state = AssistInfo.Fortune.State.FortuneNone,
                modifier = Modifier,
                onIconClick = QuickInfoPanelFortuneLambda5Callback,
                composer,
                438
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }

        } else {
            composer.skipToGroupEnd()
        }
    }
}
