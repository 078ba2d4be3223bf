/*
 * Composes the fortune panel with a fixed loaded state, a sign label and an empty icon-click
 * callback, where the rank and the other values are dashes. The whole call is skipped when the
 * composer allows it. It is wrapped in trace events only while tracing runs.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import jp.co.weltalin.android.yjtop.assist.AssistInfo

@Suppress("ClassName")
object QuickInfoPanelFortuneLambda4 : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Skipping happens only if changed masked with 0xb equals 2 and composer.skipping is true.
        // For example, changed 6 masks to 2 and may skip, while changed 3 masks to 3 and always
        // composes.
        if ((changed and 0x0000000b) != 0x00000002 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    890528178, changed, -1,
                    "jp.co.weltalin.android.yjtop.assist.compose.ComposableSingletons\$QuickInfoPanelFortuneKt.lambda-4.<anonymous> (QuickInfoPanelFortune.kt:233)"
                )
            }
            // The state gets two booleans, false then true, and a numeric literal passed through
            // unchanged. The icon callback does nothing, so clicks have no effect here.
            quickInfoPanelFortune(
                state = AssistInfo.Fortune.State.FortuneLoaded(
                    "---",
                    "-位",
                    "おとめ座",
                    "---",
                    false,
                    true,
                    2131231058
                ),
                modifier = Modifier,
                onIconClick = QuickInfoPanelFortuneLambda4Callback,
                composer,
                432
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }

        } else {
            composer.skipToGroupEnd()
        }
    }
}
