package jp.co.weltalin.android.privacypolicyagreement.sdk.util

import java.util.Date

/**
 * Source of the current time for the SDK's date rules.
 */
internal object DateProvider {
    fun now(): Date = Date()
}
