/*
 * Forwards status lookups to an AppStatusDataSource built from the given context.
 */
package jp.co.weltalin.android.haas.data

import android.content.Context

internal class AppStatusRepository(context: Context) {
    private val dataSource = AppStatusDataSource(context)

    suspend fun getAppStatus() = dataSource.getAppStatus()
}
