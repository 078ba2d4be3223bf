/*
 * Fetches the force-stop response with a conditional request keyed on the stored Last-Modified
 * value, then updates the preferences from the status code. A 200 replaces the stored JSON and
 * header, and a 304 keeps the stored JSON. Any other result, including a thrown request, keeps the
 * stored JSON but clears the header. Every path records the check time, which
 * LocalForceStopDataSource uses for its one-hour window.
 */
package jp.co.weltalin.android.haas.data.repository

import android.content.Context
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.data.ForceStopApi
import jp.co.weltalin.android.haas.data.ForceStopApiResponse
import jp.co.weltalin.android.haas.data.SdkPreferences

internal class NetworkForceStopDataSource(
    val context: Context
) {
    private val preferences = SdkPreferences(context)

    suspend fun get(): ForceStopApiResponse? {
        // If getting response, restart with force stop off first.
        if (preferences.getForceStopJson() == null) {
            // Without a stored body, a 304 would leave nothing to return, so the header is dropped
            // to force a full response.
            preferences.forceStopLastModifiedHeader = null
        }
        val ifModifiedSince = preferences.forceStopLastModifiedHeader

        // The triple holds the HTTP code, the Last-Modified header and the parsed body. Code 0
        // means the request threw.
        val (code, lastModified, body) = getForceStop(ifModifiedSince)

        return when (code) {
            200 -> {
                // OK. Force stop flag changed.
                preferences.setForceStopJson(body)
                preferences.forceStopLastModifiedHeader = lastModified
                preferences.lastForceStopCheckedTime = System.currentTimeMillis()
                body
            }
            304 -> {
                // Not Modified. Force stop flag does not changed.
                preferences.lastForceStopCheckedTime = System.currentTimeMillis()
                preferences.getForceStopJson()
            }
            else -> {
                // Other. Some error occurred or network unsettled.
                // The previous information is used.

                // Next time, restart with force stop off.
                preferences.forceStopLastModifiedHeader = null
                // Clearing the header makes the next network request unconditional.
                preferences.lastForceStopCheckedTime = System.currentTimeMillis()
                preferences.getForceStopJson()
            }
        }
    }

    internal suspend fun getForceStop(ifModifiedSince: String?): Triple<Int, String?, ForceStopApiResponse?> {
        val response = try {
            ForceStopApi.getAsync(ifModifiedSince).await()
        } catch (t: Throwable) {
            SdkLog.warn(TAG, "request failed.", t)
            // Code 0 falls into the else branch of get().
            return Triple(0, null, null)
        }
        val code = response.code()
        val body = response.body()
        val lastModified = response.headers()["last-modified"]
        SdkLog.debug(TAG, "code $code, modified = $lastModified, body=$body")
        return Triple(code, lastModified, body)
    }

    companion object {
        private const val TAG = "NetworkForceStopDataSource"
    }
}
