package jp.co.weltalin.android.yjtop.others

import android.app.Activity
import android.content.Intent
import android.net.Uri

/** Opens the payment app a scanned payment code belongs to, or its store page when it is not installed. */
object PaymentAppLauncher {

    private const val PACKAGE = "jp.ne.paypay.android.app"

    @JvmStatic
    fun launch(activity: Activity) {
        activity.startActivity(
            activity.packageManager.getLaunchIntentForPackage(PACKAGE)
                ?: Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$PACKAGE"))
        )
    }
}
