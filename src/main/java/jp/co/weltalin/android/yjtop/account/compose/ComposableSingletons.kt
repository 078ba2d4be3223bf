/*
 * Holds four composable lambdas as shared singleton values, each built once by
 * composableLambdaInstance under a fixed integer key. Three of them render AccountScreen with a
 * fixed Account and AccountScreenKt.defaultListener, and differ only in the Account they pass. The
 * fourth takes a RowScope and calls nothing between its trace markers. Each body either skips to
 * its group end or runs between trace calls that use the same key as its instance.
 */
package jp.co.weltalin.android.yjtop.account.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// Each lambda skips its body when the composer reports that its inputs are unchanged.
@Suppress("UNCHECKED_CAST")
object ComposableSingletons {

    /**
     * The RowScope argument is ignored, so running this lambda adds no content to the row it is
     * given.
     */
    var outlinedButtonContent: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-595544019, false) { _: RowScope, composer: Composer, changed: Int ->
        if ((changed and 0x51) == 16 && composer.skipping) {
            // Skipping to the group end keeps the output from the previous composition instead of
            // running the body again.
            composer.skipToGroupEnd()
        } else {
            // The start and end calls are each guarded by isTraceInProgress, so trace events are
            // recorded only while tracing is on. The string is the label the trace shows for this
            // lambda.
            if (isTraceInProgress()) {
                traceEventStart(-595544019, changed, -1, "jp.co.weltalin.android.yjtop.account.compose.ComposableSingletons\$AccountScreenKt.lambda-1.<anonymous> (AccountScreen.kt:231)")
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Account(null, null) gives AccountScreen an account with both fields null.
     */
    var emptyAccountContent: Function2<Composer, Int, Unit> = composableLambdaInstance(1576306677, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1576306677, changed, -1, "jp.co.weltalin.android.yjtop.account.compose.ComposableSingletons\$AccountScreenKt.lambda-2.<anonymous> (AccountScreen.kt:256)")
            }
            // The composer is passed through, so AccountScreen composes inside this lambda's
            // group.
            AccountScreenKt.AccountScreen(Account(null, null), AccountScreenKt.defaultListener, null, false, composer, 48, 12)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as Function2<Composer, Int, Unit>

    var accountItemContent: Function2<Composer, Int, Unit> = composableLambdaInstance(801107794, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(801107794, changed, -1, "jp.co.weltalin.android.yjtop.account.compose.ComposableSingletons\$AccountScreenKt.lambda-3.<anonymous> (AccountScreen.kt:264)")
            }
            // Same call as in emptyAccountContent, but both Account fields are filled with an
            // image URL and text.
            AccountScreenKt.AccountScreen(Account("https://cdn.example/images/icon/app/top/and/realtime96.png", "ほげほげほげほげほげほげほげほげ"), AccountScreenKt.defaultListener, null, false, composer, 48, 12)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as Function2<Composer, Int, Unit>

    var selectedAccountItemContent: Function2<Composer, Int, Unit> = composableLambdaInstance(268545494, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(268545494, changed, -1, "jp.co.weltalin.android.yjtop.account.compose.ComposableSingletons\$AccountScreenKt.lambda-4.<anonymous> (AccountScreen.kt:280)")
            }
            // Differs from accountItemContent only by the extra true passed to Account.
            AccountScreenKt.AccountScreen(Account("https://cdn.example/images/icon/app/top/and/realtime96.png", "ほげほげほげほげほげほげほげほげ", true), AccountScreenKt.defaultListener, null, false, composer, 48, 12)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as Function2<Composer, Int, Unit>
}
