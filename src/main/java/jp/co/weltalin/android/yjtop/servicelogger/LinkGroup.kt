package jp.co.weltalin.android.yjtop.servicelogger

/** The links one row of a list shows, logged together when the row is viewed. */
class LinkGroup private constructor(private val links: List<LinkLog>) {

    fun linkLogs(): List<LinkLog> = links

    /** The row's own link (the whole row); [LinkLog.EMPTY] when it has none. */
    fun primary(): LinkLog = links.firstOrNull() ?: LinkLog.EMPTY

    /** The row's link named [slk] (a button of the row); [LinkLog.EMPTY] when it has none. */
    fun forKey(slk: String): LinkLog = links.firstOrNull { it.slk == slk } ?: LinkLog.EMPTY

    companion object {
        @JvmStatic
        fun of(vararg links: LinkLog): LinkGroup = LinkGroup(links.toList())
    }
}
