package jp.co.weltalin.android.yjtop.others

import android.content.Context

/** The pages about the app: its store page and the feedback form (with the app's state, see [Feedback]). */
object AppInfoHelper {
    @JvmStatic
    fun getUrl(context: Context): String = "https://play.google.com/store/apps/details?id=${context.packageName}"

    @JvmStatic
    fun getFeedbackUrl(context: Context): String = Feedback.makeUrl(context)
}
