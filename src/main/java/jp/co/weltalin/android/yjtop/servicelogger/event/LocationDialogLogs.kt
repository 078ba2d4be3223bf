package jp.co.weltalin.android.yjtop.servicelogger.event

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent

/** The location permission explanation dialog a page's location request shows: shown, and how it was answered. */
object LocationDialogLogs {
    fun dialogShown() = CustomEvent("location_dialog", mapOf("action" to "show"))
    fun positiveTapped() = CustomEvent("location_dialog", mapOf("action" to "positive"))
    fun negativeTapped() = CustomEvent("location_dialog", mapOf("action" to "negative"))
    fun dismissed() = CustomEvent("location_dialog", mapOf("action" to "dismiss"))
}
