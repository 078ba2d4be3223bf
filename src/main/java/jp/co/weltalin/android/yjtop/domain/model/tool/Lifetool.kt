package jp.co.weltalin.android.yjtop.domain.model.tool

import java.io.Serializable

/**
 * A tool shown on the home lifetool grid, with the badge the server puts on it and the cross-use
 * log parameters of a tool offered by another service.
 */
data class Lifetool(
    override val id: String,
    override val title: String,
    override val imageUrl: String,
    override val unionScheme: String,
    override val apkName: String,
    override val url: String,
    override val slk: String,
    val selected: BasicTool.SelectType,
    val badgeType: BadgeType,
    val xUseLogParams: XUseLogParams?,
    val isHighlighted: Boolean
) : BasicTool, Serializable {

    /** The same tool without its badge (an expired cache shows no badges). */
    fun clearBadge(): Lifetool = copy(badgeType = BadgeType.NONE)

    /** The server's badge type: 1 is a badge, 3 an alert, anything else none. */
    enum class BadgeType {
        NONE,
        BADGE,
        ALERT;

        companion object {
            @JvmStatic
            fun from(type: Int): BadgeType = when (type) {
                1 -> BADGE
                3 -> ALERT
                else -> NONE
            }
        }
    }

    data class XUseLogParams(val pos: String, val sid: String, val oid: String, val agid: String) : Serializable {
        companion object {
            private const val serialVersionUID = 1L
        }
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
