/*
 * Keeps a debug-only list of myspots, each a latitude, longitude and threshold, as a JSON array in
 * DebugPreferences, along with a time value that records the last change. Every write goes through
 * the Moshi adapter built from objectType and then stamps that time. The disabled state is stored
 * only in the time value: disableMyspot writes an empty array plus the DISABLED_TIME marker, and
 * reads and adds check isMyspotDisabled first. enableMyspot clears the list and stamps the current
 * time, which removes the marker.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.debug.util

import android.content.Context
import android.text.format.DateFormat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType
import java.util.Calendar
import jp.co.weltalin.android.haas.core.util.OBJECT_MAPPER
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.predict.logging.model.Myspot

class DebugMyspotDataSource(context: Context) {

    private val debugPreferences = DebugPreferences(context)

    /**
     * Appends one spot only while enabled, and writes nothing if the stored JSON fails to parse.
     * When nothing is stored, it writes a one-element list instead, so adding (35.0, 139.0, 100)
     * to empty storage saves just that spot.
     */
    fun addMyspot(lat: Double, lng: Double, th: Int) {
        if (isMyspotDisabled()) {
            return
        }

        val myspotList = try {
            debugPreferences.myspotJsonString?.let {
                MYSPOT_LIST_JSON_ADAPTER.fromJson(it)
            }
        } catch (e: Exception) {
            return
        }

        myspotList?.let {
            it as MutableList<Myspot>
        }?.apply {
            add(Myspot(lat, lng, th))
            debugPreferences.myspotJsonString = MYSPOT_LIST_JSON_ADAPTER.toJson(this)
            debugPreferences.myspotTime = System.currentTimeMillis()
        } ?: listOf(Myspot(lat, lng, th)).apply {
            debugPreferences.myspotJsonString = MYSPOT_LIST_JSON_ADAPTER.toJson(this)
            debugPreferences.myspotTime = System.currentTimeMillis()
        }
    }

    fun deleteMyspot() {
        debugPreferences.myspotJsonString = null
        debugPreferences.myspotTime = System.currentTimeMillis()
    }

    fun disableMyspot() {
        SdkLog.debug(TAG, "disable myspot")
        debugPreferences.myspotJsonString = MYSPOT_LIST_JSON_ADAPTER.toJson(listOf())
        debugPreferences.myspotTime = DISABLED_TIME
    }

    fun enableMyspot() {
        SdkLog.debug(TAG, "enable myspot")
        deleteMyspot()
    }

    /**
     * Returns one display line per stored spot. A single label replaces the list when myspot is
     * disabled, when the JSON can't be parsed (the catch returns directly and skips map) or when
     * nothing is stored. A stored empty array gives an empty list.
     */
    fun getMyspot(): List<String> {
        if (isMyspotDisabled()) {
            return listOf(DISABLED_STATE)
        }

        return try {
            debugPreferences.myspotJsonString?.let {
                MYSPOT_LIST_JSON_ADAPTER.fromJson(it)
            }
        } catch (e: Exception) {
            return listOf(PARSE_ERROR)
        }?.map {
            "緯度=${it.lat}, 経度=${it.lng}, 閾値=${it.threshold}"
        } ?: listOf(NOT_ACQUIRED)
    }

    fun getMyspotTimeString(): String {
        return if (isMyspotDisabled()) {
            "--------"
        } else {
            // A time that was never written reads as 0, so it formats as the start of the epoch in
            // the device time zone.
            DateFormat.format("yyyy/MM/dd HH:mm:ss", debugPreferences.myspotTime).toString()
        }
    }

    fun isMyspotDisabled(): Boolean {
        return debugPreferences.myspotTime == DISABLED_TIME
    }

    companion object {

        private const val TAG = "DebugMyspotDataSource"

        private const val PARSE_ERROR = "パースエラー"
        private const val NOT_ACQUIRED = "未取得"
        private const val DISABLED_STATE = "無効中"

        internal val objectType: ParameterizedType = Types.newParameterizedType(
            List::class.java, Myspot::class.java
        )

        /**
         * The adapter is built lazily on first use, so OBJECT_MAPPER is touched only when myspot
         * data is read or written.
         */
        private val MYSPOT_LIST_JSON_ADAPTER: JsonAdapter<List<Myspot>> by lazy {
            OBJECT_MAPPER.adapter(objectType)
        }

        // A stored myspot time equal to this value marks myspot as disabled
        private val DISABLED_TIME = Calendar.getInstance().apply { clear(); set(2099, 1, 1) }.timeInMillis
    }
}
