package jp.co.weltalin.android.yjtop.toolaction

import android.content.Context
import android.content.Intent
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent

/**
 * Opens an app by its package, or its web page when the app is not installed, then lets the opening
 * screen close itself ([ActivityCloser]).
 */
class AppLaunchBuilder(
    private val context: Context,
    private val packageName: String,
    private val url: String,
    private val fallbackUrl: String
) {
    private var launchId = 0
    private var from = 0

    fun setLaunchId(launchId: Int) = apply { this.launchId = launchId }

    fun setFrom(from: Int) = apply { this.from = from }

    fun launch() {
        if (!AppLauncher.launchApp(context, packageName)) {
            context.startActivity(BrowserIntents.createIntent(context, url.ifEmpty { fallbackUrl }, from).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        (context as? ActivityCloser)?.closeActivity()
    }

    companion object {
        /** The log of an app opening: the app, the place it was opened from, and whether it is installed. */
        @JvmStatic
        fun createLaunchLog(context: Context, packageName: String, launchId: Int) = CustomEvent(
            "launch", mapOf("pkg" to packageName, "id" to launchId.toString(),
                "installed" to (context.packageManager.getLaunchIntentForPackage(packageName) != null).toString()))
    }
}

/** A screen that only opens another and then closes. */
interface ActivityCloser {
    fun closeActivity()
}
