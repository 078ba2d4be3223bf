/*
 * Calls NetworkConnectivity.stopLogPeriodic on the main dispatcher, pairing with the use case that
 * calls logPeriodic; the caller suspends until the call returns.
 */
package jp.co.weltalin.android.haas.agoop.domain

import jp.co.agoop.networkreachability.NetworkConnectivity
import jp.co.weltalin.android.haas.core.domain.UseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Agoopの計測を停止するUseCase
 */
class StopAgoopUseCase : UseCase<Unit, Unit>() {

    override suspend fun execute(parameter: Unit) {
        withContext(Dispatchers.Main) {
            // Takes no interval, unlike the start call, and execute ignores its Unit argument.
            NetworkConnectivity.stopLogPeriodic()
        }
    }

    companion object {
        private val TAG = "StopAgoopUseCase"
    }
}
