package jp.co.weltalin.android.yjtop.home.promotion

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.home.view.AppealPromotionDialogView
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.screen.home.PromotionLogModule

/** What [AppealPromotionDialogFragment] works with: its view, its log and how it opens the promotion's page. */
class PromotionDependencies {

    fun getUrlOpener() = UrlOpener()

    fun getServiceLogger() = ServiceLogger(PromotionLogModule())

    fun createDialogView(activity: Activity): AppealPromotionDialogView =
        LayoutInflater.from(activity).inflate(R.layout.appeal_promotion_dialog, null) as AppealPromotionDialogView

    /** Opens a page in the app's browser screen. */
    class UrlOpener {
        fun open(activity: Activity, uri: Uri) = activity.startActivity(BrowserIntents.create(activity, uri))
    }
}
