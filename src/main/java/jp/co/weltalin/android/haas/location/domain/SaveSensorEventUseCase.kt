package jp.co.weltalin.android.haas.location.domain

import android.content.Context
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.location.data.repository.SensorEventRepository
import jp.co.weltalin.android.haas.location.util.HaasSdkHaasState
import jp.co.weltalin.android.haas.location.util.HaasSensorEventSaveStatusType

/**
 * Reads the pressure sensor (first reading, at most 5 s) and the battery temperature (readings for
 * at most 60 s) and saves each reading as an unsent sensor event.
 */
internal class SaveSensorEventUseCase(
    applicationContext: Context,
    private val state: HaasSdkHaasState
) : UseCase<Unit, Unit>() {

    private val repository = SensorEventRepository(applicationContext, state)

    override suspend fun execute(parameter: Unit) {
        repository.getPressure {
            repository.addData(it)
            state.changeStatus(HaasSensorEventSaveStatusType.EventSavedPressure)
        }
        repository.getBatteryTemperature {
            repository.addData(it)
            state.changeStatus(HaasSensorEventSaveStatusType.EventSavedBattery)
        }
    }
}
