package jp.co.weltalin.android.yjtop.servicelogger

/**
 * One link of a screen, as view and click logs name it: section, link name and position, with
 * optional parameters.
 */
data class LinkLog @JvmOverloads constructor(
    val sec: String,
    val slk: String,
    val pos: String = "0",
    val params: Map<String, String> = emptyMap()
) {
    companion object {
        /** The link of nothing (an empty id), logged as no link. */
        @JvmField
        val EMPTY = LinkLog("", "")

        @JvmStatic
        fun create(sec: String, slk: String): LinkLog = LinkLog(sec, slk)

        @JvmStatic
        fun create(sec: String, slk: String, pos: String?): LinkLog = LinkLog(sec, slk, pos ?: "0")

        @JvmStatic
        fun create(sec: String, slk: String, pos: String?, params: Map<String, String>?): LinkLog =
            LinkLog(sec, slk, pos ?: "0", params.orEmpty())

        @JvmStatic
        fun createWithParams(sec: String, slk: String, pos: String?, params: Map<String, String>?): LinkLog =
            create(sec, slk, pos, params)

        /** A link known only by its parameters (e.g. the visited host). */
        @JvmStatic
        fun createWithParams(params: Map<String, String>?): LinkLog = LinkLog("", "", "0", params.orEmpty())
    }
}

/**
 * One event log: its name and parameters.
 */
data class CustomEvent @JvmOverloads constructor(
    val name: String,
    val params: Map<String, String> = emptyMap()
) {
    companion object {
        /** An event with the given parameters; absent values are dropped. */
        @JvmStatic
        fun create(name: String, params: Map<String, String?>): CustomEvent =
            CustomEvent(name, params.entries.mapNotNull { (k, v) -> v?.let { k to it } }.toMap())
    }
}
