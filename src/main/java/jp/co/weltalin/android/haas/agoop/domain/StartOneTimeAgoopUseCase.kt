/*
 * Runs NetworkConnectivity.logOnce on the main dispatcher and suspends the caller until it
 * returns; the Unit parameter carries nothing.
 */
package jp.co.weltalin.android.haas.agoop.domain

import jp.co.agoop.networkreachability.NetworkConnectivity
import jp.co.weltalin.android.haas.core.domain.UseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Agoopの計測を一回だけ行うUseCase
 */
class StartOneTimeAgoopUseCase : UseCase<Unit, Unit>() {

    override suspend fun execute(parameter: Unit) {
        withContext(Dispatchers.Main) {
            // Any exception thrown by logOnce propagates out of execute.
            NetworkConnectivity.logOnce()
        }
    }

    companion object {
        private val TAG = "StartOneTimeAgoopUseCase"
    }
}
