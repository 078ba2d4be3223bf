/*
 * Sensor source contract: set a scope, register to get a channel of readings, then unregister.
 */
package jp.co.weltalin.android.haas.core.data.sensor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * センサーのベースモデル
 */
interface BaseSensorModel<T> {

    suspend fun registerReceiver(): ReceiveChannel<T>

    fun unregisterReceiver()

    fun setScope(scope: CoroutineScope)
}
