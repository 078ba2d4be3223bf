/*
 * Persists the myspot list as a single JSON string in SDK preferences and parses it back with
 * Moshi.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.repository

import android.content.Context
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType
import jp.co.weltalin.android.haas.core.util.OBJECT_MAPPER
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.SdkPreferences
import jp.co.weltalin.android.haas.storevisit.predict.logging.model.Myspot

internal class LocalMyspotDataSource(context: Context) {
    companion object {
        private const val TAG = "LocalMyspotDataSource"
        private val objectType: ParameterizedType = Types.newParameterizedType(List::class.java, Myspot::class.java)
        /**
         * The adapter is built once on first use and shared by all instances. The parameterized
         * List<Myspot> type lets Moshi decode each element.
         */
        private val MYSPOT_LIST_ADAPTER: JsonAdapter<List<Myspot>> by lazy { OBJECT_MAPPER.adapter<List<Myspot>>(objectType) }
    }

    private val preferences: SdkPreferences = SdkPreferences(context)

    fun getMyspot(): List<Myspot>? {
        val data = try {
            // When no string is stored, this returns null before any parsing. Moshi may also
            // return null if the stored JSON is literally null.
            MYSPOT_LIST_ADAPTER.fromJson(preferences.myspotJsonString ?: return null)
        } catch (e: Exception) {
            SdkLog.debug(TAG, "parse error.")
            emptyList<Myspot>()
        }
        return data
    }

    fun updateMyspot(myspotList: List<Myspot>) {
        // Overwrites the whole stored list. An empty list is stored as an empty JSON array.
        preferences.myspotJsonString = MYSPOT_LIST_ADAPTER.toJson(myspotList)
    }
}
