package jp.co.weltalin.android.yjtop.others

import android.content.Context

/** The page about the app: its store page. */
object AppInfoHelper {
    @JvmStatic
    fun getUrl(context: Context): String = "https://play.google.com/store/apps/details?id=${context.packageName}"
}
