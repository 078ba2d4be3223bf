/*
 * Deletes the stored area learning log on the IO dispatcher, then posts Success with Unit to
 * observers.
 */
package jp.co.weltalin.android.haas.debug.domain

import jp.co.weltalin.android.haas.debug.util.HaasAreaLogManager

/**
 * エリア学習の結果ログを削除する.
 */
class ClearAreaLogUseCase : DebugAppUseCase<Unit, Unit>() {
    override suspend fun execute(parameter: Unit) {
        HaasAreaLogManager.clearData()
        result.postValue(DebugAppUseCaseResult.Success(Unit))
    }
}
