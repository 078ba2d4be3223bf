/*
 * Clears the logging cache by deleting the local database through DBExecutor and then dropping the
 * stored myspot JSON.
 */
package jp.co.weltalin.android.haas.storevisit.logging.domain

import android.content.Context

import java.io.IOException

import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.logging.data.SdkPreferences
import jp.co.weltalin.android.haas.storevisit.logging.data.database.DBExecutor

internal class ClearCacheUseCase(val context: Context) : UseCase<Unit, Unit>() {
    private val preference = SdkPreferences(context)

    override suspend fun execute(parameter: Unit) {
        // A failed deletion is only logged; the preference below is still cleared, so the myspot
        // cache is reset even if the database remains.
        try {
            DBExecutor.clear(context)
        } catch (e: IOException) {
            SdkLog.warn(TAG, "deleted database failed.", e)
        }
        preference.myspotJsonString = null
    }

    companion object {
        private const val TAG = "ClearCacheUseCase"
    }
}
