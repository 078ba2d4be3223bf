/*
 * Reads the stored polygon learning log, parses each entry as a PolygonLog and posts the resulting
 * list as Success to observers.
 */
package jp.co.weltalin.android.haas.debug.domain

import jp.co.weltalin.android.haas.debug.util.HaasPolygonLogManager
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.PolygonLog

/**
 * ポリゴン学習Logから結果を取得し、
 * PolygonLog listに変換して呼び出し元に返却する。
 */
class LoadPolygonLogUseCase : DebugAppUseCase<Unit, List<PolygonLog>>() {
    override suspend fun execute(parameter: Unit) {
        // Entries that PolygonLog.fromJson cannot parse come back null and are skipped, so the
        // list may be empty.
        val data = HaasPolygonLogManager.loadData().mapNotNull { PolygonLog.fromJson(it) }
        result.postValue(DebugAppUseCaseResult.Success(data))
    }
}
