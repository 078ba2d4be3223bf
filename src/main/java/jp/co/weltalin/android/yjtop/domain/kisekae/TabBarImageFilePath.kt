package jp.co.weltalin.android.yjtop.domain.kisekae

/** The local file names of the tab-bar images, the same for the default and a downloaded theme. */
enum class TabBarImageFilePath(val fileName: String) {
    HOME_DEFAULT("tab_home_default.png"),
    HOME_CURRENT("tab_home_current.png"),
    TREND_DEFAULT("tab_trend_default.png"),
    TREND_CURRENT("tab_trend_current.png"),
    FOLLOW_DEFAULT("tab_follow_default.png"),
    FOLLOW_CURRENT("tab_follow_current.png"),
    ASSIST_DEFAULT("tab_assist_default.png"),
    ASSIST_CURRENT("tab_assist_current.png"),
}
