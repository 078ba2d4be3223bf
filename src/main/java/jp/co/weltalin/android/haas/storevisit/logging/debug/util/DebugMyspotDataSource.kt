/*
 * Keeps a debug list of myspots as JSON in DebugPreferences, together with a timestamp of the last
 * change. Three states share these two values. Disabled means an empty JSON list and the sentinel
 * time. Not acquired means a null string with a real time. Otherwise the string holds a parsed
 * list. Every mutator rewrites the time, and getMyspot and getMyspotTimeString turn the stored
 * values into display strings.
 */
package jp.co.weltalin.android.haas.storevisit.logging.debug.util

import android.content.Context
import android.text.format.DateFormat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import jp.co.weltalin.android.haas.core.util.OBJECT_MAPPER
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.logging.model.Myspot
import java.lang.reflect.ParameterizedType
import java.util.Calendar

class DebugMyspotDataSource(context: Context) {
    private val debugPreferences = DebugPreferences(context)

    fun addMyspot(lat: Double, lng: Double, threshold: Int) {
        // Adding while disabled is ignored, so the sentinel time and the empty list survive until
        // enableMyspot is called.
        if (isMyspotDisabled()) {
            return
        }

        val myspotList = try {
            debugPreferences.myspotJsonString?.let {
                MYSPOT_LIST_JSON_ADAPTER.fromJson(it)
            }
        } catch (_: Exception) {
            return
        }

        myspotList?.let {
            val list = it as MutableList<Myspot>
            list.add(Myspot(lat, lng, threshold))
            debugPreferences.myspotJsonString = MYSPOT_LIST_JSON_ADAPTER.toJson(list)
            debugPreferences.myspotTime = System.currentTimeMillis()
        } ?: run {
            debugPreferences.myspotJsonString =
                MYSPOT_LIST_JSON_ADAPTER.toJson(listOf(Myspot(lat, lng, threshold)))
            debugPreferences.myspotTime = System.currentTimeMillis()
        }
    }

    fun deleteMyspot() {
        debugPreferences.myspotJsonString = null
        // Stamping the current time rather than the sentinel means the cleared state reads as not
        // acquired, not as disabled.
        debugPreferences.myspotTime = System.currentTimeMillis()
    }

    fun disableMyspot() {
        SdkLog.debug(TAG, "disable myspot")
        debugPreferences.myspotJsonString =
            MYSPOT_LIST_JSON_ADAPTER.toJson(listOf())
        debugPreferences.myspotTime = DISABLED_TIME
    }

    fun enableMyspot() {
        SdkLog.debug(TAG, "enable myspot")
        // Enabling is just a delete, because replacing the sentinel time is enough to make
        // isMyspotDisabled false.
        deleteMyspot()
    }

    /**
     * The checks run in order: disabled, then parse error, then not acquired. Each one yields a
     * single status line, and otherwise there is one line per spot.
     */
    fun getMyspot(): List<String> {
        if (isMyspotDisabled()) {
            return listOf(DISABLED_STATE)
        }

        val myspotList = try {
            debugPreferences.myspotJsonString?.let {
                MYSPOT_LIST_JSON_ADAPTER.fromJson(it)
            }
        } catch (_: Exception) {
            return listOf(PARSE_ERROR)
        }

        return myspotList?.map {
            "緯度=${it.lat}, 経度=${it.lng}, 閾値=${it.threshold}"
        } ?: listOf(NOT_ACQUIRED)
    }

    fun getMyspotTimeString(): String {
        return if (isMyspotDisabled()) {
            "--------"
        } else {
            DateFormat.format("yyyy/MM/dd HH:mm:ss", debugPreferences.myspotTime).toString()
        }
    }

    fun isMyspotDisabled(): Boolean {
        // This is an exact equality test, so only a time written by disableMyspot counts as
        // disabled.
        return (debugPreferences.myspotTime == DISABLED_TIME)
    }

    companion object {
        private val TAG = DebugMyspotDataSource::class.java.simpleName
        private const val DISABLED_STATE = "無効中"
        private const val NOT_ACQUIRED = "未取得"
        private const val PARSE_ERROR = "パースエラー"

        // Sentinel stored as the myspot time to mark myspot as disabled
        private val DISABLED_TIME = Calendar.getInstance().apply { clear(); set(2099, 1, 1) }.timeInMillis

        /**
         * The element type Myspot in a MutableList shape lets the lazily built adapter read and
         * write the whole list in one call.
         */
        private val objectType: ParameterizedType = Types.newParameterizedType(
            MutableList::class.java,
            Myspot::class.java
        )
        private val MYSPOT_LIST_JSON_ADAPTER: JsonAdapter<List<Myspot>> by lazy {
            OBJECT_MAPPER.adapter(objectType)
        }
    }
}
