package jp.co.weltalin.android.yjtop.domain.model.tool

/**
 * A tool of the home tool list: an app (opened by [unionScheme]), an app to install from Google
 * Play ([apkName]) or a web page ([url]).
 */
interface BasicTool {
    val id: String
    val title: String
    val imageUrl: String
    val unionScheme: String
    val apkName: String
    val url: String
    val slk: String

    /** How the tool opens: the scheme wins over the package name, which wins over the url. */
    val linkType: LinkType
        get() = when {
            unionScheme.isNotEmpty() && apkName.isNotEmpty() -> LinkType.APP
            apkName.isNotEmpty() -> LinkType.GOOGLE_PLAY
            url.isNotEmpty() -> LinkType.WEB
            else -> LinkType.UNKNOWN
        }

    fun isAppOrGooglePlay(): Boolean = linkType == LinkType.APP || linkType == LinkType.GOOGLE_PLAY

    enum class LinkType {
        APP,
        GOOGLE_PLAY,
        WEB,
        UNKNOWN
    }

    enum class SelectType {
        NONE,
        SELECTED,
        UNTOUCHABLE
    }
}
