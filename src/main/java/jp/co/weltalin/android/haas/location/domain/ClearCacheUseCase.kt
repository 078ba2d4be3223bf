package jp.co.weltalin.android.haas.location.domain

import android.content.Context
import java.io.IOException
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.location.data.database.DBExecutor

/**
 * Drops every saved HAAS location and sensor event (the cache of the previous login).
 */
internal class ClearCacheUseCase(private val context: Context) : UseCase<Unit, Unit>() {

    override suspend fun execute(parameter: Unit) {
        try {
            DBExecutor.clear(context)
        } catch (e: IOException) {
            SdkLog.warn("ClearCacheUseCase", "deleted database failed.", e)
        }
    }
}
