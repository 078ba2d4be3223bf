/*
 * Reads the stored area learning log, parses each entry as an AreaLog and posts the resulting list
 * as Success.
 */
package jp.co.weltalin.android.haas.debug.domain

import jp.co.weltalin.android.haas.debug.util.HaasAreaLogManager
import jp.co.weltalin.android.haas.storevisit.predict.area.model.AreaLog

/**
 * エリア学習Logから結果を取得し、
 * AreaLog Listに変換して呼び出し元に返却する。
 */
internal class LoadAreaLogUseCase : DebugAppUseCase<Unit, List<AreaLog>>() {
    override suspend fun execute(parameter: Unit) {
        // Entries for which AreaLog.fromJson returns null are dropped, so the list can be shorter
        // than the log, or empty.
        val load = HaasAreaLogManager.loadData().mapNotNull { AreaLog.fromJson(it) }
        result.postValue(DebugAppUseCaseResult.Success(load))
    }
}
