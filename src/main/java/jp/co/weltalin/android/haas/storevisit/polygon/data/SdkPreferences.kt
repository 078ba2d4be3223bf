/*
 * Stores SDK state in a private SharedPreferences file through property delegates, one key per
 * property. The state covers key save times and version, an IV string, network traffic with its
 * expiry, the last GPS fix and a send counter. LastGpsPrefs keeps GpsData as JSON through a lazily
 * created Moshi adapter and rounds coordinates before saving.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data

import android.content.Context
import android.content.SharedPreferences
import com.squareup.moshi.JsonAdapter
import jp.co.weltalin.android.haas.core.data.BasePreferences
import jp.co.weltalin.android.haas.core.util.OBJECT_MAPPER
import jp.co.weltalin.android.haas.storevisit.polygon.model.GpsData
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SdkPreferences(
    context: Context
) : BasePreferences() {
    /**
     * MODE_PRIVATE limits the file to this app, and every delegate below reads and writes this
     * same instance.
     */
    override val preference: SharedPreferences =
        context.getSharedPreferences("haas-sdk-storevisit-polygon", Context.MODE_PRIVATE)

    var rsaKeySavedTime by LongPrefs(preference, RSA_KEY_SAVED_TIME, 0L)
    var rsaKeyVersion by IntPrefs(preference, RSA_KEY_VERSION, 0)
    var aesKeySavedTime by LongPrefs(preference, AES_KEY_SAVED_TIME, 0L)
    var aesKeyIv by StringPrefs(preference, AES_KEY_IV, null)
    var networkTraffic by LongPrefs(preference, NETWORK_TRAFFIC, 0L)
    var networkTrafficExpiredTime by LongPrefs(preference, NETWORK_TRAFFIC_EXPIRED_TIME, 0L)
    var lastGps by LastGpsPrefs(preference, LAST_GPS_FOR_VALIDATION)
    var sendCount by DailyCounterPrefs(preference, SEND_COUNT, 6)

    class LastGpsPrefs(
        private val prefs: SharedPreferences,
        private val key: String
    ) : ReadWriteProperty<Any, GpsData?> {
        companion object {
            /**
             * The adapter lives in the companion object, so it is created on first use and shared
             * by every LastGpsPrefs.
             */
            private val adapter: JsonAdapter<GpsData> by lazy {
                OBJECT_MAPPER.adapter(GpsData::class.java)
            }
        }

        override fun getValue(thisRef: Any, property: KProperty<*>): GpsData? {
            // Returns null when the key is missing or when parsing throws, instead of propagating
            // the error.
            return prefs.getString(key, null)
                ?.let {
                    runCatching {
                        adapter.fromJson(it)
                    }.getOrNull()
                }
        }

        // A null value short-circuits the whole chain, so nothing is written and any stored JSON
        // stays in place.
        override fun setValue(thisRef: Any, property: KProperty<*>, value: GpsData?) {
            // Coordinates are stored rounded to three decimal places
            value?.let {
                val multiplier = 1000
                // For example, 35.68954 becomes 35689.54, rint gives 35690.0, and the stored value
                // is about 35.69; exact .5 ties go to the even neighbour.
                value.copy(
                    lat = Math.rint(value.lat * multiplier) * 0.001,
                    lng = Math.rint(value.lng * multiplier) * 0.001
                )
            }?.let {
                // A serialization failure gives null, which skips the write.
                runCatching { adapter.toJson(it) }.getOrNull()
            }?.let {
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                prefs.edit().putString(key, it).apply()
            }
        }
    }

    /**
     * These strings are the stored keys, so renaming one orphans values that were already saved.
     */
    companion object {
        private const val RSA_KEY_SAVED_TIME = "rsa_key_saved_time"
        private const val RSA_KEY_VERSION = "rsa_key_version"
        private const val AES_KEY_SAVED_TIME = "aes_key_saved_time"
        private const val AES_KEY_IV = "aes_key_iv"
        private const val NETWORK_TRAFFIC = "network_traffic"
        private const val NETWORK_TRAFFIC_EXPIRED_TIME = "network_traffic_expired_time"
        private const val LAST_GPS_FOR_VALIDATION = "last_gps_for_validation"
        private const val SEND_COUNT = "send_count"
    }
}
