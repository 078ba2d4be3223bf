package jp.co.weltalin.android.yjtop.domain.kisekae

import java.io.File

/** A bottom tab's icons in a theme folder (the downloaded theme or the default one): not current, current. */
enum class TabBarIcon(private val unchecked: TabBarImageFilePath, private val checked: TabBarImageFilePath) {
    HOME(TabBarImageFilePath.HOME_DEFAULT, TabBarImageFilePath.HOME_CURRENT),
    TREND(TabBarImageFilePath.TREND_DEFAULT, TabBarImageFilePath.TREND_CURRENT),
    FOLLOW(TabBarImageFilePath.FOLLOW_DEFAULT, TabBarImageFilePath.FOLLOW_CURRENT),
    ASSIST(TabBarImageFilePath.ASSIST_DEFAULT, TabBarImageFilePath.ASSIST_CURRENT);

    fun getUncheckedPath(themeDir: String): String = File(themeDir, "image/tabbar/" + unchecked.fileName).path

    fun getCheckedPath(themeDir: String): String = File(themeDir, "image/tabbar/" + checked.fileName).path
}
