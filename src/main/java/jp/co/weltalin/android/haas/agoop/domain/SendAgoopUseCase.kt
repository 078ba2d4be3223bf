/*
 * Handles one measurement delivered by intent, in a fixed order. It drops stored rows of other key
 * versions, saves the new measurement, and then tries each stored row. A row is deleted only after
 * its send succeeds, and each send reports its outcome to the state holder. The returned value is
 * false when the intent carries no extras or when any send in this call failed.
 */
package jp.co.weltalin.android.haas.agoop.domain

import android.content.Context
import android.content.Intent
import jp.co.weltalin.android.haas.agoop.data.database.AgoopDsbTable
import jp.co.weltalin.android.haas.agoop.data.repository.AgoopDsbRepository
import jp.co.weltalin.android.haas.agoop.model.AgoopNetworkLoggingData
import jp.co.weltalin.android.haas.agoop.model.AgoopNetworkingLoggingDsbData
import jp.co.weltalin.android.haas.agoop.model.AgoopNetworkingLoggingDsbSendData
import jp.co.weltalin.android.haas.agoop.util.AgoopSendStatusType
import jp.co.weltalin.android.haas.agoop.util.HaasSdkAgoopState
import jp.co.weltalin.android.haas.core.domain.UseCase

internal data class SendAgoopUseCaseParameter(
    val areaId: String,
    val workIntent: Intent
)

/**
 * Keeps the measurement the network-logging SDK delivered (sigtype, agp_enc, agp_data, __lkeyv,
 * __lsdkv extras) under the service key, drops rows of older keys, then sends the newest kept rows
 * and deletes each one the server took; true when every send went through.
 */
internal class SendAgoopUseCase(
    context: Context,
    private val state: HaasSdkAgoopState,
    private val repository: AgoopDsbRepository = AgoopDsbRepository(context)
) : UseCase<SendAgoopUseCaseParameter, Boolean>() {

    override suspend fun execute(parameter: SendAgoopUseCaseParameter): Boolean {
        // Without extras nothing is deleted, saved or sent.
        val extras = parameter.workIntent.extras ?: return false
        val data = AgoopNetworkLoggingData(
            agp_enc = extras.getString("agp_enc").orEmpty(),
            agp_data = extras.getString("agp_data").orEmpty(),
            service = parameter.areaId,
            aid = extras.getString("aid").orEmpty(),
            __lsdkv = extras.getString("__lsdkv").orEmpty(),
            __lkeyv = extras.getString("__lkeyv").orEmpty()
        )
        // Runs before the save, so the new row, which carries this key version, survives. Rows of
        // older versions are never sent.
        repository.deleteOldKey(data.__lkeyv)
        // Missing extras become empty strings rather than failing the call.
        repository.saveData(dsbData(extras.getString("sigtype").orEmpty(), data))
        var allSent = true
        // A failed send does not stop the loop, so later rows are still tried in the same call.
        repository.getData(LIMIT).forEach { row ->
            if (repository.sendData(row.toDsbData())) {
                // A row the server accepted is removed so that it is not sent again; a row that
                // failed stays for a later call.
                repository.deleteData(row)
                state.changeStatus(
                    when (row.dataset) {
                        "speed" -> AgoopSendStatusType.FinishedThroughput
                        "intensity" -> AgoopSendStatusType.FinishedNetwork
                        else -> AgoopSendStatusType.FinishedUnknown
                    }
                )
            } else {
                // One failure makes the whole call return false, even when other rows were sent.
                allSent = false
                state.changeStatus(AgoopSendStatusType.FailedUltLog)
            }
        }
        return allSent
    }

    /**
     * The positional arguments follow the order of the named ones in execute. aid is empty because
     * a stored row keeps no aid.
     */
    private fun AgoopDsbTable.toDsbData() = dsbData(
        dataset, AgoopNetworkLoggingData(encoded, data, serviceKey, "", sdkVersion, keyVersion)
    )

    /**
     * Each payload holds exactly one entry, tagged with the platform and the dataset; tk is the
     * row's service key.
     */
    private fun dsbData(dataset: String, data: AgoopNetworkLoggingData) = AgoopNetworkingLoggingDsbData(
        tk = data.service,
        r = listOf(AgoopNetworkingLoggingDsbSendData(p = PLATFORM, d = dataset, data = data))
    )

    companion object {
        private const val LIMIT = 9L
        private const val PLATFORM = "android"
    }
}
