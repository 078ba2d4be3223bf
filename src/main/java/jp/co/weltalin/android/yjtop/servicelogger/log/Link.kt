package jp.co.weltalin.android.yjtop.servicelogger.log

/**
 * One link of a screen as the logs name it: section [sec], link [slk], position [pos] in its list and
 * extra parameters.
 */
data class Link(val sec: String, val slk: String, val pos: String? = null, val params: Map<String, String>? = null) {

    companion object {
        /** The link of nothing (an empty id), logged as no link. */
        @JvmField
        val EMPTY = Link("", "")

        @JvmStatic
        fun create(sec: String, slk: String): Link = Link(sec, slk)

        @JvmStatic
        fun create(sec: String, slk: String, pos: String?): Link = Link(sec, slk, pos)

        @JvmStatic
        fun create(sec: String, slk: String, pos: String?, params: Map<String, String>?): Link = Link(sec, slk, pos, params)

        @JvmStatic
        fun createWithParams(sec: String, slk: String, pos: String?, params: Map<String, String>?): Link =
            Link(sec, slk, pos, params)

        /** A link known only by its parameters (e.g. the visited host). */
        @JvmStatic
        fun createWithParams(params: Map<String, String>?): Link = Link("", "", null, params)
    }
}
