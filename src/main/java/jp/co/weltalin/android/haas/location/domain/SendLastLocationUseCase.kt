/*
 * Reports a start status, sends the newest cached fix from any location provider, and reports a
 * finish status; the sent status appears only when a fix existed and the send returned.
 */
package jp.co.weltalin.android.haas.location.domain

import android.content.Context
import android.location.Location
import android.location.LocationManager
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.location.data.repository.NetworkLastLocationDataSource
import jp.co.weltalin.android.haas.location.util.HaasLastLocationStatusType
import jp.co.weltalin.android.haas.location.util.HaasSdkHaasState

/**
 * Sends the newest last-known fix of the device's providers (if any) with the service key.
 */
internal class SendLastLocationUseCase(
    private val context: Context,
    private val state: HaasSdkHaasState,
    private val dataSource: NetworkLastLocationDataSource = NetworkLastLocationDataSource()
) : UseCase<SendLastLocationUseCaseParameter, Unit>() {

    override suspend fun execute(parameter: SendLastLocationUseCaseParameter) {
        state.changeStatus(HaasLastLocationStatusType.EventStarted)
        lastLocation()?.let {
            // If the send throws, the exception propagates and EventFinished is not reported.
            dataSource.send(it, parameter.serviceKey)
            state.changeStatus(HaasLastLocationStatusType.EventSent)
        }
        state.changeStatus(HaasLastLocationStatusType.EventFinished)
    }

    private fun lastLocation(): Location? {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        // Every provider is asked, disabled ones included; a provider with no fix or no permission
        // yields null and is dropped, and the newest remaining fix by time wins, so a gps fix at
        // 1000 ms and a network fix at 2000 ms picks network.
        return manager.allProviders.mapNotNull {
            try {
                manager.getLastKnownLocation(it)
            } catch (e: SecurityException) {
                SdkLog.debug("SendLastLocationUseCase", "no permission.")
                null
            }
        }.maxByOrNull { it.time }
    }
}
