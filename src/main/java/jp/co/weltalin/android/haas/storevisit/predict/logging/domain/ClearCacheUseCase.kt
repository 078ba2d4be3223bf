/*
 * Discards the local database through DBExecutor, then sets the cached Myspot JSON in
 * SdkPreferences to null. An IOException from the database step is only logged as a warning, so
 * the cache is still cleared when the delete fails.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.domain

import android.content.Context
import java.io.IOException
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.SdkPreferences
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.database.DBExecutor

/**
 * 以下のデータを破棄する。
 * ・データベース
 * ・Myspotキャッシュ
 */
internal class ClearCacheUseCase(
    val context: Context
) : UseCase<Unit, Unit>() {

    companion object {
        private const val TAG = "ClearCacheUseCase"
    }

    /**
     * Created once with the instance and reused by each execute call.
     */
    private val preference = SdkPreferences(context)

    override suspend fun execute(parameter: Unit) {
        try {
            /** データベースを破棄 */
            DBExecutor.clear(context)
        } catch (e: IOException) {
            SdkLog.warn(TAG, "deleted database failed.", e)
        }

        /** キャッシュしたMyspot取得データを破棄 */
        preference.myspotJsonString = null
    }
}
