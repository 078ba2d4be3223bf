/*
 * Builds two weather page URLs from one base address. Both carry os_t=1 and the jis government
 * code, and add a device parameter only when device is non-null. The location URL also adds a
 * location path segment. The top URL can instead add focus=tmr for tomorrow and ls=none when local
 * setting is off. Each call builds a new string, so call order does not matter.
 */
package jp.co.weltalin.android.yjtop.domain.model

import android.net.Uri

class WeatherPageUrl(private val baseUrl: String, private val governmentCode: String, private val isTomorrow: Boolean, private val isLocalSetting: Boolean, private val device: String?) {
    fun getLocationUrl(): String {
        val builder = Uri.parse(baseUrl)
                .buildUpon()
                .appendPath(PATH_LOCATION)
                .appendQueryParameter(PARAM_OS_T, VALUE_ONE)
                .appendQueryParameter(PARAM_JIS, governmentCode)
        // A null device leaves the parameter out entirely instead of sending an empty value.
        if (device != null) {
            builder.appendQueryParameter(PARAM_DEVICE, device)
        }

        return builder.toString()
    }

    fun getTopUrl(): String {
        val builder =  Uri.parse(baseUrl)
                .buildUpon()
                .appendQueryParameter(PARAM_OS_T, VALUE_ONE)
                .appendQueryParameter(PARAM_JIS, governmentCode)

        if (isTomorrow) {
            builder.appendQueryParameter(PARAM_FOCUS, VALUE_TOMORROW)
        }
        // Example: with isTomorrow=true and isLocalSetting=false, the result ends in
        // ?os_t=1&jis=CODE&focus=tmr&ls=none, with parameters in appended order.
        if (!isLocalSetting) {
            builder.appendQueryParameter(PARAM_LOCAL_SETTING, VALUE_LOCAL_SETTING_NONE)
        }
        if (device != null) {
            builder.appendQueryParameter(PARAM_DEVICE, device)
        }

        return builder.toString()
    }

    companion object {
        private const val PATH_LOCATION = "location"
        private const val PARAM_OS_T = "os_t"
        private const val PARAM_JIS = "jis"
        private const val PARAM_FOCUS = "focus"
        private const val PARAM_DEVICE = "device"
        private const val PARAM_LOCAL_SETTING = "ls"
        private const val VALUE_LOCAL_SETTING_NONE = "none"
        private const val VALUE_ONE = "1"
        private const val VALUE_TOMORROW = "tmr"
    }
}
