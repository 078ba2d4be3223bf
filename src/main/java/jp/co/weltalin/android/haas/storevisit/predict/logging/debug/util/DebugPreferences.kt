/*
 * Backs DebugMyspotDataSource with a private SharedPreferences file. Through property delegates it
 * exposes the myspot JSON (default null) under one key and its change time (default 0) under a key
 * derived from it.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.debug.util

import android.content.Context
import android.content.SharedPreferences
import jp.co.weltalin.android.haas.core.data.BasePreferences

internal class DebugPreferences(context: Context) : BasePreferences() {

    override val preference: SharedPreferences =
        context.getSharedPreferences("haas-sdk-storevisit", Context.MODE_PRIVATE)

    internal var myspotJsonString by StringPrefs(preference, MYSPOT, null)

    private val timeKey = "_${MYSPOT}_time"
    internal var myspotTime by LongPrefs(preference, timeKey, 0L)

    companion object {
        private const val MYSPOT = "myspot"
    }
}
