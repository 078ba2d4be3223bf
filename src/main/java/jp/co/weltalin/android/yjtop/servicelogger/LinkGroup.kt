package jp.co.weltalin.android.yjtop.servicelogger

/** The links one row of a list shows, logged together when the row is viewed. */
class LinkGroup private constructor(private val links: List<LinkLog>) {

    fun linkLogs(): List<LinkLog> = links

    companion object {
        @JvmStatic
        fun of(vararg links: LinkLog): LinkGroup = LinkGroup(links.toList())
    }
}
