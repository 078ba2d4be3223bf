package jp.co.weltalin.android.yjtop.toolaction

import android.app.Activity
import jp.co.weltalin.android.yjtop.browser.BrowserIntents

/**
 * Opens an app (for a result, under [setRequestCode]) when it is installed, else its page in the app's browser:
 * [url], or [webUrl] when the tool has none. [setType] is where the browser request comes from (`BrowserConsts.From`).
 */
class AppOrWebLauncher(
    private val activity: Activity,
    private val packageName: String,
    private val webUrl: String,
    private val url: String
) {
    private var requestCode = 0
    private var type = 0

    fun setRequestCode(requestCode: Int) = apply { this.requestCode = requestCode }

    fun setType(type: Int) = apply { this.type = type }

    fun launch() {
        val app = activity.packageManager.getLaunchIntentForPackage(packageName)
        if (app != null) {
            activity.startActivityForResult(app, requestCode)
        } else {
            activity.startActivity(BrowserIntents.createIntent(activity, url.ifEmpty { webUrl }, type))
        }
    }
}
