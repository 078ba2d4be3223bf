package jp.co.weltalin.android.yjtop.common

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import java.net.URISyntaxException

/** Opens pages and apps outside the app: a page in Chrome, an app's link in that app. */
object MarketLauncher {
    private const val CHROME_PACKAGE = "com.android.chrome"

    /** Whether Chrome is installed and enabled. */
    fun isChromeAvailable(context: Context): Boolean = try {
        context.packageManager.getApplicationInfo(CHROME_PACKAGE, 0).enabled
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** Opens [url] in Chrome, else in any browser. */
    fun openUrl(context: Context, url: String) {
        launch(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(CHROME_PACKAGE), Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** The intent an app link stands for: an `intent:` URL's own, else a plain view of it. */
    fun createIntent(appUrl: String): Intent = try {
        Intent.parseUri(appUrl, Intent.URI_INTENT_SCHEME)
    } catch (e: URISyntaxException) {
        Intent(Intent.ACTION_VIEW, Uri.parse(appUrl))
    }

    /** Starts [intent], else [fallback] when given; false when neither could start. */
    fun launch(context: Context, intent: Intent, fallback: Intent?): Boolean {
        for (candidate in listOfNotNull(intent, fallback)) {
            try {
                context.startActivity(candidate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return true
            } catch (e: ActivityNotFoundException) {
                // try the next one
            }
        }
        return false
    }
}
