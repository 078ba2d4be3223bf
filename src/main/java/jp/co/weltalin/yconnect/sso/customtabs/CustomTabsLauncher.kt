package jp.co.weltalin.yconnect.sso.customtabs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

/** Told when the browser is ready to open a page. */
interface LaunchCallback {
    fun onConnected()
    fun onDisconnected()
}

/**
 * Opens a page in the device's browser that handles web addresses. No browser service is bound
 * beforehand, so [prepare] reports ready at once.
 */
class CustomTabsLauncher private constructor() {
    fun prepare(context: Context, url: Uri, callback: LaunchCallback) {
        callback.onConnected()
    }

    fun launch(activity: Activity, packageName: String, url: Uri, @Suppress("UNUSED_PARAMETER") options: Any?) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, url).setPackage(packageName))
    }

    companion object {
        private val instance = CustomTabsLauncher()

        fun getInstance(): CustomTabsLauncher = instance

        /** The package of the browser that opens https pages, or null when there is none. */
        fun findPackageName(context: Context): String? =
            context.packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://")), 0)
                ?.activityInfo?.packageName?.takeIf { it != "android" }
    }
}
