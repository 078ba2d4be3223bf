package jp.co.weltalin.android.haas.location.domain

import android.content.Context
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.location.data.database.SensorEventTable.SensorEventSendStatus
import jp.co.weltalin.android.haas.location.data.repository.SensorEventRepository
import jp.co.weltalin.android.haas.location.util.HaasSdkHaasState
import jp.co.weltalin.android.haas.location.util.HaasSendStatusType

/**
 * Drops sent and expired sensor events, then sends the unsent ones; the rows the server accepted
 * are marked sent (and dropped on the next run). A failed send leaves them unsent for the next run.
 */
internal class SendSensorEventUseCase(
    applicationContext: Context,
    private val state: HaasSdkHaasState
) : UseCase<Unit, Unit>() {

    private val repository = SensorEventRepository(applicationContext, state)

    override suspend fun execute(parameter: Unit) {
        state.changeStatus(HaasSendStatusType.EventStarted)
        repository.cleanOldData()
        val data = repository.getAllData().filter { it.status == SensorEventSendStatus.NOT_SENT.value }
        if (data.isEmpty()) {
            state.changeStatus(HaasSendStatusType.DataEmpty)
            return
        }
        if (repository.postData(data)) {
            repository.completed(data.map { it.id })
            state.changeStatus(HaasSendStatusType.EventSent)
        }
    }
}
