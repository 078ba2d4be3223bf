package jp.co.weltalin.android.yjtop.follow

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import jp.co.weltalin.android.yjtop.follow.compose.FollowScreen

@Suppress("unused")
object ComposableSingletons {

    /**
     * A single lambda instance is kept here, so every use shares the same object instead of
     * allocating a new one on each recomposition.
     */
    object FollowContentFragmentKt {
        @Suppress("UNCHECKED_CAST")
        val contentLambda: Function2<Composer, Int, Unit> = composableLambdaInstance(
            970966829,
            false
        ) { composer: Composer, changed: Int ->
            // Only skip when no inputs changed and the composer allows skipping
            if ((changed and 0b1011) != 0b0010 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        970966829,
                        changed,
                        -1,
                        "jp.co.weltalin.android.yjtop.follow.ComposableSingletons\$FollowContentFragmentKt.lambda-1.<anonymous> (FollowContentFragment.kt:46)"
                    )
                }
                // A changed mask of 0 passes no known-stable inputs, so FollowScreen decides for
                // itself whether to skip.
                FollowScreen(composer, 0)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // Skipping keeps the previously composed content of this group in place.
                composer.skipToGroupEnd()
            }
        } as Function2<Composer, Int, Unit>
    }
}
