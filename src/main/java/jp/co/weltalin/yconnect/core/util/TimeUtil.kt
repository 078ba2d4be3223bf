package jp.co.weltalin.yconnect.core.util

/**
 * Times of the SDK (token expiry, FIDO log) are whole seconds since the epoch.
 */
object TimeUtil {
    @JvmStatic
    fun getCurrentTime(): Long = System.currentTimeMillis() / 1000
}
