/*
 * Stores the debug myspot JSON and its change time in the private SharedPreferences file
 * "haas-sdk-storevisit". Both are delegated properties over that file, with null and 0 passed as
 * their defaults.
 */
package jp.co.weltalin.android.haas.storevisit.logging.debug.util

import android.content.Context
import android.content.SharedPreferences
import jp.co.weltalin.android.haas.core.data.BasePreferences

internal class DebugPreferences(context: Context) : BasePreferences() {
    private val preference: SharedPreferences =
        context.getSharedPreferences("haas-sdk-storevisit", Context.MODE_PRIVATE)

    private val timeKey = "_myspot_time"

    internal var myspotJsonString: String? by StringPrefs(preference, MYSPOT, null)
    internal var myspotTime: Long by LongPrefs(preference, timeKey, 0)

    override fun getPreference(): SharedPreferences {
        return preference
    }

    companion object {
        private const val MYSPOT = "myspot"
    }
}
