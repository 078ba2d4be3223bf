/*
 * Suspends for about ten seconds and then returns a flow that emits true once.
 */
package jp.co.weltalin.android.yjtop.follow

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetTimeOutUseCase {

    suspend operator fun invoke(): Flow<Boolean> {
        var timeCount = 0L
        // The loop runs ten times, since timeCount goes from 0 to 10000 in steps of 1000.
        while (timeCount < EXECUTE_INTERVAL) {
            delay(1_000L)
            timeCount += 1_000L
        }
        return flow { emit(true) }
    }

    companion object {
        private const val EXECUTE_INTERVAL: Long = 10_000L
    }
}
