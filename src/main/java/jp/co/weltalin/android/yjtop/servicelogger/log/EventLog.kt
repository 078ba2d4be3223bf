package jp.co.weltalin.android.yjtop.servicelogger.log

/** A named event with its parameters (absent values are dropped). */
data class EventLog(val name: String, val params: Map<String, String>) {

    companion object {
        @JvmStatic
        fun create(name: String, params: Map<String, String?>): EventLog =
            EventLog(name, params.entries.mapNotNull { (k, v) -> v?.let { k to it } }.toMap())
    }
}
