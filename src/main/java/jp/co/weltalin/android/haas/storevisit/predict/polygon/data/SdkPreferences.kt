/*
 * Persists key timestamps and version, the AES IV, network-traffic totals with their expiry, and a
 * daily send counter in one private SharedPreferences file. Each value is exposed as a property
 * delegated to the BasePreferences helpers.
 */
package jp.co.weltalin.android.haas.storevisit.predict.polygon.data

import android.content.Context
import android.content.SharedPreferences
import jp.co.weltalin.android.haas.core.data.BasePreferences

internal class SdkPreferences(context: Context) : BasePreferences() {

    override val preference: SharedPreferences =
            context.getSharedPreferences("haas-sdk-storevisit-polygon", Context.MODE_PRIVATE)

    /**
     * These key strings must stay stable, because renaming one orphans data already saved under
     * the old key.
     */
    companion object {
        private const val RSA_KEY_SAVED_TIME = "rsa_key_saved_time"
        private const val RSA_KEY_VERSION = "rsa_key_version"
        private const val AES_KEY_SAVED_TIME = "aes_key_saved_time"
        private const val AES_KEY_IV = "aes_key_iv"
        private const val NETWORK_TRAFFIC = "network_traffic"
        private const val NETWORK_TRAFFIC_EXPIRED_TIME = "network_traffic_expired_time"
        private const val SEND_COUNT = "send_count"
    }

    var rsaKeySavedTime by LongPrefs(preference, RSA_KEY_SAVED_TIME, 0L)
    var rsaKeyVersion by IntPrefs(preference, RSA_KEY_VERSION, 0)
    var aesKeySavedTime by LongPrefs(preference, AES_KEY_SAVED_TIME, 0L)
    /**
     * Unlike the numeric fields, this one reads as null until a value is written.
     */
    var aesKeyIv by StringPrefs(preference, AES_KEY_IV, null)
    var networkTraffic by LongPrefs(preference, NETWORK_TRAFFIC, 0L)
    var networkTrafficExpiredTime by LongPrefs(preference, NETWORK_TRAFFIC_EXPIRED_TIME, 0L)
    var sendCount by DailyCounterPrefs(preference, SEND_COUNT, 6)
}
