package jp.co.weltalin.android.privacypolicyagreement.sdk.log

import android.util.Log

/**
 * Logger of the agreement SDK: writes to logcat under one tag.
 */
class Logger(private val tag: String) {
    fun verbose(message: String) {
        Log.v(tag, message)
    }

    fun d(message: String) {
        Log.d(tag, message)
    }

    fun error(message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }
}

/**
 * Hands out the SDK's logger.
 */
object LoggerProvider {
    private val logger = Logger("PrivacyPolicyAgreement")

    fun getLogger(): Logger = logger
}
