/*
 * Holds four composable lambdas, each built once by composableLambdaInstance under a fixed integer
 * key and kept in this object for reuse. All four take the same path: if the masked change bits
 * match and the composer reports skipping, they skip the group; otherwise they draw between
 * optional trace start and end calls. The three later lambdas call accountScreen with an empty
 * listener, null and false, and differ only in the AccountInfo they pass.
 */
package jp.co.weltalin.android.yjtop.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// Shared composable lambda instances used by the account screen.
object ComposableSingletons {
    /**
     * The RowScope parameter is never read, and nothing is drawn between the trace calls, so
     * composing this lambda emits no content.
     */
    val outlinedButtonContent: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(-1512283511, false) { scope: RowScope, composer: Composer, changed: Int ->
            // Skip when nothing changed and the composer allows skipping
            if ((changed and 0x51) == 16 && composer.skipping) {
                // Skipping keeps the output from the previous composition of this group instead of
                // running the body again.
                composer.skipToGroupEnd()
            } else {
                // The trace key repeats the key given to composableLambdaInstance, which ties the
                // trace event to this lambda; the end call below is guarded the same way.
                if (isTraceInProgress()) traceEventStart (
                    -1512283511,
                    changed,
                    -1,
                    "jp.co.weltalin.android.yjtop.account.ComposableSingletons\$AccountScreenKt.lambda-1.<anonymous> (AccountScreen.kt:231)"
                )
                if (isTraceInProgress()) traceEventEnd()
            }
        } as (RowScope, Composer, Int) -> Unit

    /**
     * Shows accountScreen with an AccountInfo whose two values are both null, so the screen has no
     * icon and no text.
     */
    val emptyAccountItemContent: (Composer, Int) -> Unit =
        composableLambdaInstance(1876982353, false) { composer: Composer, changed: Int ->
            if ((changed and 0xb) == 2 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) traceEventStart (
                    1876982353,
                    changed,
                    -1,
                    "jp.co.weltalin.android.yjtop.account.ComposableSingletons\$AccountScreenKt.lambda-2.<anonymous> (AccountScreen.kt:255)"
                )
                // The composer and the trailing integers are the same in all three accountScreen
                // calls, so only the AccountInfo argument changes what is drawn.
                accountScreen(AccountInfo(null, null), getEmptyListener(), null, false, composer, 0x30, 12)
                if (isTraceInProgress()) traceEventEnd()
            }
        } as (Composer, Int) -> Unit

    val accountItemWithIconContent: (Composer, Int) -> Unit =
        composableLambdaInstance(-14446930, false) { composer: Composer, changed: Int ->
            if ((changed and 0xb) == 2 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) traceEventStart (
                    -14446930,
                    changed,
                    -1,
                    "jp.co.weltalin.android.yjtop.account.ComposableSingletons\$AccountScreenKt.lambda-3.<anonymous> (AccountScreen.kt:263)"
                )
                accountScreen(
                    AccountInfo("https://cdn.example/images/icon/app/top/and/realtime96.png", "ほげほげほげほげほげほげほげほげ"),
                    getEmptyListener(),
                    null,
                    false,
                    composer, 0x30, 12
                )
                if (isTraceInProgress()) traceEventEnd()
            }
        } as (Composer, Int) -> Unit

    /**
     * Matches accountItemWithIconContent except that AccountInfo gets a third argument, true, so
     * the two lambdas show the screen with and without that flag.
     */
    val accountItemWithIconAndFlagContent: (Composer, Int) -> Unit =
        composableLambdaInstance(-440528590, false) { composer: Composer, changed: Int ->
            if ((changed and 0xb) == 2 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) traceEventStart (
                    -440528590,
                    changed,
                    -1,
                    "jp.co.weltalin.android.yjtop.account.ComposableSingletons\$AccountScreenKt.lambda-4.<anonymous> (AccountScreen.kt:279)"
                )
                accountScreen(
                    AccountInfo("https://cdn.example/images/icon/app/top/and/realtime96.png", "ほげほげほげほげほげほげほげほげ", true),
                    getEmptyListener(),
                    null,
                    false,
                    composer, 0x30, 12
                )
                if (isTraceInProgress()) traceEventEnd()
            }
        } as (Composer, Int) -> Unit
}
