/*
 * Forwards the interval set at construction to NetworkConnectivity.logPeriodic on the main
 * dispatcher, suspending the caller until that call returns.
 */
package jp.co.weltalin.android.haas.agoop.domain

import jp.co.agoop.networkreachability.NetworkConnectivity
import jp.co.weltalin.android.haas.core.domain.UseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Agoopの計測を開始するUseCase
 */
class StartAgoopUseCase(
    private val intervalMinute: Int
) : UseCase<Unit, Unit>() {

    override suspend fun execute(parameter: Unit) {
        withContext(Dispatchers.Main) {
            // The interval is passed through unchanged, with no check for zero or negative values.
            NetworkConnectivity.logPeriodic(intervalMinute)
        }
    }

    companion object {
        private val TAG = "StartAgoopUseCase"
    }
}
